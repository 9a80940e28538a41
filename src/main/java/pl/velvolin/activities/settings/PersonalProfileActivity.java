/*
 * Shows the personal data form of the account settings on its own screen. startActivity opens it,
 * and the base back activity builds it from the title and fragment given below.
 */
package pl.velvolin.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import pl.velvolin.R;
import pl.velvolin.fragments.myaccount.settings.PersonalDataFragment;

public class PersonalProfileActivity extends BaseBackActivity {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, PersonalProfileActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getActionbarTitle() {
        return R.string.screens_settings_personal_data;
    }

    @Override
    protected Fragment createFragment() {
        return PersonalDataFragment.newInstance();
    }
}
