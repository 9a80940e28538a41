/*
 * Shows a parameter field's chosen value as the text of a single button, and leaves the choosing
 * to whatever listener callers attach with setClickListener. Each constructor inflates the layout,
 * binds the button and fills it, so the button exists before any setter runs. State flows from the
 * field: setParameterField and setStateBaseOnField decide the text, color, title, mark icon and
 * clear button, while setValue handles a plain display string. Clearing empties both the field's
 * value and its display value before resetting the button to its placeholder.
 */
package pl.velvolin.widgets.inputs;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.parameters.DisplayValues;

public class InputChooser extends InputBase
{
	protected Button mValue;

	public InputChooser(android.content.Context context)
	{
		super(context);
		buildView();
	}

	public InputChooser(android.content.Context context, android.util.AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(context, attrs);
		buildView();
	}

	public InputChooser(android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
		buildView();
	}

	private void buildView()
	{
		inflateView();
		bindViews();
		fillViews();
	}

	@Override
	protected void fillViews()
	{
		super.fillViews();
		// With no field bound, getValue yields "", so setValue puts the button in its placeholder
		// state.
		setValue(getValue());
	}

	private void bindViews()
	{
		mValue = (Button) findViewById(R.id.chooserBtn);
	}


	public Button getInternalButton(){
		return mValue;
	}

	private void inflateView()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.widget_input_chooser, null);
		setContents(root);
	}

	private void applyAttributes(android.content.Context context, android.util.AttributeSet attrs)
	{

	}


	@Override
	public String getValue()
	{                
		// Returns the field's raw value, not its display value, and "" when no field is bound.
		return field != null ? field.value : "";
	}

	@Override
	public void setValue(String value)
	{
		boolean empty = value == null || value.equals("");
		// An empty value shows the field label when there is one and otherwise the generic choose
		// string; for example, null with no field gives the choose text in hint color.
		mValue.setText(empty ? (field != null && field.label != null ? getLabel() : getContext().getString(R.string.choose)) : value);
		if(!empty){
			showTitle(getLabel());
			showClearBtnIfClearable();
            setTextColorToNormal();
        }else{
            setTextColorToHint();
			hideClearBtn();
			hideTitle();
		}
		setMarkIcon(empty ? MarkState.EMPTY : MarkState.VALID);
	}
    @SuppressLint("ResourceAsColor")
    public void setTextColorToHint() {
        setTextColorResource(R.color.hint);
    }

    @SuppressLint("ResourceAsColor")
    public void setTextColorToNormal() {
        setTextColorResource(R.color.black);
    }

    public void setTextColorResource(int resource){
        // Resolves the resource id to a color through the view's resources before applying it to
        // the button text.
        mValue.setTextColor(getResources().getColor(resource));
    }

	public void setClickListener(View.OnClickListener listener)
	{
		mValue.setOnClickListener(listener);
	}

	@Override
	public void setParameterField(ParameterField field)
	{
		super.setParameterField(field);
        setStateBaseOnField(field);
	}

    /**
     * Picks one of three sources in order: an explicit display value wins, then a range field
     * decoded by DisplayValues, then the raw value, which only decides title and color.
     */
    public void setStateBaseOnField(ParameterField field) {
        if (field.displayValue != null) {
            setValue(field.displayValue);
            hideError();
        } else if (field instanceof RangeParameterField) {
            String newDisplayValue = DisplayValues.decodeFromTo(getContext(), ((RangeParameterField) field).value);
            // An empty decode leaves the button text as it was and only hides the title, which
            // also switches the text to hint color.
            if (newDisplayValue.length() > 0) {
                mValue.setText(newDisplayValue);
                setTextColorToNormal();
                setMarkIcon(InputBase.MarkState.VALID);
                showClearBtnIfClearable();
                showTitle(getLabel());
            }else{
                hideTitle();
            }
        } else {
            if(TextUtils.isEmpty(field.getValue())) {
                hideTitle();
                setTextColorToHint();
            } else {
                setTextColorToNormal();
            }
        }
        // Repeats the clear button check for a non-empty display value, requiring the input to be
        // both clearable and not read-only.
        if(isClearable && !isReadOnly && field.displayValue != null && !field.displayValue.equals("")) {
            showClearBtn();
        }
    }

	@Override
	public void setReadOnly(boolean isReadOnly)
	{
		super.setReadOnly(isReadOnly);
		mValue.setEnabled(!isReadOnly);
	}

    @Override
    public void hideTitle() {
        super.hideTitle();
        // Hiding the title always puts the button text in hint color, so every path that hides the
        // title also dims the text.
        setTextColorToHint();
    }

    @Override
	public void onClearBtnClick()
	{
		// The field is emptied first so that the following setValue and the superclass handling
		// see an empty field; setValue("") then restores the placeholder text.
		field.setValue("");
		field.displayValue = "";
		setValue("");
		hideClearBtn();
		hideTitle();
        super.onClearBtnClick();
	}
}
