/*
 * Settings screen that hosts DeleteAccountFragment under the settings_delete_account title.
 * BaseBackActivity supplies the hosting and up navigation, and startActivity launches the screen
 * from any Context without expecting a result.
 */
package pl.velvolin.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.fragments.myaccount.settings.DeleteAccountFragment;

public class DeleteAccountActivity extends BaseBackActivity {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, DeleteAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getActionbarTitle() {
        return R.string.settings_delete_account;
    }

    @Override
    protected Fragment createFragment() {
        return DeleteAccountFragment.newInstance();
    }
}
