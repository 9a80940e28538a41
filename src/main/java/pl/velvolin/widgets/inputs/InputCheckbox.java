/*
 * Checkbox input that inflates its own checkbox layout into the inherited input frame and maps the
 * checked state to a string value of "1" or empty. Checking or unchecking updates the mark and
 * hides any error. The field title or label becomes the checkbox text. Constructors that take
 * attributes read the length and line settings before the view is built.
 */
package pl.velvolin.widgets.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.validators.InputTextEditValidator;

public class InputCheckbox extends InputBase {
    protected InputTextEditValidator mValidator;
    protected int mMinCharacters, mMaxCharacters;
    protected boolean mShowCounter = false;
    protected int mMinLines;

    protected CheckBox mCheckbox;
    protected boolean mSingleLine;

    /**
     * Skips applyAttributes, so the counter stays off and the limits keep Java's default of zero.
     */
    public InputCheckbox(Context context) {
        super(context);
        buildView();
    }

    public InputCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        buildView();
    }

    public InputCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        buildView();
    }

    private void buildView() {
        inflateView();
        bindViews();
    }

    /**
     * Must run after inflateView, since R.id.checkbox exists only once the checkbox layout is in
     * the content slot.
     */
    private void bindViews() {
        mCheckbox = (CheckBox) findViewById(R.id.checkbox);
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMarkIcon(isChecked ? InputBase.MarkState.VALID : InputBase.MarkState.EMPTY);
                hideError();
            }
        });
        fillViews();
    }

    @Override
    protected void fillViews() {
        super.fillViews();
        mCheckbox.setText(mFieldTitle);
    }



    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewToAdd = inflater.inflate(R.layout.widget_input_checkbox, null);

        setContents(viewToAdd);

    }

    private void applyAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PostEditText, 0, 0);
        mMinCharacters = a.getInteger(0, 0);
        mMaxCharacters = a.getInteger(1, 20000);
        // The counter shows when either limit differs from its default: a max of 500 with a min of
        // 0 turns it on.
        mShowCounter = mMinCharacters > 0  || mMaxCharacters < 20000;
        mMinLines = a.getInteger(2, 1);
        mSingleLine = a.getBoolean(3, false);
        // Recycled so the typed array is returned to the system once read.
        a.recycle();
    }

    public void setValidator(InputTextEditValidator validator) {
        this.mValidator = validator;
    }

    @Override
    public String getValue() {
        return mCheckbox.isChecked() ? "1" : "";
    }

    public boolean getBooleanValue() {
        return mCheckbox.isChecked();
    }



    @Override
    public void setValue(String value) {
        // Any non-empty string checks the box, including "0"; null or "" unchecks it.
        mCheckbox.setChecked((value != null && !value.equals("")));
    }



    @Override
    public void setParameterField(ParameterField field) {
        super.setParameterField(field);
        // Applied after super.setParameterField, so the label becomes the checkbox text whatever
        // the base call set.
        mCheckbox.setText(field.label);
    }

    public void setTitle(String text) {
        mCheckbox.setText(text);
    }

    @Override
    public void showTitle(String title) {
        // Only the first call sets the text; later calls are ignored while isTitleVisible is true.
        if(!isTitleVisible) {
            isTitleVisible = true;
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
        }
    }

    public CheckBox getView() {
        return mCheckbox;
    }
}
