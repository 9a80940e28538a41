/*
 * Wraps one inflated photo tile and switches its child views between upload display states. The
 * states are: queued with an hourglass, sending, percentage progress, success with a numbered
 * green circle, and failure with a refresh icon and a red overlay. The constructor looks up the
 * child views once and reads the pixel sizes and the error color from resources, so each state
 * method only changes visibility, text and drawables. updateProgressTextOnPhotoTile changes only
 * the text, so it relies on setPhotoStartUploading having made the progress text visible first.
 */
package pl.velvolin.fragments.postad;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pl.velvolin.R;
import pl.velvolin.helpers.BitmapUtils;
import pl.velvolin.helpers.tasks.LoadImageToImageViewTask;
import pl.velvolin.helpers.tasks.TasksUtils;

class PhotoViewHolder {

    public ViewGroup container;
    public ImageView image;
    public TextView progressText;
    public TextView indicatorText;
    public TextView retryText;
    public View backgroundOverlay;

    private int photoBoxSize;
    private float progressTextSize;
    private int circleIndicatorSize;
    private int refreshIndicatorSize;
    private int photoErrorColor;

    private ViewHolderState state = ViewHolderState.None;

    public PhotoViewHolder(Context context, ViewGroup parentPhotoContainer) {
        // Inflated with attachToRoot false, so the caller has to add container to the parent
        // itself.
        ViewGroup convertView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.scrollitem_photo, parentPhotoContainer, false);
        Resources res;

        //cache views for holder
        container = convertView;
        image = (ImageView) convertView.findViewById(R.id.image);
        progressText = (TextView) convertView.findViewById(R.id.progress);
        // Hidden until a state method shows it; INVISIBLE keeps its space in the tile layout.
        progressText.setVisibility(View.INVISIBLE);
        indicatorText = (TextView) convertView.findViewById(R.id.indicator);
        retryText = (TextView) convertView.findViewById(R.id.retry_message);
        backgroundOverlay = (View) convertView.findViewById(R.id.background_overlay);

        container.setClickable(true);

        //cache pixel dimensions
        res = context.getResources();
        photoBoxSize = res.getDimensionPixelSize(R.dimen.photo_box_size);
        progressTextSize = res.getDimension(R.dimen.photo_indicator_text_small);
        circleIndicatorSize = res.getDimensionPixelSize(R.dimen.photo_indicator_circle_width);
        refreshIndicatorSize = res.getDimensionPixelSize(R.dimen.photo_indicator_refresh_width);
        photoErrorColor = res.getColor(R.color.photo_error_red_bg);
    }

    /**
     * Decodes the image in the background, scaled to the square tile size photoBoxSize and rotated
     * by imageRotate. Each call starts a new task and does not cancel earlier ones.
     */
    public void loadPhotoImage(String photoSourceURI, BitmapUtils.ImageRotate imageRotate) {
        LoadImageToImageViewTask loadPhotoBitmapTask = new LoadImageToImageViewTask(image, photoSourceURI, photoBoxSize, imageRotate);
        TasksUtils.executeOnExecutorIfNewerAndroid(loadPhotoBitmapTask);
    }

    public void setPhotoStartUploading() {
        state = ViewHolderState.StartUploading;
        progressText.setVisibility(View.VISIBLE);
        indicatorText.setVisibility(View.INVISIBLE);
        retryText.setVisibility(View.GONE);
        backgroundOverlay.setVisibility(View.GONE);

        progressText.setTextSize(1);
        // Clears any hourglass or refresh drawable left by an earlier state. The next lines
        // restore the real pixel text size, which the queued and error states shrink to 1.
        progressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        progressText.setCompoundDrawablePadding(0);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);
        progressText.setText(R.string.photos_sending);
        // Long clicks are disabled while the photo uploads.
        container.setOnLongClickListener(null);

    }

    public void updateProgressTextOnPhotoTile(double percentageProgress) {

        state = ViewHolderState.InProgress;

        // The input is a fraction and is truncated, not rounded: 0.456 * 100 = 45.6, which becomes
        // 45 and is shown as "45%".
        int progress = (int) (percentageProgress * 100.0);

        progressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        progressText.setText(String.valueOf(progress) + "%");
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);
    }

    public void setPhotoUploadedSuccessfully(int slotNumber) {

        state = ViewHolderState.EndSuccessfully;

        retryText.setVisibility(View.GONE);

        indicatorText.setVisibility(View.VISIBLE);

        indicatorText.setWidth(circleIndicatorSize);
        indicatorText.setHeight(circleIndicatorSize);

        progressText.setVisibility(View.INVISIBLE);

        // Slots count from zero but the badge counts from 1, so slot 0 shows "1".
        indicatorText.setText(String.valueOf(slotNumber + 1));
        indicatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressTextSize);
        indicatorText.setBackgroundResource(R.drawable.add_photo_indicator_circle_green);
        indicatorText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        indicatorText.setCompoundDrawablePadding(0);

        backgroundOverlay.setVisibility(View.GONE);
    }

    public void setPhotoUploadedWithError() {
        state = ViewHolderState.EndWithFail;
        retryText.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        indicatorText.setWidth(refreshIndicatorSize);
        indicatorText.setHeight(refreshIndicatorSize);
        indicatorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.refresh, 0, 0);
        indicatorText.setCompoundDrawablePadding(0);
        // With null text and size 1 the indicator shows only the refresh drawable, sized to
        // refreshIndicatorSize.
        indicatorText.setTextSize(1);
        indicatorText.setText(null);

        indicatorText.setVisibility(View.VISIBLE);
        // Color 0 is fully transparent and removes the green circle background that the success
        // state may have left.
        indicatorText.setBackgroundColor(0);
        backgroundOverlay.setVisibility(View.VISIBLE);
        backgroundOverlay.setBackgroundColor(photoErrorColor);
    }

    public void setPhotoWaitInQueueForUpload() {
        state = ViewHolderState.WaitingInQueue;
        // Clicks are removed while the photo waits in the queue.
        container.setOnClickListener(null);
        progressText.setVisibility(View.VISIBLE);
        indicatorText.setVisibility(View.INVISIBLE);
        retryText.setVisibility(View.GONE);
        backgroundOverlay.setVisibility(View.GONE);

        // The text is cleared and shrunk to size 1 so only the hourglass drawable is visible.
        progressText.setText(null);
        progressText.setTextSize(1);
        progressText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hourglass, 0, 0);
        progressText.setCompoundDrawablePadding(0);
    }

    /**
     * Records which state method ran last; the value is None only before the first call.
     */
    protected enum ViewHolderState {
        None,
        StartUploading,
        InProgress,
        WaitingInQueue,
        EndSuccessfully,
        EndWithFail;

        private ViewHolderState() {
        }
    }

}
