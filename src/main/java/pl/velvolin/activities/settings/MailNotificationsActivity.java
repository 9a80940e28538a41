/*
 * Shows the e-mail notification settings on their own screen, opened by startActivity with the
 * given context. The base back activity takes its title and content fragment from the overrides
 * below.
 */
package pl.velvolin.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.fragments.myaccount.settings.MailNotificationsFragment;

public class MailNotificationsActivity extends BaseBackActivity {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, MailNotificationsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getActionbarTitle() {
        return R.string.screens_settings_mail_notifications;
    }

    @Override
    protected Fragment createFragment() {
        // The fragment is created without arguments.
        return MailNotificationsFragment.newInstance();
    }
}
