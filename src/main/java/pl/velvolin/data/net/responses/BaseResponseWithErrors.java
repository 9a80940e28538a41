/*
 * Adds per-field formErrors and an errorKey to BaseResponse and shows those errors in the UI. Each
 * error whose key names an input control is shown on that control, and any other error is shown as
 * a toast.
 */
package pl.velvolin.data.net.responses;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.collections4.MapUtils;

import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.widgets.inputs.InputBase;

public class BaseResponseWithErrors extends BaseResponse {
    @JsonProperty("formErrors")
    protected HashMap<String, Object> formErrors;

    @JsonProperty("errorKey")
    protected String errorKey;

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    public HashMap<String, Object> getFormErrors() {
        return formErrors;
    }

    public void setFormErrors(HashMap<String, Object> formErrors) {
        this.formErrors = formErrors;
    }

    public boolean hasFormErrors() {
        return MapUtils.isNotEmpty(formErrors);
    }


    public void bindErrorsToControls(Context context, HashMap<String, InputBase> controls) {
        bindErrorsToControls(context, formErrors, controls);
    }

    public static void bindErrorsToControls(Context context, HashMap<String, Object> formErrors, HashMap<String, InputBase> controls) {
        // Nothing is shown when the error map is null or empty, or when no controls are given.
        if(!MapUtils.isNotEmpty(formErrors) || controls == null)
            return;

        for (Iterator it = formErrors.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            // Values may be any JSON type, so each is turned into text with toString; the map's
            // order, which HashMap does not fix, decides the order of the toasts.
            String value = formErrors.get(key).toString();

            InputBase field = controls.get(key);
            if (field != null)
                field.showError(value);
            else
                ToastUtil.show(context, value);
        }
    }
}
