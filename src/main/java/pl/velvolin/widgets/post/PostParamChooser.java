/*
 * A base class for tap-to-choose rows. It inflates post_param_chooser into the DoubleImageView
 * contents and shows one value text and a field icon. Constructors read the styled field name and
 * icon before buildView, so the value starts as the field name in the normal colour, with that
 * icon. Subclasses then replace the value text through setFieldNameText and set the mark
 * themselves.
 */
package pl.velvolin.widgets.post;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import pl.velvolin.R;

public class PostParamChooser extends DoubleImageView {
    private static final int DEFAULT_FIELD_ICON = R.drawable.post_input_icon;
    /**
     * Comes from the attribute. It is null when the one-argument constructor is used or the
     * attribute is missing; subclasses set it back on the value text when clearing.
     */
    protected String mFieldName;
    private Drawable mFieldIcon;
    private TextView mErrorTv;
    private TextView mValue;


    /**
     * This constructor skips applyAttributes, so the name and icon are null and setFieldIcon hides
     * the icon view.
     */
    public PostParamChooser(Context context) {
        super(context);
        buildView();
    }

    public PostParamChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        buildView();
    }

    public PostParamChooser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        buildView();
    }

    public void setFieldNameText(CharSequence label) {
        mValue.setText(label);
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through the resources.
     */
    protected void setTextColor(int colorId) {
        mValue.setTextColor(getResources().getColor(colorId));
    }

    private void buildView() {
        inflateView();
        bindFields();
        setFieldNameText(mFieldName);
        setTextColor(R.color.post_edit_text);
        setFieldIcon(mFieldIcon);
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.post_param_chooser, null);
        setContents(view);
    }

    private void bindFields() {
        mErrorTv = (TextView) findViewById(R.id.errorMessage);
        mValue = (TextView) findViewById(R.id.value);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonPostParams, 0, 0);

        // index 0: field name, index 1: field icon
        if (a.hasValue(0))
            mFieldName = a.getString(0);

        mFieldIcon = a.getDrawable(1);
        a.recycle();

        // Unlike PostEditText, a missing icon attribute falls back to the default drawable.
        // Constructors that read attributes therefore get an icon even when the layout names none.
        if (mFieldIcon == null) {
            mFieldIcon = context.getResources().getDrawable(DEFAULT_FIELD_ICON);
        }
    }
}
