package pl.velvolin.widgets.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;

/**
 * Base of the form inputs bound to a ParameterField: a title, a contents slot filled by the
 * subclass (setContents), a clear button, a status mark, an error or message line and an
 * "optional" indicator. The base layout is inflated in the constructor, before the subclass
 * constructor puts its own view into the slot and calls fillViews.
 */
public abstract class InputBase extends LinearLayout {

    public enum MarkState {
        VALID,
        EMPTY,
        ERROR,
        INVISIBLE,
        INVISIBLE_WITH_SPACE
    }

    public interface OnClearListener {
        void onClear();
    }

    public interface OnChangeListener {
        void onChange();
    }

    /**
     * Told when a parent input changes, so it can show or hide the child inputs that depend on it.
     */
    public interface DependentFieldsInterface {
        void touchDependentField(String parentKey, String fieldKey);
    }

    protected ParameterField field;
    /** Clearable by default; the clear button still shows only while there is a value. */
    protected boolean isClearable = true;
    protected boolean isReadOnly = false;
    protected boolean isTitleVisible = false;
    protected TextView mTitle;
    /** Title given in XML (CommonPostParams, index 0) or by the bound field's label. */
    protected String mFieldTitle = "";
    protected OnChangeListener onChangeListener;

    private OnClearListener onClearListener;
    private DependentFieldsInterface dependentFieldsInterface;
    private final List<String> dependentFields = new ArrayList<String>();
    private boolean optionalVisibilityEnabled = false;
    /** Text of the shown error; "" when none, so it can be saved and shown again as is. */
    private String mError = "";

    private ViewGroup mContents;
    private ImageView mMark;
    private View mClearBtn;
    private TextView mErrorView;
    private TextView mMessageView;
    private TextView mOptionalView;

    public InputBase(Context context) {
        super(context);
        buildBaseView(null);
    }

