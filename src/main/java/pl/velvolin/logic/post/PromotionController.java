/*
 * Shows the options of a PromotionGroup as radio rows in the fragment's promotion container. It
 * totals the price of the checked options and shows an SMS number field only when a checked option
 * offers SMS notifications. setPromotionGroup rebuilds the rows and calls render, which inflates a
 * fresh container and ends with restoreState to reapply a pending selection and SMS number. The
 * pending values live in promotionValue, promotionSMSValue and the stateToRestore flag, filled
 * either from the current widgets before a rebuild or from a saved Bundle. Rows report changes
 * through the PromotionRowInterface callback, which refreshes the total and the SMS field's
 * visibility.
 */
package pl.velvolin.logic.post;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.data.PromotionGroup;
import pl.velvolin.data.PromotionOption;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.widgets.forms.VirtualRadioGroup;
import pl.velvolin.widgets.inputs.InputTextEdit;
import pl.velvolin.widgets.post.PromotionRow;

public class PromotionController implements PromotionRow.PromotionRowInterface{
    /**
     * These Bundle keys are used by saveState and restoreState(Bundle) for the chosen option key
     * and the SMS number.
     */
    public static final String VALUE_KEY = "PROMOTION_VALUE";
    public static final String SMS_NUMBER_KEY = "PROMOTION_SMS_NUMBER";

    protected final ViewGroup mParametersContainer;
    protected final Activity mActivity;
    protected final Fragment mFragment;
    protected LinearLayout mContainer;

    protected ArrayList<PromotionRow> mViews = new ArrayList<>();

    /**
     * This is true while promotionValue and promotionSMSValue hold a selection waiting to be
     * reapplied; restoreState() consumes the values and clears the flag.
     */
    protected boolean stateToRestore = false;
    protected String promotionValue;
    /**
     * Receives each row's radio button as rows are added. It is separate from the RadioGroup that
     * render builds to lay the rows out.
     */
    protected VirtualRadioGroup radioGroup;
    protected LinearLayout smsContainer;
    protected InputTextEdit smsField;
    /**
     * Only render assigns total, smsField and smsContainer, so they are null until render has run.
     * recalculate and showOrHideSMSField both need render to have run first.
     */
    protected TextView total;
    protected String promotionSMSValue;

    protected PromotionGroup promotionGroup;


    public PromotionController(View view, Fragment fragment, Activity activity){

        mParametersContainer = (ViewGroup) view.findViewById(R.id.dependant_parameters_container);
        mActivity = activity;
        mFragment = fragment;
        mContainer = (LinearLayout)view.findViewById(R.id.promotionContainer);

        radioGroup = new VirtualRadioGroup();

    }

    public void setPromotionGroup(PromotionGroup group){
        // The current choice is captured only if nothing is pending. This keeps values just loaded
        // by restoreState(Bundle) from being overwritten by the widgets before the rebuild.
        if (!stateToRestore) storeValuesToRestore();

        mViews.clear();
        promotionGroup = group;
        int i = 0;
        for(PromotionOption o : group.options){
           // The counter is threaded through the rows: each call returns it incremented by one.
           i=addPromotionOptionView(i, o);
        }
        render();
    }

    public void storeValuesToRestore(){
        stateToRestore = true;
        promotionValue = getValue();
        promotionSMSValue = getSmsNumber();
    }

    private int addPromotionOptionView(int i, PromotionOption o) {
        PromotionRow orderRow = new PromotionRow(mActivity);

        orderRow.setPromotionOption(o);
        // Color uses the index before the increment and the radio id uses the index after it. The
        // first option gets color 0 and radio id 1, and the method returns 1 for the next option.
        orderRow.setColor(i++);
        orderRow.setRadioId(i);
        orderRow.setOnChangeListener(this);
        radioGroup.addRadioButton(orderRow.getRadioButton());

        mViews.add(orderRow);
        return i;
    }

    public void render(){
        // A new container is inflated on every render, so smsContainer, smsField and total are
        // rebound to the new views each time.
        LinearLayout promotionContainer = (LinearLayout)mActivity.getLayoutInflater().inflate(R.layout.promotion_container,null);
        LinearLayout rows =  (LinearLayout)promotionContainer.findViewById(R.id.rows);
        smsContainer = (LinearLayout)promotionContainer.findViewById(R.id.smsContainer);
        smsField = (InputTextEdit)promotionContainer.findViewById(R.id.promotionNumber);
        total = (TextView)promotionContainer.findViewById(R.id.total);

        rows.removeAllViews();
        mContainer.removeAllViews();

        RadioGroup radioGroup = new RadioGroup(mActivity);
        LinearLayout.LayoutParams LLParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for(View v : mViews){
            // Rows are reused across renders, and Android refuses to add a view that still has a
            // parent. Each row is therefore detached from its previous RadioGroup first.
            removeViewFromParen(v);
            radioGroup.addView(v, LLParams);
        }
        rows.addView(radioGroup);

        // With no rows, the container area is left empty.
        if (mViews.size()>0)mContainer.addView(promotionContainer);

        configureSMSField();
        // restoreState ends with recalculate, so the total is written into the newly inflated
        // views.
        restoreState();
    }

