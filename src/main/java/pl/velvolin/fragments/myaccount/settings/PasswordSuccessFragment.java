/*
 * Shows a fixed password-change success screen by inflating its layout; it takes no arguments and
 * keeps no state.
 */
package pl.velvolin.fragments.myaccount.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.velvolin.R;

public class PasswordSuccessFragment extends Fragment {


    public static PasswordSuccessFragment newInstance(){
        return new PasswordSuccessFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mLayout = inflater.inflate(R.layout.fragment_password_change_success, container, false);
        return mLayout;
    }
}
