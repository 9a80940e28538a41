/*
 * Builds a clickable round ImageView in code: an oval ShapeDrawable in the given colour becomes
 * the background, and the image is centred without scaling.
 */
package pl.velvolin.widgets;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Round image button filled with one colour, sizeInDp wide and high, with its image centred.
 */
public class CircleImageView extends ImageView {

    public CircleImageView(Context context, int color, int sizeInDp) {
        super(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        setBackgroundDrawable(circle);
        setScaleType(ScaleType.CENTER);
        // Converts dp to px by density and truncates, e.g. 40 dp at density 1.5 gives 60 px.
        int size = (int) (sizeInDp * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setClickable(true);
    }
}
