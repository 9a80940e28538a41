/*
 * Settings screen that hosts CommunicatorFragment under the settings_communicator_notifications
 * title, the same pairing used by CommunicatorActivity. BaseBackActivity handles hosting and up
 * navigation, and startActivity launches the screen from any Context.
 */
package pl.velvolin.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.fragments.myaccount.settings.CommunicatorFragment;

public class CommunicatorNotificationsActivity extends BaseBackActivity {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, CommunicatorNotificationsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getActionbarTitle() {
        return R.string.settings_communicator_notifications;
    }

    @Override
    protected Fragment createFragment() {
        return CommunicatorFragment.newInstance();
    }
}
