package pl.velvolin.widgets;

import android.content.Context;
import android.widget.ImageView;

/**
 * Page of the gallery row pager: a photo cropped to fill the page.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
