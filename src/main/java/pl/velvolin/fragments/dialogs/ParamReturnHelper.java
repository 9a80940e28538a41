/*
 * Hands an edited field back to whoever opened the dialog. The hosting activity, the parent
 * fragment and the target fragment each receive it if they implement ParameterFieldInterface, so
 * more than one may be told.
 */
package pl.velvolin.fragments.dialogs;

import android.app.Activity;
import android.support.v4.app.Fragment;

import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.interfaces.ParameterFieldInterface;

public class ParamReturnHelper {
        public static void returnParameterField(Fragment fragment, ParameterField field) {
        Activity activity = fragment.getActivity();
        setFieldToTarget(activity, field);
        Fragment parent = fragment.getParentFragment();
        setFieldToTarget(parent, field);
        Fragment target = fragment.getTargetFragment();
        setFieldToTarget(target, field);
    }

    public static void setFieldToTarget(Object object, ParameterField field){
        // instanceof is false for null, so a missing parent or target fragment is skipped.
        if (object instanceof ParameterFieldInterface) {
            ((ParameterFieldInterface) object).setParameterField(field);
        }
    }
}
