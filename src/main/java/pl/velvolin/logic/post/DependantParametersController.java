/*
 * Keeps the inputs for a category's dependent parameters inside one container view, all keyed by
 * the string that `getKey(isAdding())` returns. `showDependantFields` drops global fields into
 * `postadFields`, then runs three steps in order: `buildFormFields` (an overridable hook that
 * fills `mFormFields` through `addField`), `attachDependentFields` to link parent inputs to their
 * children, and `addValueChoosers` to place the inputs in the container. Later calls copy values
 * and errors into caller maps and push server errors back into inputs. `touchDependentField` shows
 * or hides a child input whenever its parent's value is re-evaluated.
 */
package pl.velvolin.logic.post;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.widgets.inputs.InputBase;

public class DependantParametersController implements InputBase.DependentFieldsInterface {

    protected final ViewGroup mParametersContainer;
    protected final Activity mActivity;
    protected final Fragment mFragment;
    /**
     * Non-global fields of the current category, keyed by form key; refilled by
     * `showDependantFields` and updated by `setField`.
     */
    protected final HashMap<String, ParameterField> postadFields;
    /**
     * Insertion-ordered map, so the order in which inputs are built is the order they appear in
     * the container.
     */
    protected final LinkedHashMap<String, InputBase> mFormFields;
    protected String categoryId;

    public DependantParametersController(final View layout, final Fragment fragment, final Activity activity) {
        mParametersContainer = (ViewGroup) layout.findViewById(R.id.dependant_parameters_container);
        mActivity = activity;
        mFragment = fragment;
        postadFields = new HashMap<>();
        mFormFields = new LinkedHashMap<>();
    }

    /**
     * Fields in `postFields` that have no input under the same key keep their current value.
     */
    public void collectValues(final HashMap<String, ParameterField> postFields) {
        for (ParameterField field : postFields.values()) {
            if (mFormFields.containsKey(field.getKey(isAdding()))) {
                field.setValue(mFormFields.get(field.getKey(isAdding())).getValue());
            }
        }
    }

    /**
     * An input in error overwrites any entry already in `errors` under the same key.
     */
    public void collectErrors(final HashMap<String, String> errors) {
        for (Map.Entry<String, InputBase> f : mFormFields.entrySet()) {
            if (f.getValue().isError()) {
                errors.put(f.getKey(), f.getValue().getError());
            }
        }
    }

    public void showDependantFields(final ArrayList<ParameterField> fields) {
        mParametersContainer.removeAllViews();
        postadFields.clear();

        for (ParameterField f : fields) {
            if (!f.isGlobal) {
                postadFields.put(f.getKey(isAdding()), f);
            }
        }
        // The container is hidden when the list is empty or every field is global.
        mParametersContainer.setVisibility(postadFields.size() > 0 ? View.VISIBLE : View.GONE);

        // `attachDependentFields` looks inputs up in `mFormFields`, so `buildFormFields` must fill
        // it first; `addValueChoosers` then adds whatever those two steps produced.
        buildFormFields();
        attachDependentFields();
        addValueChoosers();
    }

    /**
     * Does nothing here, so this class alone shows no inputs unless a subclass fills
     * `mFormFields`.
     */
    protected void buildFormFields() {
    }

    /**
     * Stores the new field; if an input exists for its key, rebinds the input and re-runs
     * visibility for every child registered on it.
     */
    public void setField(final ParameterField f) {
        postadFields.put(f.getKey(isAdding()), f);
        if (mFormFields.containsKey(f.getKey(isAdding()))) {
            mFormFields.get(f.getKey(isAdding())).setParameterField(f);
            for (final String dependentfieldKey : mFormFields.get(f.getKey(isAdding())).getDependentFields()) {
                touchDependentField(f.getKey(isAdding()), dependentfieldKey);
            }
        }
    }

    public InputBase getFormField(final String id) {
        return mFormFields.get(id);
    }

    public void validateAllFormFields() {
        for (Map.Entry<String, InputBase> f : mFormFields.entrySet()) {
            f.getValue().validate();
        }
    }

    protected void addValueChoosers() {
        mParametersContainer.removeAllViews();

        for (InputBase f: mFormFields.values()) {
            mParametersContainer.addView(f);
        }
    }

    /**
     * Server keys with a bracket suffix are cut at the first "[", e.g. "size[from]" becomes
     * "size"; errors with no matching input are ignored.
     */
    public void setErrors(final HashMap<String, String> errors) {
        for (Map.Entry<String, String> error : errors.entrySet()) {
            String key = error.getKey();
            if (key.contains("[")) {
                key = key.substring(0, key.indexOf("["));
            }

            if (mFormFields.containsKey(key)) {
                mFormFields.get(key).showError(error.getValue());
            }
        }
    }

    /**
     * Pass -1 for "none found yet". The result is the smallest container top plus input top among
     * inputs in error; for example, with a container top of 400 and errors at 30 and 120, the
     * result is 430. Every input loses focus along the way.
     */
    public int getErrorOffset(int offset) {

        int topOffset = mParametersContainer.getTop();
        for (InputBase f: mFormFields.values()) {
            if (f.isError()) {
                if (offset == -1 || offset > f.getTop() + topOffset) {
                    offset = f.getTop() + topOffset;
                }
            }
            f.clearFocus();
        }

        return offset;
    }

    /**
     * The first input whose field id equals the child's `parentId` becomes its parent; a child
     * whose parent has no input is never linked and stays hidden, as set in `addField`.
     */
    protected void attachDependentFields() {
        for (Map.Entry<String, InputBase> e : mFormFields.entrySet()) {
            InputBase f = e.getValue();
            if (!TextUtils.isEmpty(f.getParameterField().parentId)) {
                for (InputBase p : mFormFields.values()) {
                    if (p.getParameterField().id.equals(f.getParameterField().parentId)) {
                        p.addDependentField(e.getValue().getParameterField().getKey(isAdding()));
                        p.setDependentFieldsInterface(this);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Both keys must have inputs in `mFormFields`. The parent value is split on ";", so "3;7"
     * shows the child when its `parentValues` contain "3" or "7"; a shown value-type child is
     * rebound to its own field.
     */
    @Override
    public void touchDependentField(String parentKey, String fieldId) {
        InputBase f = mFormFields.get(fieldId);
        if (Helpers.hasIntersection(f.getParameterField().parentValues, Arrays.asList(mFormFields.get(parentKey).getValue().split(";")))) {
            f.setVisibility(View.VISIBLE);

            if (f.getParameterField() instanceof ValueParameterField) {
                f.setParameterField(f.getParameterField());
            }
        } else {
            f.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses which key variant `getKey` returns; every key lookup in this class depends on it.
     */
    protected boolean isAdding() {
        return false;
    }

    /**
     * A field with a `parentId` always starts hidden, whatever its `isVisible` flag, until
     * `touchDependentField` shows it; reusing a key replaces the input but keeps its earlier
     * position.
     */
    protected void addField(final ParameterField field, final InputBase inputView) {
        inputView.setVisibility(field.isVisible ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(field.parentId)) {
            inputView.setVisibility(View.GONE);
        }
        inputView.setParameterField(field);
        mFormFields.put(field.getKey(isAdding()), inputView);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }
}
