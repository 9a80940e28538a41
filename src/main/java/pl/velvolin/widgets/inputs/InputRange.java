/*
 * Shows a range parameter field as a two-thumb seek bar that is built in code and placed in a
 * container from the layout. Construction inflates the layout, builds the bar and fills it.
 * setParameterField then updates the title, mark and clear button from the field, and sets the
 * bar's bounds from the field's min and max validators. setValue changes only the surrounding
 * state and not the thumbs, and the change listener registered on the bar has an empty body, so
 * moving the thumbs does not write back to the field.
 */
package pl.velvolin.widgets.inputs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import pl.velvolin.R;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.RangeParameterField;
import pl.velvolin.data.parameters.DisplayValues;

public class InputRange extends InputBase
{
	protected RangeSeekBar<Integer> mValue;

	public InputRange(android.content.Context context)
	{
		super(context);
		buildView();
	}

	public InputRange(android.content.Context context, android.util.AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(context, attrs);
		buildView();
	}

	public InputRange(android.content.Context context, android.util.AttributeSet attrs, int defStyle)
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
		setValue(getValue());
	}

	private void bindViews()
	{
		LinearLayout container = (LinearLayout) findViewById(R.id.rangeSeekContainer);

		// The bar is created here rather than inflated, so it must be added to the container below
		// before it can be seen.
		mValue = new RangeSeekBar<Integer>(15, 60, getContext());
		mValue.setSelectedMaxValue(1);
		mValue.setSelectedMinValue(100);
		mValue.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>()
		{
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue)
			{
			}
		});

		container.addView(mValue);
	}


	private void inflateView()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.widget_input_range, null);
		setContents(root);
	}

	private void applyAttributes(android.content.Context context, android.util.AttributeSet attrs)
	{

	}

	@Override
	public String getValue()
	{
		// Reads the value through the field's getValue, and returns "" when no field is bound.
		return field != null ? field.getValue() : "";
	}

	@Override
	public void setValue(String value)
	{
		// Only the title, clear button and mark icon react; an empty or null string gives the
		// EMPTY mark and hides the clear button.
		boolean empty = value == null || value.equals("");
		if(!empty){
			showTitle(getLabel());
			showClearBtnIfClearable();
		}else{
			hideClearBtn();
		}
		setMarkIcon(empty ? MarkState.EMPTY : MarkState.VALID);
	}

	public void setClickListener(View.OnClickListener listener)
	{
		mValue.setOnClickListener(listener);
	}

	@Override
	public void setParameterField(ParameterField field)
	{
		super.setParameterField(field);
        // State is set before the bounds, using the field's display value or its decoded range.
        setStateBaseOnField(field);
		if (field instanceof RangeParameterField)
		{
			// Missing validators fall back to "0" and "10000000"; Integer.parseInt throws
			// NumberFormatException if a validator is not a decimal integer.
			mValue.setNormalizedMinValue(Integer.parseInt(field.validators.containsKey("min") ? field.validators.get("min") : "0"));
			mValue.setNormalizedMaxValue(Integer.parseInt(field.validators.containsKey("max") ? field.validators.get("max") : "10000000"));
		}
	}

    public void setStateBaseOnField(ParameterField field) {
        if (field.displayValue != null) {
            setValue(field.displayValue);
            hideError();
        } else if (field instanceof RangeParameterField) {
            String newDisplayValue = DisplayValues.decodeFromTo(getContext(), ((RangeParameterField) field).value);
            // When the decoded text is empty, nothing is changed.
            if (newDisplayValue.length() > 0) {
                setMarkIcon(InputBase.MarkState.VALID);
                showClearBtnIfClearable();
                showTitle(getLabel());
            }
        }
        if(isClearable && !isReadOnly && field.displayValue != null && !field.displayValue.equals("")) {
            showClearBtn();
        }
    }

	@Override
	public void onClearBtnClick()
	{
		// The field value and display value are cleared before setValue("") so the field and the
		// widget agree; the superclass handling runs last.
		field.setValue("");
		field.displayValue = "";
		setValue("");
		hideClearBtn();
		hideTitle();
        super.onClearBtnClick();
	}
}