    protected void configureSMSField(){
        // Gives the SMS input a parameter field keyed sms_number, the same key collectValues
        // fills, plus the phone validator from PostadValidators and digit-only input.
        ParameterField smsParameterField = new ParameterField("sms_number", "sms_number", mActivity.getString(R.string.phone_number), "");
        smsField.setParameterField(smsParameterField);
        smsField.setValidator(PostadValidators.getPhoneValidator(mActivity));
        smsField.setInputType(InputTextEdit.InputMethod.DIGIT);
    }

    protected void removeViewFromParen(View v){
        ViewGroup parent = (ViewGroup)v.getParent();
        if (parent!=null) parent.removeView(v);
    }

    /**
     * Checks the first row whose key equals value. A null or unmatched value leaves the current
     * checks as they are.
     */
    public void setValue(String value){
        if (value!=null) {
            for(PromotionRow row : mViews){
                if (value.equals(row.getKey())){
                    row.setChecked(true);
                    return;
                }
            }
        }
    }

    /**
     * Returns the key of the first checked row, or an empty string when no row is checked.
     */
    public String getValue() {
        String key = "";
        for(PromotionRow row : mViews){
            if (row.isChecked()){
                key = row.getKey();
                break;
            }
        }
        return key;
    }

    /**
     * Returns true when any checked row is a payment for the ad itself; isPromotedAdSelected does
     * the same for promotion payments.
     */
    public boolean isPayedAdSelected(){
        boolean result = false;
        for (PromotionRow row : mViews){
            if (row.isChecked() && row.isPaymentForAd()){
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isPromotedAdSelected(){
        boolean result = false;
        for (PromotionRow row : mViews){
            if (row.isChecked() && row.isPaymentForPromotion()){
                result = true;
                break;
            }
        }
        return result;
    }

    public String getSmsNumber() {
        return smsField != null ? smsField.getValue() : "";
    }

    public void setSMSNumber(String number){
        if (smsField != null) smsField.setValue(number);
    }

    @Override
    public void setOnChangeListener() {
        recalculate();
        showOrHideSMSField();
    }

    protected void recalculate() {
        // Sums the numeric index value of every checked option and skips any value that fails to
        // parse. For checked values "5" and "2.5", the label reads 7.5 followed by the default
        // currency symbol; a sum of 0 shows the free text instead.
        Float sum = 0f;
        for (PromotionRow row: mViews){
            if (row.isChecked()){
                try {
                    sum += Float.parseFloat(row.getPromotionOption().index.value);
                }
                catch (Exception ex){}
            }
        }

        total.setText(sum==0?mActivity.getString(R.string.free):sum+" "+ TablicaApplication.getParametersController().getDefaultCurrency().symbol);

    }

    protected void showOrHideSMSField(){
        // The SMS field is shown if at least one checked option has smsNotifications set, and
        // hidden with GONE otherwise.
        boolean isVisible = false;
        for (PromotionRow row: mViews){
            if (row.isChecked() && row.getPromotionOption().smsNotifications){
                isVisible = true;
                break;
            }
        }
        smsContainer.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    public void collectValues(HashMap<String, ParameterField> fields){
        // Both keys must be present in the map: get returns null for a missing key, and the
        // setValue call would then throw.
        fields.get("payment_code").setValue(getValue());
        fields.get("sms_number").setValue(getSmsNumber());
    }

    public void saveState(Bundle state) {
        state.putString(VALUE_KEY, getValue());
        state.putString(SMS_NUMBER_KEY, getSmsNumber());
    }

    protected void restoreState(){
        if (stateToRestore){
            // A pending empty or null value becomes "", which checks only a row whose key is
            // empty. The SMS number is rewritten only when a non-empty one was saved.
            if (!TextUtils.isEmpty(promotionValue)) setValue(promotionValue);
            else {
                setValue("");
            }
            if (!TextUtils.isEmpty(promotionSMSValue)) setSMSNumber(promotionSMSValue);
            stateToRestore = false;
        }
        else {
            // Without pending state, the selection falls back to a row keyed "", if the group has
            // one.
            setValue("");
        }
        recalculate();
    }

    public void restoreState(Bundle state){
        if (state!= null){
            // Marks the state as pending so the next setPromotionGroup keeps these values and
            // render reapplies them. The direct setValue and setSMSNumber calls also reach rows
            // and views that already exist.
            stateToRestore = true;
            if (state.containsKey(VALUE_KEY)) {
                promotionValue = state.getString(VALUE_KEY);
                setValue(state.getString(VALUE_KEY));
            }
            if (state.containsKey(SMS_NUMBER_KEY)) {
                promotionSMSValue = state.getString(SMS_NUMBER_KEY);
                setSMSNumber(state.getString(SMS_NUMBER_KEY));
            }
        }
    }

    public void remove() {
        // Clears the options by loading a newly constructed PromotionGroup through the normal
        // rebuild path.
        setPromotionGroup(new PromotionGroup());
    }
}
