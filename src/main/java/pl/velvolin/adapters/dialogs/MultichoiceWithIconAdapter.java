/*
 * Shows a multiple-choice list of labels, each with an optional icon loaded through the shared
 * Universal Image Loader instance. The constructor initialises the loader if needed and builds the
 * display options. getView reuses rows through a tag holder, looks up the key in vals for the
 * row's label, and loads the icons entry at index 1 for that key. setChecked is an empty hook for
 * subclasses.
 */
package pl.velvolin.adapters.dialogs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ImageLoaderInitializer;

public class MultichoiceWithIconAdapter extends ArrayAdapter<String> {


     HashMap<String, ArrayList<String>> icons;
     Context context;
     protected HashMap<String, String> vals;

	protected ImageLoader imageLoader;
	protected DisplayImageOptions smallImageOptions;
    private FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250, true, false, false);

     public MultichoiceWithIconAdapter(Context context, int resource, ArrayList<String> objects, HashMap<String, String> vals, HashMap<String, ArrayList<String>> icons) {
        super(context, resource, objects);
        this.context = context;
        this.icons = icons;
        this.vals = vals;

        ImageLoaderInitializer.initImageLoaderIfNotInited(context);
        // Each view is cleared before loading so a recycled row never shows the old icon. Images
        // are cached in memory and on disk, loading waits 100 ms, and the image fades in over 250
        // ms only when it comes from the network.
        smallImageOptions = new DisplayImageOptions.Builder()
        	.resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .delayBeforeLoading(100)
            .cacheOnDisc(true)
            .displayer(displayer)
            .build();
        imageLoader = ImageLoader.getInstance();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup  parent) {
         MultichoiceWithIconHolder holder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.simple_list_item_with_icon_multiple_choice, null);
            holder = new MultichoiceWithIconHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (CheckedTextView) convertView.findViewById(R.id.text);

            convertView.setTag(holder);
        } else {
            holder = (MultichoiceWithIconHolder) convertView.getTag();
        }

        holder.text.setText(getItem(position));

        // With an icons map, a label whose key is not found gets an INVISIBLE icon, which keeps
        // its text aligned with rows that have one. icons.get(val) must hold at least two entries.
        if (icons != null){
            String val = Helpers.getKeyByValue(vals, getItem(position));

            if (val != null){
                holder.icon.setVisibility(View.VISIBLE);
                imageLoader.displayImage(icons.get(val).get(1), holder.icon, smallImageOptions);
            }
            else {
                holder.icon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Without an icons map, any pending load for the recycled view is cancelled so a late
            // image cannot appear, and the icon is removed from the layout.
            imageLoader.cancelDisplayTask(holder.icon);
            holder.icon.setVisibility(View.GONE);
        }

        return convertView;
    }


    public void setChecked(int position, boolean isChecked) {
        // do override
    }

    protected class MultichoiceWithIconHolder {
        public CheckedTextView text;
        public ImageView icon;
    }
}
