/*
 * Builds one EditText into the InputBase contents slot and keeps the base's title, clear button,
 * mark, error and characters-left counter in step with its text. The constructors read XML
 * attributes and then call buildView, which creates the EditText, applies line and length
 * settings, hooks a text watcher and a focus listener, and ends with fillViews. Every text change
 * goes through afterTextChanged, which drops a shown error and refreshes the title, clear button
 * and counter. Losing focus with text in the field runs validate. When an InputTextEditValidator
 * is set, it decides both validity and whether the field counts as required.
 */
package pl.velvolin.widgets.inputs;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.validators.ValidationException;

/**
 * Text input of the forms. The label is the hint of the empty field and the title above a filled
 * one; the validator runs on validate() and when the field loses focus with text in it, and its
 * message is shown as the error. Typing hides a shown error.
 */
public class InputTextEdit extends InputBase {

    public enum InputMethod {
        EMAIL,
        PASSWORD,
        PHONE,
        DIGIT,
        FLOAT,
        NORMAL_MULTILINE
    }

    public interface OnInputFocus {
        void onFocus(boolean hasFocus);
    }

    protected EditText mValue;
    protected InputTextEditValidator mValidator;
    /** 0 means no limit; a maximum also shows the characters-left counter. */
    protected int mMinCharacters, mMaxCharacters;
    /**
     * These defaults hold for the one-argument constructor, which reads no attributes;
     * applyAttributes overwrites them from XML.
     */
    protected int mMinLines = 1;
    protected boolean mSingleLine = true;

    private TextView mCounter;
    private OnInputFocus onFocusListener;

    public InputTextEdit(Context context) {
        super(context);
        buildView();
    }

