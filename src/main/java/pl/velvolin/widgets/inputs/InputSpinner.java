/*
 * Lets the user pick one entry of a key-to-label map in a spinner that shows a hint until
 * something is chosen. setParameterField takes the map and the key order from a value field,
 * rebuilds the adapter with the labels in that order, and selects the field's stored keys. The
 * selection listener validates, shows the title and clear button, touches dependent fields and
 * notifies the change listener. getValue maps the shown label back to its key, so labels must be
 * unique for that reverse lookup to be exact.
 */
package pl.velvolin.widgets.inputs;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.adapters.input.SpinnerHintAdapter;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.widgets.NoDefaultSpinner;

public class InputSpinner extends InputBase
{

	protected NoDefaultSpinner mValue;
	/**
	 * Maps keys to display labels; order lists the keys in the sequence they are shown.
	 */
	protected HashMap<String, String> data;
	protected List<String> objects;
	protected SpinnerHintAdapter adapter;
	protected ArrayList<String> order;

	public InputSpinner(android.content.Context context)
	{
		super(context);
		buildView();
	}

	public InputSpinner(android.content.Context context, android.util.AttributeSet attrs)
	{
		super(context, attrs);
		applyAttributes(context, attrs);
		buildView();
	}

	public InputSpinner(android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
		buildView();
	}

	private void buildView()
	{
		inflateView();
		bindViews();
	}

	private void bindViews()
	{
		mValue = (NoDefaultSpinner) findViewById(R.id.spinner);
		// fillViews runs here, after mValue is bound, because prepareData sets the adapter on it.
		fillViews();
	}

	@Override
	protected void fillViews()
	{
		super.fillViews();
		prepareData();
	}

	protected void prepareData()
	{
		// Rebuilds the list and the adapter from scratch on every call, dropping any selection;
		// onClearBtnClick relies on this to reset the spinner to its hint.
		objects = new ArrayList<String>();

		if (data != null)
			for (String s : order)
			{
				objects.add(data.get(s));
			}

		adapter = new SpinnerHintAdapter(getContext(), objects, R.layout.input_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mValue.setAdapter(adapter);

		// The hint is the field label when available, otherwise the generic choose string.
		mValue.setHint(field != null && field.label != null ? field.label : getResources().getString(R.string.choose));

		// A new listener replaces the previous one each time the adapter is rebuilt.
		mValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				validate();
				showTitle(field.label);
				showClearBtnIfClearable();
				touchDependentFields();
				if(onChangeListener != null){
					onChangeListener.onChange();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				validate();
			}
		});
	}

	public void setData(HashMap<String, String> map)
	{
		data = map;
		prepareData();
	}

	public boolean isDataSetted()
	{
		// True only for a non-null, non-empty map.
		return data != null && data.size() > 0;
	}

	private void inflateView()
	{
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.widget_input_spinner, null);
		setContents(root);
	}

	private void applyAttributes(android.content.Context context, android.util.AttributeSet attrs)
	{
		android.content.res.TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PostEditText, 0, 0);
		a.recycle();
	}

	@Override
	public void setReadOnly(boolean RO)
	{
		super.setReadOnly(RO);
		if (RO) mValue.setEnabled(false);
		else mValue.setEnabled(true);
	}

	@Override
	public String getValue()
	{
		// Returns the key whose label equals the selected text, or "" when there is no map or no
		// selection; it is null if no key matches.
		return data != null && mValue.getSelectedItem() != null ? getKeyByValue(data, mValue.getSelectedItem().toString()) : "";
	}

	public void setValue(List<String> values)
	{
		// Each value is applied in turn, and a spinner holds one selection, so the last key found
		// in the map stays selected; for example, "a;b" ends on b when both keys exist.
		if (values.size() > 0)
		{
			for (String v : values)
			{
				setValue(v);
			}
		}
	}

	@Override
	public void setValue(String value)
	{
		String v;
		int position = -1;
		if (data != null && objects != null)
		{
			// Looks up the key's label, then that label's position in the displayed list; unknown
			// keys leave the selection unchanged.
			v = data.get(value);
			if (v != null) position = objects.indexOf(v);
		}
		if (position >= 0) mValue.setSelection(position);

		setMarkIcon(value.equals("") ? MarkState.EMPTY : MarkState.VALID);
	}

	public <T, E> T getKeyByValue(Map<T, E> map, E value)
	{
		// Scans the entries one by one and returns the first matching key in the map's iteration
		// order, or null.
		for (Map.Entry<T, E> entry : map.entrySet())
		{
			if (value.equals(entry.getValue()))
			{
				return entry.getKey();
			}
		}
		return null;
	}

	@Override
	public void setParameterField(ParameterField field)
	{
		super.setParameterField(field);
		if (field instanceof ValueParameterField)
		{
			if (((ValueParameterField) field).values != null)
			{
				data = ((ValueParameterField) field).values.vals;
				order = ((ValueParameterField) field).values.keys;
				prepareData();
				// Stored values are keys separated by semicolons.
				if (!(field.getValue() == null || field.getValue().equals("")))
					setValue(Arrays.asList(field.getValue().split(";")));
			}
		}
	}

	@Override
	public boolean validate()
	{
		String val = getValue();
		// Always returns true; it only sets the mark icon and, for a non-empty value, clears any
		// error.
		if (val == null || val.equals("")) setMarkIcon(MarkState.EMPTY);
		else
		{
			hideError();
			setMarkIcon(MarkState.VALID);
		}

		return true;
	}

	@Override
	public void onClearBtnClick()
	{
		// Rebuilding the data through prepareData clears the selection without touching the
		// field's value here.
		hideTitle();
		prepareData();

		hideClearBtn();
		setMarkIcon(MarkState.EMPTY);
        super.onClearBtnClick();
	}
}
