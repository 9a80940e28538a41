/*
 * Shows the password change form on its own screen, opened through startActivity. The base back
 * activity builds the screen from the title and the content fragment returned by the two overrides
 * below.
 */
package pl.velvolin.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.fragments.myaccount.settings.PasswordChangeFragment;

public class ChangePasswordActivity extends BaseBackActivity {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getActionbarTitle() {
        return R.string.settings_change_password_change;
    }

    @Override
    protected Fragment createFragment() {
        // A fresh fragment with no arguments on each call.
        return PasswordChangeFragment.newInstance();
    }
}
