/*
 * Shows the password-reminder form in the container. When the form calls showSuccessScreen, a
 * success message replaces it. A saved flag makes a recreated activity show the message again
 * instead of the form. Activity results received here are passed on to the form fragment.
 */
package pl.velvolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.velvolin.R;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.fragments.myaccount.RemindPasswordFragment;

public class RemindPasswordActivity extends BaseActivity implements SuccessFragment.SuccessScreenInterface {

    protected static final String IS_SUCCESS = "is_success";
    RemindPasswordFragment remindFragment;
    /**
     * Becomes true in showSuccessScreen and is restored from the IS_SUCCESS key in onCreate.
     */
    protected boolean isSuccess = false;

    public static void startActivity(Context context){
        Intent i = new Intent(context, RemindPasswordActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // A fresh start adds the form. A recreated activity gets its fragments back from the
        // fragment manager and only reloads the flag.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            isSuccess = savedInstanceState.getBoolean(IS_SUCCESS);
        }

        // After success, the message is committed again. Otherwise the restored form is looked up
        // in the container so results can be forwarded to it.
        if (isSuccess) {
            showSuccessScreen();
        } else {
            remindFragment = (RemindPasswordFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    protected void initFragment() {
        remindFragment = RemindPasswordFragment.newInstance();

        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, remindFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_SUCCESS, isSuccess);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the form fragment receives forwarded results, and only if the reference is not
        // null.
        if (remindFragment != null)
            remindFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showSuccessScreen() {
        // Swaps the container content for the reset-password success texts and records success for
        // onSaveInstanceState.
        SuccessFragment successFragment = SuccessFragment.newInstance(getString(R.string.reset_password_success_title), getString(R.string.reset_password_success_body));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, successFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        isSuccess = true;
    }
}
