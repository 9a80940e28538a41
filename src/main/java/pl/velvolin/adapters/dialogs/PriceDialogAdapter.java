/*
 * Builds a fixed three-row price dialog list. Row 0 is a custom price input row, and rows 1 and 2
 * are single-choice items labelled from the objects array.
 */
package pl.velvolin.adapters.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import pl.velvolin.R;
import pl.velvolin.data.fields.RangeParameterField;

public class PriceDialogAdapter extends ArrayAdapter<String> {
	
	Context context;
    RangeParameterField field;
	
	public PriceDialogAdapter(Context context, int textViewResourceId, String[] objects, RangeParameterField field) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.field = field;
	}
	
	
	@Override
    public int getCount() {
        // The count is fixed at 3 whatever the array length, so objects needs at least three
        // entries. Index 0 is never displayed.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row and convertView is never reused, so state set on an
        // earlier row instance is not carried over.
        View row = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              
        if (position == 0) {
        	final View inputRow = inflater.inflate(R.layout.listitem_price_input, parent, false);
        	
        	// Tapping anywhere on the input row checks its priceTypeFree item.
        	inputRow.setOnClickListener(new View.OnClickListener(){
            	@Override
            	public void onClick(View v) {
            		((CheckedTextView)inputRow.findViewById(R.id.priceTypeFree)).setChecked(true);
            	}
            });
        	row = inputRow;

        } else {
            row = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            ((CheckedTextView) row.findViewById(android.R.id.text1)).setText(getItem(position));   
            
        }

        return row;
    }
}