    public InputBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildBaseView(attrs);
    }

    public InputBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildBaseView(attrs);
    }

    private void buildBaseView(AttributeSet attrs) {
        setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CommonPostParams, 0, 0);
            if (a.hasValue(0)) {
                mFieldTitle = a.getString(0);
            }
            a.recycle();
        }
        LayoutInflater.from(getContext()).inflate(R.layout.widgets_input_base, this, true);
        mTitle = (TextView) findViewById(R.id.inputBaseTitle);
        mContents = (ViewGroup) findViewById(R.id.inputBaseContents);
        mMark = (ImageView) findViewById(R.id.inputBaseMark);
        mClearBtn = findViewById(R.id.inputBaseClear);
        mErrorView = (TextView) findViewById(R.id.inputBaseError);
        mMessageView = (TextView) findViewById(R.id.inputBaseMessage);
        mOptionalView = (TextView) findViewById(R.id.inputBaseOptional);
        mOptionalView.setText(R.string.optional);
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearBtnClick();
            }
        });
    }

    public void setContents(View view) {
        mContents.removeAllViews();
        mContents.addView(view);
    }

    /**
     * Refreshes what the base shows from the title and the field; subclasses extend it.
     */
    protected void fillViews() {
        mTitle.setText(getLabel());
        refreshOptionalIndicator();
    }

    public abstract String getValue();

    public abstract void setValue(String value);

    /**
     * null is accepted and unbinds the input.
     */
    public void setParameterField(ParameterField field) {
        this.field = field;
        if (field != null && field.label != null) {
            mFieldTitle = field.label;
        }
        refreshOptionalIndicator();
    }

    public ParameterField getParameterField() {
        return field;
    }

    public String getLabel() {
        return field != null && field.label != null ? field.label : mFieldTitle;
    }

    /**
     * Checks a required field for a value. Returns true when valid and sets the mark.
     */
    public boolean validate() {
        String value = getValue();
        boolean empty = TextUtils.isEmpty(value);
        if (empty && isRequired()) {
            showError(getContext().getString(R.string.validation_field_required));
            return false;
        }
        hideError();
        setMarkIcon(empty ? MarkState.EMPTY : MarkState.VALID);
        return true;
    }

    /**
     * A field is required when its "required" validator is set to anything but "0"/"false".
     */
    protected boolean isRequired() {
        if (field == null || field.validators == null || !field.validators.containsKey("required")) {
            return false;
        }
        String v = field.validators.get("required");
        return v == null || !(v.equals("0") || v.equalsIgnoreCase("false"));
    }

    public void setMarkIcon(MarkState state) {
        switch (state) {
            case VALID:
                mMark.setImageResource(R.drawable.ok_mark);
                mMark.setVisibility(VISIBLE);
                break;
            case EMPTY:
                mMark.setImageResource(R.drawable.empty_mark);
                mMark.setVisibility(VISIBLE);
                break;
            case ERROR:
                mMark.setImageResource(R.drawable.error_mark);
                mMark.setVisibility(VISIBLE);
                break;
            case INVISIBLE:
                mMark.setVisibility(GONE);
                break;
            case INVISIBLE_WITH_SPACE:
                mMark.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * null or "" hides the error instead.
     */
    public void showError(String error) {
        if (TextUtils.isEmpty(error)) {
            hideError();
            return;
        }
        mError = error;
        mErrorView.setText(error);
        mErrorView.setVisibility(VISIBLE);
        setMarkIcon(MarkState.ERROR);
    }

    /**
     * Leaves the mark as it is.
     */
    public void hideError() {
        mError = "";
        mErrorView.setVisibility(GONE);
    }

    public boolean isError() {
        return mError.length() > 0;
    }

    public String getError() {
        return mError;
    }

    /**
     * An informational line (e.g. why the input is read-only); it is not an error.
     */
    public void showMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? GONE : VISIBLE);
    }

    public void showTitle(String title) {
        isTitleVisible = true;
        mTitle.setText(title);
        mTitle.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        isTitleVisible = false;
        mTitle.setVisibility(GONE);
    }

    public void setIsClearable(boolean clearable) {
        isClearable = clearable;
        if (!clearable) {
            hideClearBtn();
        }
    }

    public void showClearBtn() {
        mClearBtn.setVisibility(VISIBLE);
    }

    public void hideClearBtn() {
        mClearBtn.setVisibility(GONE);
    }

    public void showClearBtnIfClearable() {
        if (isClearable && !isReadOnly) {
            showClearBtn();
        }
    }

    /**
     * Subclasses empty their value first and call this last: it tells the OnClearListener.
     */
    public void onClearBtnClick() {
        if (onClearListener != null) {
            onClearListener.onClear();
        }
    }

    public void setOnClearListener(OnClearListener listener) {
        onClearListener = listener;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        isReadOnly = readOnly;
        if (readOnly) {
            hideClearBtn();
        }
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    /**
     * When enabled, a field that is not required shows the "optional" indicator.
     */
    public void setOptionalVisibilityEnabled(boolean enabled) {
        optionalVisibilityEnabled = enabled;
        refreshOptionalIndicator();
    }

    protected void refreshOptionalIndicator() {
        mOptionalView.setVisibility(optionalVisibilityEnabled && !isRequired() ? VISIBLE : GONE);
    }

    public void addDependentField(String fieldKey) {
        if (!dependentFields.contains(fieldKey)) {
            dependentFields.add(fieldKey);
        }
    }

    public List<String> getDependentFields() {
        return dependentFields;
    }

    public void setDependentFieldsInterface(DependentFieldsInterface dependentFieldsInterface) {
        this.dependentFieldsInterface = dependentFieldsInterface;
    }

    /**
     * Lets every child input re-check its visibility against this input's value.
     */
    public void touchDependentFields() {
        if (dependentFieldsInterface == null || field == null) {
            return;
        }
        for (String fieldKey : dependentFields) {
            dependentFieldsInterface.touchDependentField(field.postKey, fieldKey);
        }
    }
}
