/*
 * A text input row built on DoubleImageView. It inflates post_edit_text into the contents area and
 * links an EditText to a validator, a character counter, an error message, a field label and an
 * optional-field indicator. Constructors read styled attributes first, then buildView binds the
 * children, adds listeners and applies the settings. Typing clears errors and shows the empty
 * state. Losing focus validates non-empty text and, on success, shows the filled state with the
 * label. mFieldIconAlwaysVisible decides whether the icon stays when the field is filled and which
 * mark a failed check shows.
 */
package pl.velvolin.widgets.post;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import pl.velvolin.R;
import pl.velvolin.validators.InputTextEditValidator;
import pl.velvolin.validators.ValidationException;

public class PostEditText extends DoubleImageView {
    private static final int DEFAULT_MIN_CHARACTERS = 0;
    /**
     * 0 means no length limit: no input filter is set, the counter is hidden and
     * updateCharactersLeft does nothing.
     */
    private static final int DEFAULT_MAX_CHARACTERS = 0;
    private static final int DEFAULT_MIN_LINES = 1;
    private static final int DEFAULT_FIELD_ICON = R.drawable.post_input_icon;
    /**
     * True only when the icon attribute resolved to a drawable. Then markAsFilled keeps the icon,
     * and a failed validate shows the EMPTY mark instead of ERROR.
     */
    private boolean mFieldIconAlwaysVisible;
    private int mMinCharacters = DEFAULT_MIN_CHARACTERS;
    private int mMaxCharacters = DEFAULT_MAX_CHARACTERS;
    private String mFieldName = "";
    private int mMinLines = DEFAULT_MIN_LINES;
    private boolean mSingleLine;
    private EditText mValueEt;
    private InputTextEditValidator mValidator;
    private TextView mErrorTv;
    private TextView mCharactersCounter;
    private TextView mFieldLabel;
    private Drawable mFieldIcon;
    private TextView mOptionalIndicator;
    private TextView mHintMessageView;

    /**
     * This constructor skips applyAttributes, so every default holds: empty field name, no icon,
     * no length limit.
     */
    public PostEditText(Context context) {
        super(context);
        buildView();
    }

