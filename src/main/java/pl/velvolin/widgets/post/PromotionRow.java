/*
 * Shows one PromotionOption as a selectable row. setPromotionOption uses the option's formType to
 * show either a radio button or a checkbox. It fills the title, the label and an expandable
 * details text, and copies the option's value and code. Taps on the title and label go to the
 * visible control, and the more icon toggles the details. Radio checked changes go to a
 * PromotionRowInterface listener. isChecked reads the visible control. The isPayment methods and
 * getPromotionOption read the stored option, so they need setPromotionOption called first.
 */
package pl.velvolin.widgets.post;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import pl.velvolin.R;
import pl.velvolin.data.PromotionOption;

/**
 * Row showing a single promotion option.
 */
public class PromotionRow extends LinearLayout {

    protected RadioButton mRadio;
    protected CheckBox mCheckBox;
    protected TextView mDetails;
    protected TextView mTitle;
    protected TextView mLabel;
    protected ImageView mMore;
    protected String value;
    protected String key;
    protected View mHeader;
    protected PromotionOption promotionOption;
    protected PromotionRowInterface promotionRowInterface;
    /**
     * setColor picks from this array by index modulo its length, so the header colours repeat
     * every four rows.
     */
    protected int[] colors = {
            R.color.promotion_4,
            R.color.promotion_3,
            R.color.promotion_1,
            R.color.promotion_2
    };

    public PromotionRow(Context context) {
        super(context);
        buildView();
    }

    public PromotionRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        buildView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PromotionRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
        buildView();
    }

    private void buildView() {
        inflateView();
        bindViews();
        bindActions();
    }

    private void bindViews() {
        mRadio = (RadioButton) findViewById(R.id.radio);
        mCheckBox = (CheckBox) findViewById(R.id.checkbox);
        mTitle = (TextView) findViewById(R.id.title);
        mLabel = (TextView) findViewById(R.id.label);
        mMore = (ImageView) findViewById(R.id.more);
        mHeader = findViewById(R.id.header);
        mDetails = (TextView) findViewById(R.id.details);
    }

    /**
     * Title and label taps are forwarded to the visible radio or checkbox so the whole row can be tapped.
     */
    protected void bindActions() {
        // Toggles the details first, then picks the arrow from the new visibility: ad_action_next
        // when hidden, ad_action_previous when shown.
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetails.setVisibility(mDetails.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                mMore.setImageDrawable(getContext().getResources().getDrawable(
                        mDetails.getVisibility() == View.GONE ? R.drawable.ad_action_next : R.drawable.ad_action_previous));
            }
        });
        // Only the radio reports changes; checkbox changes reach no listener. The setChecked call
        // in setPromotionOption also fires this when a listener is already set and the state
        // changes.
        mRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (promotionRowInterface != null) promotionRowInterface.setOnChangeListener();
            }

        });
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick on an already checked radio does not uncheck it; a checkbox toggles.
                (mCheckBox.getVisibility() == View.VISIBLE ? mCheckBox : mRadio).performClick();
            }
        });
        mLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                (mCheckBox.getVisibility() == View.VISIBLE ? mCheckBox : mRadio).performClick();
            }
        });
    }

    protected void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.promotion_row, this, true);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
    }

    public void setPromotionOption(PromotionOption promotionOption) {
        this.promotionOption = promotionOption;
        String formType = promotionOption.index.formType;
        // Any formType other than "radio" shows the checkbox instead.
        mRadio.setVisibility(formType.equals("radio") ? View.VISIBLE : View.GONE);
        mCheckBox.setVisibility(formType.equals("radio") ? View.GONE : View.VISIBLE);

        // Joining the Spanned from fromHtml with a String makes plain text, so HTML styling in the
        // name is not kept in the title.
        mTitle.setText(Html.fromHtml(promotionOption.index.name) + getPriceTitle(formType, promotionOption));
        // Radio rows use the description, with its HTML reduced to text. Other rows use
        // valueLabel, which may be empty, and then the label is hidden.
        String labelText = (formType.equals("radio")) ?
                Html.fromHtml(promotionOption.index.description)
                        .toString() : promotionOption.index.valueLabel;
        mLabel.setText(labelText);
        mLabel.setVisibility(!TextUtils.isEmpty(labelText) ? View.VISIBLE : View.GONE);

        StringBuilder sb = new StringBuilder();
        // Each detail line gets a trailing newline, the last one included; null details leave the
        // text empty.
        if (promotionOption.details != null) for (String details : promotionOption.details) {
            sb.append(details + "\n");
        }
        mDetails.setText(sb.toString());
        // INVISIBLE keeps the icon's space in the layout even when there are no details.
        mMore.setVisibility((promotionOption.details != null && promotionOption.details.size() > 0) ? View.VISIBLE : View.INVISIBLE);

        this.value = promotionOption.index.value;
        this.key = promotionOption.index.code;
        // Both controls are set so that whichever one is visible shows the option's default state.
        setChecked(promotionOption.isDefault);
        setDisabled(promotionOption.isDisabled);
    }

    public void setChecked(boolean checked) {
        mRadio.setChecked(checked);
        mCheckBox.setChecked(checked);
    }

    public void setDisabled(boolean disabled) {
        mRadio.setEnabled(!disabled);
        mCheckBox.setEnabled(!disabled);
    }

    /**
     * For example, 5 % 4 = 1 picks promotion_3. A negative argument gives a negative index and
     * throws.
     */
    public void setColor(int paymentRows) {
        mHeader.setBackgroundColor(getContext().getResources().getColor(colors[paymentRows % colors.length]));
    }

    public void setRadioId(int radioId) {
        // Only the radio gets the id; the checkbox keeps its own.
        mRadio.setId(radioId);
    }

    protected String getPriceTitle(String formType, PromotionOption promotionOption) {
        // For a radio with valueLabel "10" this yields " " + promotion_from + " 10". Checkbox
        // rows, and radios with an empty valueLabel, get "".
        return (formType.equals("radio")) && !TextUtils.isEmpty(promotionOption.index.valueLabel) ?
                " " + getContext().getString(R.string.promotion_from) + " " + promotionOption.index.valueLabel : "";
    }

    public RadioButton getRadioButton(){
        return mRadio;
    }

    /**
     * setChecked changes both controls, so the hidden one's state is ignored here.
     */
    public boolean isChecked() {
        return (mRadio.isChecked() && mRadio.getVisibility() == VISIBLE) ||
                (mCheckBox.isChecked() && mCheckBox.getVisibility() == VISIBLE);
    }

    public boolean isPaymentForAd() {
        // A checkbox row whose value is not "0" counts as a paid ad. A radio row whose value is
        // not "0" counts as a paid promotion. Both throw if no option has been set.
        return promotionOption.index.formType.equals("checkbox") && !promotionOption.index.value.equals("0");
    }

    public boolean isPaymentForPromotion() {
        return promotionOption.index.formType.equals("radio") && !promotionOption.index.value.equals("0");
    }

    public String getKey() {
        return key;
    }

    public void setOnChangeListener(PromotionRowInterface promotionRowInterface) {
        this.promotionRowInterface = promotionRowInterface;
    }

    /**
     * Notified when the radio button's checked state changes.
     */
    public static interface PromotionRowInterface {
        public void setOnChangeListener();
    }

    public PromotionOption getPromotionOption(){
        return promotionOption;
    }
}
