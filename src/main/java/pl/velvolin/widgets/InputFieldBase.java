/*
 * Compound input widget that inflates a layout with a content slot, a field icon and a status
 * mark, lets callers swap the content view, and drives the mark and icon. setMark stores the state
 * that showMark later reapplies. The icon setters record whether the icon is local or loaded from
 * a URI, which decides how a mark tints it. hideIcon takes effect only on the next mark or icon
 * call.
 */
package pl.velvolin.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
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

public class InputFieldBase extends LinearLayout {

    public enum InputMethod
    {
        NORMAL,
        DIGIT,
        DATE,
        EMAIL,
        InputMethod, FLOAT
    }

    public enum MarkState {
        OK,
        EMPTY,
        ERROR,
        INVISIBLE;
    }

    protected boolean mMarkVisible = true;
    /**
     * Null until setMark is first called. showMark and setMarkAlwaysVisible reapply it only once
     * it has been set.
     */
    protected MarkState mMarkState;
    /**
     * When false, the icon setters hide the icon and setMark skips icon handling.
     */
    protected boolean mIconVisible = true;
    /**
     * Set by setFieldIconFromUri so that marks clear the tint rather than recolor a loaded image.
     */
    protected boolean mRemoteIcon = false;
    /**
     * Keeps an EMPTY mark visible beside an icon, and shows the mark even when icons are hidden.
     */
    protected boolean mMarkAlwaysVisible = false;

    public InputFieldBase(Context context) {
        super(context);
        buildView();
    }

    public InputFieldBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public InputFieldBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildView();
    }


    /**
     * Replaces whatever sits in the contents container, leaving the given view as its only child.
     */
    public void setContents(View view) {
        ViewGroup v = (ViewGroup) findViewById(R.id.contents);
        v.removeAllViews();
        v.addView(view);
    }

    /**
     * Stores the state first so that hideMarkIfIcon and showMark see it. A local icon is reset to
     * light gray, and only OK turns it black: ERROR with a drawable icon leaves the icon gray
     * beside the error mark.
     */
    public void setMark(MarkState markState)
    {
        mMarkState = markState;
        ImageView errorMark = (ImageView) findViewById(R.id.errorMark);
        if(mIconVisible)
        {
            ImageView iconView = (ImageView) findViewById(R.id.iconImage);
            if(!mRemoteIcon){
                iconView.setColorFilter(Color.LTGRAY);
            }
            changeMarkState(markState, errorMark, iconView);
            hideMarkIfIcon();
        }
        else
        {
            // With icons hidden the state is ignored; the mark shows only in always-visible mode.
            errorMark.setVisibility(mMarkAlwaysVisible ? VISIBLE : GONE);
        }
    }

    private void changeMarkState(MarkState markState, ImageView errorMark, ImageView iconView) {
        switch (markState)
        {
            case INVISIBLE:
                errorMark.setVisibility(GONE);
                break;
            // OK blackens a local icon but clears the filter on a remote one, so the loaded image
            // keeps its own colors.
            case OK:
                if(!mRemoteIcon){
                    iconView.setColorFilter(Color.BLACK);
                }else
                    iconView.setColorFilter(null);

                errorMark.setVisibility(VISIBLE);
                errorMark.setImageResource(R.drawable.ok_mark);
                break;
            case ERROR:
                errorMark.setVisibility(VISIBLE);
                errorMark.setImageResource(R.drawable.error_mark);
                break;
            case EMPTY:
                errorMark.setVisibility(VISIBLE);
                errorMark.setImageResource(R.drawable.empty_mark);
                break;
        }
    }

    /**
     * A null or zero resource, or icons turned off by hideIcon, hides the icon view.
     */
    public void setFieldIconResource(Integer resIcon)
    {
        ImageView iconView = (ImageView) findViewById(R.id.iconImage);
        mRemoteIcon = false;
        if(resIcon != null && resIcon != 0 && mIconVisible){
            iconView.setImageResource(resIcon);
            iconView.setVisibility(VISIBLE);
            hideMarkIfIcon();
        }else
            iconView.setVisibility(GONE);
    }

    public void setFieldIcon(final Drawable icon){
        ImageView iconView = (ImageView) findViewById(R.id.iconImage);
        mRemoteIcon = false;
        if(icon != null && mIconVisible){
            iconView.setImageDrawable(icon);
            iconView.setVisibility(VISIBLE);
            hideMarkIfIcon();
        }else
            iconView.setVisibility(GONE);
    }

    public void setFieldIconFromUri(String uriIcon)
    {
        ImageView iconView = (ImageView) findViewById(R.id.iconImage);
        // Set before the check, so even an empty URI switches marks to the untinted path.
        mRemoteIcon = true;
        if(uriIcon !=null && !uriIcon.equals("") && mIconVisible) {
            ImageLoader.getInstance().displayImage(uriIcon, iconView);
            iconView.setVisibility(VISIBLE);
            hideMarkIfIcon();
        } else
            iconView.setVisibility(GONE);
    }

    /**
     * Suppresses only an EMPTY mark, and only while the icon is visible and always-visible mode is
     * off.
     */
    protected void hideMarkIfIcon() {
        ImageView iconView = (ImageView) findViewById(R.id.iconImage);
        if (mMarkState == MarkState.EMPTY && iconView.getVisibility() == VISIBLE && !mMarkAlwaysVisible)
        {
            ImageView errorMark = (ImageView) findViewById(R.id.errorMark);
            errorMark.setVisibility(GONE);
        }
    }

    private void buildView() {

        // Inflate the base layout into this widget
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs from every constructor, so a getBaseLayout override executes before the subclass's
        // own fields are initialized.
        inflater.inflate(getBaseLayout(), this, true);
    }

    protected int getBaseLayout() {
        return R.layout.widget_inputfield_base;
    }

    /**
     * Only flips the flag; an icon already shown stays visible until an icon setter runs again.
     */
    public void hideIcon() {
        mIconVisible = false;
    }
    public void setInputType(InputMethod method)
    {
    }

    public void setMarkAlwaysVisible()
    {
        mMarkAlwaysVisible = true;
        showMark();
    }

    /**
     * Shows the mark, then reapplies the stored state, so a stored INVISIBLE hides it again;
     * unlike setMark, it does not hide an EMPTY mark beside an icon.
     */
    public void showMark() {
        mMarkVisible = true;
        ImageView errorMark = (ImageView) findViewById(R.id.errorMark);
        errorMark.setVisibility(VISIBLE);
        ImageView iconView = (ImageView) findViewById(R.id.iconImage);
        if (mMarkState != null)
            changeMarkState(mMarkState, errorMark, iconView);
    }

    public void hideMark() {
        mMarkVisible = false;
        ImageView errorMark = (ImageView) findViewById(R.id.errorMark);
        errorMark.setVisibility(GONE);
    }

}