    public PostEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        buildView();
    }

    public PostEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        buildView();
    }

    /**
     * The optional indicator depends on isRequired, so it is refreshed whenever the validator
     * changes.
     */
    public void setValidator(InputTextEditValidator validator) {
        mValidator = validator;
        showOptionalIndicator();
    }

    protected void showOptionalIndicator() {
        if (mOptionalIndicator != null) {
            // Shown only for a non-null validator that is not required; with no validator it is
            // hidden.
            mOptionalIndicator.setVisibility(mValidator != null && !mValidator.isRequired() ? VISIBLE : GONE);
        }
    }

    /**
     * A null message means no error: OK mark, hidden error text, the normal label colour, and the
     * label hidden. A message shows the error text and the label in the error colour.
     */
    public void displayError(String message) {
        if (message == null) {
            setMark(MarkState.OK);
            mErrorTv.setVisibility(GONE);
            mFieldLabel.setTextColor(getResources().getColor(R.color.post_edit_text));
            mFieldLabel.setVisibility(GONE);
        } else {
            setMark(MarkState.ERROR);
            mErrorTv.setVisibility(VISIBLE);
            mErrorTv.setText(message);
            mFieldLabel.setTextColor(getResources().getColor(R.color.post_error));
            mFieldLabel.setVisibility(VISIBLE);
        }
    }

    /**
     * Filled shows the label above the value in the normal colour. Unfilled hides the label and
     * sets the EMPTY mark, which mHideMarkIfEmpty may hide.
     */
    public void markAsFilled(boolean filled) {
        if (filled) {
            setMark(MarkState.OK);
            mFieldLabel.setTextColor(getResources().getColor(R.color.post_edit_text));
            mFieldLabel.setVisibility(VISIBLE);
            if (!mFieldIconAlwaysVisible) {
                setFieldIcon(null);
            }
        } else {
            setMark(MarkState.EMPTY);
            mFieldLabel.setVisibility(GONE);
        }
    }

    public String getText() {
        return mValueEt.getText().toString();
    }

    /**
     * setText fires the text watcher first, which resets to the unfilled state, and only then
     * validates. Empty text is not validated, so clearing the field leaves no error. Null text
     * throws at length().
     */
    public void setText(String text) {
        mValueEt.setText(text);
        if (text.length() > 0) {
            validate();
        }
    }

    /**
     * Returns true when no validator is set. On success, displayError(null) already sets OK and
     * hides the label. On failure the ERROR mark from displayError is kept, or replaced by EMPTY
     * when the icon is always visible.
     */
    public boolean validate() {
        boolean valid = true;
        if (mValidator != null) {
            String text = getText();
            try {
                mValidator.validate(text);
                displayError(null);
                setMark(MarkState.OK);
            } catch (ValidationException e) {
                displayError(e.getMessage());
                if (!mFieldIconAlwaysVisible) {
                    setMark(MarkState.ERROR);
                } else {
                    setMark(MarkState.EMPTY);
                }
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Order matters: the contents must be inflated and the children bound before the setup steps
     * touch them. The closing validate has no validator yet, so it returns true and changes
     * nothing.
     */
    private void buildView() {
        inflateView();
        bindFields();
        setupTextWatcher();
        setupValueEditText();
        setupCharacterCounter();
        updateCharactersLeft("");
        setFieldNameText();
        showOptionalIndicator();
        setFieldIcon(mFieldIcon);
        validate();
    }

    /**
     * LengthFilter cuts input at mMaxCharacters and replaces any filters the EditText already had.
     */
    private void setupCharacterCounter() {
        if (mMaxCharacters > 0) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(mMaxCharacters);
            mValueEt.setFilters(filterArray);
        } else {
            mCharactersCounter.setVisibility(GONE);
        }
    }

    private void setFieldNameText() {
        mFieldLabel.setText(mFieldName);
    }

    private void setupValueEditText() {
        mValueEt.setHint(mFieldName);
        mValueEt.setMinLines(mMinLines);
        // In the layout editor preview, the single-line setting and the focus listener are
        // skipped.
        if (!isInEditMode()) {
            mValueEt.setSingleLine(mSingleLine);
            mValueEt.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus clears any error and shows the unfilled state. Leaving focus
                    // validates only non-empty text, so an empty field keeps the EMPTY mark with
                    // no error.
                    if (hasFocus) {
                        displayError(null);
                        markAsFilled(false);
                    } else {
                        if (getText().length() > 0 && validate()) {
                            markAsFilled(true);
                        }
                    }
                }
            });
        }
    }

    public void setHintMessage(String hintMessage) {
        if (mHintMessageView != null) {
            // Empty text hides the hint view; a null hintMessage throws here.
            if (hintMessage.equals("")) {
                mHintMessageView.setVisibility(GONE);
            } else {
                mHintMessageView.setVisibility(VISIBLE);
                mHintMessageView.setText(hintMessage);
            }
        }
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent and then handed to setContents, so the root's
        // layout_ attributes in the XML are not applied.
        View view = inflater.inflate(R.layout.post_edit_text, null);
        setContents(view);
    }

    private void bindFields() {
        mErrorTv = (TextView) findViewById(R.id.errorMessage);
        mFieldLabel = (TextView) findViewById(R.id.fieldLabel);
        mValueEt = (EditText) findViewById(R.id.value);
        mCharactersCounter = (TextView) findViewById(R.id.charactersCounter);
        mOptionalIndicator = (TextView) findViewById(R.id.optionalIndicator);
        mHintMessageView = (TextView) findViewById(R.id.hintMessage);
    }

    private void setupTextWatcher() {
        mValueEt.addTextChangedListener(new TextWatcher() {
            // Holds the length of the previous text, used to tell growing text from deleted text.
            Integer mLastTextLength = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                synchronized (mLastTextLength) {
                    updateCharactersLeft(s.toString());
                    // Errors clear when the text grows or becomes empty. Deleting keeps an error
                    // visible: "abc" with an error trimmed to "ab" stays in error, while typing
                    // "abcd" clears it.
                    if (s.length() == 0 || mLastTextLength < s.length()) {
                        displayError(null);
                        markAsFilled(false);
                    }
                    mLastTextLength = s.length();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateCharactersLeft(String text) {
        if (mMaxCharacters > 0) {
            // Shows how many characters are left. For example, a limit of 50 with "hello" shows
            // "45".
            String expire = String.valueOf(mMaxCharacters - text.length());
            mCharactersCounter.setText(expire);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonPostParams, 0, 0);

        // index 0: field name, index 1: field icon
        if (a.hasValue(0)) {
            // Without the attribute, mFieldName keeps its "" default, so the hint and label are
            // empty text rather than null.
            mFieldName = a.getString(0);
        }

        // A missing icon attribute gives null, which also leaves mFieldIconAlwaysVisible false and
        // keeps the icon hidden in buildView.
        mFieldIcon = a.getDrawable(1);
        mFieldIconAlwaysVisible = true;
        if (mFieldIcon == null) {
            mFieldIconAlwaysVisible = false;
        }
        a.recycle();


        a = context.obtainStyledAttributes(attrs,
                R.styleable.PostEditText, 0, 0);
        // indexes: 0 min characters, 1 max characters, 2 min lines, 3 single line
        mMinCharacters = a.getInteger(0, DEFAULT_MIN_CHARACTERS);

        mMaxCharacters = a.getInteger(1, DEFAULT_MAX_CHARACTERS);

        mMinLines = a.getInteger(2, DEFAULT_MIN_LINES);
        mSingleLine = a.getBoolean(3, false);
        // Each TypedArray is recycled before the variable is reused for the next styleable.
        a.recycle();
    }
}
