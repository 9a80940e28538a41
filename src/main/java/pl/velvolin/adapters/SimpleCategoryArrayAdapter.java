/*
 * Shows categories as list rows with a name, a count text, an arrow when the category has
 * children, and a remote icon. Icons are loaded with Universal Image Loader, using only the memory
 * cache and a fade-in. In adding mode the name prefers addingName and the count is not written.
 * When a recycled row's counter is still empty at bind time, the counter fades in while sliding
 * into place. At levels above 0 the first row is drawn in bold.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.holders.CategoryViewHolder;

public class SimpleCategoryArrayAdapter extends ArrayAdapter<SimpleCategory> {

    /**
     * Above 0, the name in row 0 is drawn in bold.
     */
    private int level = 0;
    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private int translationLength;
    /**
     * When true, addingName is preferred over name and the count text is left untouched.
     */
    private boolean isAdding;

    public SimpleCategoryArrayAdapter(Context context, int res, ArrayList<SimpleCategory> items,
                                      int level, boolean isAdding) {
        super(context, res, items);
        mInflater = LayoutInflater.from(context);

        // The image loader must be configured before getInstance is used.
        ImageLoaderInitializer.initImageLoaderIfNotInited(context);
        imageLoader = ImageLoader.getInstance();
        // Fades in over 350 ms; the three flags turn the animation on for network loads only, not
        // for disk or memory loads.
        BitmapDisplayer displayer = new FadeInBitmapDisplayer(350, true, false, false);
        // Resetting the view before loading clears a recycled row's old icon, and images are
        // cached in memory but not on disk.
        options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .displayer(displayer)
                .build();
        // The pixel distance the counter slides in from during its animation.
        translationLength = context.getResources().getDimensionPixelSize(R.dimen.category_list_count_translation_length);
        this.level = level;
        this.isAdding = isAdding;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CategoryViewHolder holder = null;
        boolean reused = false;
        if (view == null) {
            holder = new CategoryViewHolder();
            view = mInflater.inflate(R.layout.listitem_category, null);
            holder.row = view;
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.counter = (TextView) view.findViewById(R.id.counter);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.next = (ImageView) view.findViewById(R.id.next);
            view.setTag(holder);
        } else {
            holder = (CategoryViewHolder) view.getTag();
            reused = true;
        }

        SimpleCategory category = getItem(position);
        boolean titleSet = false;
        if (isAdding && category.addingName != null) {
            holder.name.setText(category.addingName);
            titleSet = true;
        }
        if (!titleSet) {
            holder.name.setText(category.name);
        }
        // The typeface is reset in the else branch because a recycled row may still be bold from
        // row 0.
        if (position == 0 && level > 0) {
            holder.name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.name.setTypeface(null);
        }

        // Checked before this bind writes the counter, so it tests the text left from the previous
        // item. The counter then fades from 0 to 1 alpha and slides from translationLength to 0
        // over 500 ms.
        if (reused && holder.counter.getText().length() < 1) {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(holder.counter, "alpha", 0, 1),
                    ObjectAnimator.ofFloat(holder.counter, "translationX", translationLength, 0));
            set.setDuration(500).start();
        }
        if (!isAdding) {
            // A label acts as a template; for example, label "{count} ads" with counter "12" shows
            // "12 ads". Without both values, the raw counter is shown.
            if (category.label!=null && category.counter!=null) {
                    holder.counter.setText( category.label.replace("{count}", category.counter));
            } else {
                holder.counter.setText(category.counter);
            }

        }

        if (category.childrenCount > 0) {
            holder.next.setVisibility(View.VISIBLE);
        } else {
            holder.next.setVisibility(View.GONE);
        }

        // The icon is shown only when there is an icon URL and showIcon is set; otherwise it is
        // hidden.
        if (category.icon != null && category.showIcon) {
            imageLoader.displayImage(category.icon, holder.icon, options);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        return view;
    }
}