    public InputTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before buildView because buildView and inflateView use mMinLines,
        // mSingleLine and mMaxCharacters.
        applyAttributes(context, attrs);
        buildView();
    }

    public InputTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        buildView();
    }

    /**
     * Same attribute indexes as PostEditText: 0 min characters, 1 max characters, 2 min lines,
     * 3 single line.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PostEditText, 0, 0);
        mMinCharacters = a.getInteger(0, 0);
        mMaxCharacters = a.getInteger(1, 0);
        mMinLines = a.getInteger(2, 1);
        mSingleLine = a.getBoolean(3, true);
        a.recycle();
    }

    private void buildView() {
        inflateView();
        // The counter belongs to the base layout that InputBase inflated, so it is looked up here
        // rather than created.
        mCounter = (TextView) findViewById(R.id.inputBaseCounter);
        mValue.setMinLines(mMinLines);
        // Multi-line fields get a multi-line text input type here; a later setInputType call
        // replaces it.
        if (!mSingleLine) {
            mValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        }
        applyMaxCharacters();
        mValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops a shown error and resets the mark to EMPTY, so a stale message
                // never stays beside changed text. The mark is not re-checked until validate runs.
                if (isError()) {
                    hideError();
                    setMarkIcon(MarkState.EMPTY);
                }
                refreshTitleAndClearBtn();
                updateCounter(s.length());
            }
        });
        mValue.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (onFocusListener != null) {
                    onFocusListener.onFocus(hasFocus);
                }
                // Validation on blur runs only when there is text, so leaving an empty required
                // field shows no required error until validate() is called directly.
                if (!hasFocus && getValue().length() > 0) {
                    validate();
                }
            }
        });
        // This is called last so the hint, title, clear button and counter reflect the settings
        // applied above.
        fillViews();
    }

    /**
     * Creates mValue and puts it into the contents slot.
     */
    protected void inflateView() {
        mValue = new EditText(getContext());
        // Single-line mode is set before setContents; the dimension replaces only the left
        // padding, and the other three paddings are kept.
        mValue.setSingleLine(mSingleLine);
        int left = getContext().getResources().getDimensionPixelSize(R.dimen.input_left_padding);
        mValue.setPadding(left, mValue.getPaddingTop(), mValue.getPaddingRight(), mValue.getPaddingBottom());
        setContents(mValue);
    }

    @Override
    protected void fillViews() {
        // The base sets the title text and the optional indicator first, and then the hint and the
        // title's visibility come from the same label.
        super.fillViews();
        mValue.setHint(getLabel());
        refreshTitleAndClearBtn();
        updateCounter(mValue.length());
    }

    public void refreshView() {
        fillViews();
    }

    private void refreshTitleAndClearBtn() {
        // Example: with text "abc", the label shows as a title above the field and the clear
        // button appears unless the input is unclearable or read-only. With no text, the label is
        // only the hint.
        if (mValue.length() > 0) {
            showTitle(getLabel());
            showClearBtnIfClearable();
        } else {
            hideTitle();
            hideClearBtn();
        }
    }

    public EditText getView() {
        return mValue;
    }

    @Override
    public String getValue() {
        return mValue.getText().toString();
    }

    /**
     * null empties the field.
     */
    @Override
    public void setValue(String value) {
        // setText runs the text watcher, so the title, clear button, counter and error state
        // follow the new value.
        mValue.setText(value == null ? "" : value);
    }

    /**
     * Shows the field's label and value; null unbinds and keeps the text.
     */
    @Override
    public void setParameterField(ParameterField field) {
        super.setParameterField(field);
        if (field != null) {
            // A field whose getValue returns null empties the text, because setValue turns null
            // into "".
            setValue(field.getValue());
        }
        // This runs after the value is set, so the hint and title use the label taken from the new
        // field.
        fillViews();
    }

    public void setValidator(InputTextEditValidator validator) {
        mValidator = validator;
        refreshOptionalIndicator();
    }

    @Override
    protected boolean isRequired() {
        // With a validator set, the field's own "required" validator entry is ignored; the
        // optional indicator follows this answer as well.
        return mValidator != null ? mValidator.isRequired() : super.isRequired();
    }

    /**
     * Runs the validator (without one, only a required field's emptiness is checked) and shows
     * its message as the error. Returns true when valid.
     */
    @Override
    public boolean validate() {
        if (mValidator == null) {
            return super.validate();
        }
        String value = getValue();
        try {
            // An exception without a message shows no error text, because showError hides the
            // error on null or empty text. false is still returned in that case.
            mValidator.validate(value);
        } catch (ValidationException e) {
            showError(e.getMessage());
            return false;
        }
        hideError();
        // Example: an optional field left empty passes with the EMPTY mark, while "abc" that
        // passes gets VALID.
        setMarkIcon(value.length() == 0 ? MarkState.EMPTY : MarkState.VALID);
        return true;
    }

    /**
     * Like validate, for text of the given length that was just set, but a failure only leaves
     * the EMPTY mark and shows no message.
     */
    public boolean validateWithoutShowingErrorMessage(int length) {
        updateCounter(length);
        hideError();
        boolean valid = true;
        if (mValidator != null) {
            try {
                mValidator.validate(getValue());
            } catch (ValidationException e) {
                valid = false;
            }
        } else if (isRequired() && getValue().length() == 0) {
            valid = false;
        }
        // Example: an optional empty field returns true but keeps EMPTY, since VALID needs length
        // > 0. A required empty field returns false, also with EMPTY.
        setMarkIcon(valid && length > 0 ? MarkState.VALID : MarkState.EMPTY);
        return valid;
    }

    public void setInputType(InputMethod method) {
        int type;
        switch (method) {
            case EMAIL:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case PASSWORD:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
            case PHONE:
                type = InputType.TYPE_CLASS_PHONE;
                break;
            case DIGIT:
                type = InputType.TYPE_CLASS_NUMBER;
                break;
            case FLOAT:
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            default:
                // This branch is reached for NORMAL_MULTILINE, the only constant left.
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                break;
        }
        mValue.setInputType(type);
    }

    public void setMinCharacters(int minCharacters) {
        mMinCharacters = minCharacters;
        // Only the counter is refreshed here; the stored minimum is not checked anywhere in this
        // class.
        updateCounter(mValue.length());
    }

    public void setMaxCharacters(int maxCharacters) {
        mMaxCharacters = maxCharacters;
        applyMaxCharacters();
        updateCounter(mValue.length());
    }

    private void applyMaxCharacters() {
        // setFilters replaces every filter on the EditText, so a maximum of 0 or less removes the
        // length limit entirely.
        mValue.setFilters(mMaxCharacters > 0
                ? new InputFilter[]{new InputFilter.LengthFilter(mMaxCharacters)}
                : new InputFilter[0]);
    }

    /**
     * Characters left to the maximum, e.g. "4988" for 12 of 5000; shown only with a maximum.
     */
    private void updateCounter(int length) {
        if (mMaxCharacters > 0) {
            // The length comes from the caller: the text watcher passes the edited text's length,
            // and the setters pass mValue.length().
            mCounter.setText(String.valueOf(mMaxCharacters - length));
            mCounter.setVisibility(VISIBLE);
        } else {
            mCounter.setVisibility(GONE);
        }
    }

    /**
     * Sets the label now (hint and title).
     */
    public void setTitle(String title) {
        mFieldTitle = title;
        // Title visibility is left unchanged. While a bound field has a non-null label, getLabel
        // prefers that label, so the next fillViews puts it back.
        mValue.setHint(title);
        mTitle.setText(title);
    }

    /**
     * Sets the label shown by the next refreshView.
     */
    public void setFieldTitle(String title) {
        mFieldTitle = title;
    }

    public void setOnFocusListener(OnInputFocus listener) {
        onFocusListener = listener;
    }

    public boolean childHasFocus() {
        return mValue.hasFocus();
    }

    public void requestFocusToChild() {
        mValue.requestFocus();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // InputBase has already hidden the clear button, and showClearBtnIfClearable keeps it
        // hidden while isReadOnly holds.
        mValue.setEnabled(!readOnly);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A LinearLayout's enabled state does not reach its child views, so the EditText is set
        // directly.
        mValue.setEnabled(enabled);
    }

    @Override
    public void onClearBtnClick() {
        // Emptying the text first makes the watcher hide the title and clear button. The mark is
        // set afterwards because the watcher sets EMPTY only when an error was shown. The listener
        // is told last, so it sees an empty value.
        setValue("");
        hideError();
        setMarkIcon(MarkState.EMPTY);
        super.onClearBtnClick();
    }
}
