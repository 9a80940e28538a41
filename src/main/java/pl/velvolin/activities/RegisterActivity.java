/*
 * Shows the registration form in the container. When the form reports success through
 * showSuccessScreen, the form is replaced with a success message. The success flag is saved, so a
 * recreated activity shows the message again rather than the form. Activity results are forwarded
 * to the form fragment.
 */
package pl.velvolin.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import pl.velvolin.R;
import pl.velvolin.fragments.SuccessFragment;
import pl.velvolin.fragments.myaccount.RegisterFragment;

public class RegisterActivity extends BaseActivity implements SuccessFragment.SuccessScreenInterface {

    protected static final String IS_SUCCESS = "is_success";
    RegisterFragment registerFragment;
    /**
     * Set by showSuccessScreen and carried across recreation under IS_SUCCESS.
     */
    protected boolean isSuccess = false;

    public static void startActivity(Context context){
        Intent i = new Intent(context, RegisterActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // On a fresh start the form is added. On recreation the fragment manager restores the
        // container itself, so only the flag is read.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            isSuccess = savedInstanceState.getBoolean(IS_SUCCESS);
        }

        // The success fragment is committed again after recreation. Otherwise the field is filled
        // from the container, so forwarded results reach a restored form.
        if (isSuccess) {
            showSuccessScreen();
        } else {
            registerFragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
    }

    protected void initFragment() {
        registerFragment = RegisterFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, registerFragment)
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
        // Results go only to the form fragment, and only while this reference is set.
        if (registerFragment != null)
            registerFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showSuccessScreen() {
        // Replaces whatever is in the container and sets the flag that onSaveInstanceState stores.
        SuccessFragment successFragment = SuccessFragment.newInstance(getString(R.string.reset_password_success_title), getString(R.string.reset_password_success_body));
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, successFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        isSuccess = true;
    }
}
