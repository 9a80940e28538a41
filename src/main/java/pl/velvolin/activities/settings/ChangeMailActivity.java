/*
 * Settings screen that hosts MailChangeFragment under the settings_change_mail title.
 * BaseBackActivity does the hosting and up navigation, and startActivity launches the screen from
 * any Context without expecting a result.
 */
package pl.velvolin.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.fragments.myaccount.settings.MailChangeFragment;

public class ChangeMailActivity extends BaseBackActivity {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, ChangeMailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getActionbarTitle() {
        return R.string.settings_change_mail;
    }

    @Override
    protected Fragment createFragment() {
        return MailChangeFragment.newInstance();
    }
}
