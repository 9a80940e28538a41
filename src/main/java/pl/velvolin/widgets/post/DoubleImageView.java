/*
 * A base row widget that inflates double_image_view into itself. The layout holds a swappable
 * contents area, a field icon and a status mark image. Subclasses place their own layout into
 * R.id.contents through setContents and drive the mark through setMark. mMarkState remembers the
 * last mark so that setHideMarkIfEmpty can apply it again. Icons come either from a Drawable or
 * from a URI loaded with Universal Image Loader. Each constructor inflates the layout before any
 * subclass constructor body runs, so subclasses can find these children.
 */
package pl.velvolin.widgets.post;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import pl.velvolin.R;

public class DoubleImageView extends LinearLayout {
    /**
     * Holds the last state passed to setMark. It starts as EMPTY, but the mark image is not
     * updated until setMark is first called.
     */
    protected MarkState mMarkState = MarkState.EMPTY;
    protected boolean mHideMarkIfEmpty;

    public enum MarkState {
        OK, EMPTY, ERROR, INVISIBLE
    }

    public DoubleImageView(Context context) {
        super(context);
        buildView();
    }

    public DoubleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DoubleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildView();
    }

    /**
     * Removes any earlier child first, so a second call leaves only the newest view in the
     * contents area.
     */
    public void setContents(View view) {
        ViewGroup contents = (ViewGroup) findViewById(R.id.contents);
        contents.removeAllViews();
        contents.addView(view);
    }

    /**
     * Applies the stored state again so the new flag takes effect at once when the mark is
     * currently EMPTY.
     */
    public void setHideMarkIfEmpty(Boolean val) {
        mHideMarkIfEmpty = val;
        setMark(mMarkState);
    }

    public void setMark(MarkState markState) {
        mMarkState = markState;
        ImageView errorMark = (ImageView) findViewById(R.id.errorMark);
        switch (markState) {
            case OK:
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setImageResource(R.drawable.ok_mark);
                break;

            case ERROR:
                errorMark.setVisibility(View.VISIBLE);
                errorMark.setImageResource(R.drawable.error_mark);
                break;

            case INVISIBLE:
                errorMark.setVisibility(View.GONE);
                break;

            // EMPTY, and any state not handled above, shows the empty mark image. When
            // mHideMarkIfEmpty is set the view is GONE instead, though its image is still swapped.
            case EMPTY:
            default:
                errorMark.setVisibility(mHideMarkIfEmpty ? View.GONE : View.VISIBLE);
                errorMark.setImageResource(R.drawable.empty_mark);
                break;
        }
    }

    public void setFieldIcon(Drawable icon) {
        ImageView iconImageView = (ImageView) findViewById(R.id.iconImage);
        iconImageView.setImageDrawable(icon);
        if (icon == null) {
            iconImageView.setVisibility(View.GONE);
        } else {
            iconImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loader is called even with a null URI. Visibility depends only on whether uri is null,
     * not on whether the image load succeeds.
     */
    public void setFieldIconFromUri(String uri) {
        ImageView iconImageView = (ImageView) findViewById(R.id.iconImage);
        ImageLoader.getInstance().displayImage(uri, iconImageView);
        if (uri == null) {
            iconImageView.setVisibility(View.GONE);
        } else {
            iconImageView.setVisibility(View.VISIBLE);
        }
    }

    private void buildView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.double_image_view, this, true);
    }
}
