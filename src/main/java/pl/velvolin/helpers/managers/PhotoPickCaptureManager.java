/*
 * Starts photo capture or gallery pick activities and turns their results into result objects
 * holding an image path. A capture request first gets a new file from FileUtils and keeps its
 * path, because the camera may return no uri and that path is then the only way to find the photo.
 * The caller must forward onActivityResult to handlePhotoPickOrCapture, and should use saveState
 * and the Bundle constructor so the path survives the activity being recreated.
 */
package pl.velvolin.helpers.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.File;

import pl.velvolin.helpers.FileUtils;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.IntentOpenHelper;

public class PhotoPickCaptureManager {
	/**
	 * Request codes that tell the two flows apart in handlePhotoPickOrCapture; a result with any
	 * other code yields null there.
	 */
	private static final int REQUEST_CODE_PHOTO_PICK = 5010;
	private static final int REQUEST_CODE_PHOTO_CAPTURE = 5020;
	private static final String KEY_REQUESTED_FILE_NAME = "key_requested_file_name";

	/**
	 * Used to resolve returned uris to file paths.
	 */
	private Context context;

	/**
	 * Used only for finding captured photo when there's no image uri in the
	 * intent result.
	 */
	private String lastRequestFilePathToSaveImage;

	public PhotoPickCaptureManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Restores the path of the last requested capture file from
	 * savedInstanceState, if given.
	 */
	public PhotoPickCaptureManager(Context context, Bundle savedInstanceState) {
		this(context);
		if (savedInstanceState != null) {
			lastRequestFilePathToSaveImage = savedInstanceState.getString(KEY_REQUESTED_FILE_NAME);
		}
	}

	public void saveState(Bundle outState) {
		outState.putString(KEY_REQUESTED_FILE_NAME, lastRequestFilePathToSaveImage);
	}

	/**
	 * The fragment starts the activity, so the result comes back to that fragment's
	 * onActivityResult.
	 */
	public void requestNewPhotoCapture(Fragment fragment) {
		Intent generatedIntent = prepareImageFileAndGetPickCaptureIntent(fragment.getActivity());
		fragment.startActivityForResult(generatedIntent, REQUEST_CODE_PHOTO_CAPTURE);
	}

	public void requestNewPhotoCapture(Activity activity) {
		Intent generatedIntent = prepareImageFileAndGetPickCaptureIntent(activity);
		activity.startActivityForResult(generatedIntent, REQUEST_CODE_PHOTO_CAPTURE);
	}

	/**
	 * Overwrites the stored path, so only the most recent capture request can be resolved when no
	 * uri comes back.
	 */
	private Intent prepareImageFileAndGetPickCaptureIntent(Context context) {
		File lastRequestFileToSaveImage = FileUtils.getNewPhotoFileOnExternalStorage();
		lastRequestFilePathToSaveImage = lastRequestFileToSaveImage.getAbsolutePath();

		Intent generatedIntent = IntentOpenHelper.generateCapturePhotoIntentWithChooser(lastRequestFileToSaveImage, context);
		return generatedIntent;
	}

	public void requestNewPhotoPick(Fragment fragment) {
		Intent generatedIntent = IntentOpenHelper.generatePickPhotoIntentWithChooser(fragment.getActivity());
		fragment.startActivityForResult(generatedIntent, REQUEST_CODE_PHOTO_PICK);
	}

	public void requestNewPhotoPick(Activity activity) {
		Intent generatedIntent = IntentOpenHelper.generatePickPhotoIntentWithChooser(activity);
		activity.startActivityForResult(generatedIntent, REQUEST_CODE_PHOTO_PICK);
	}

	public BasePhotoActionResult handlePhotoPickOrCapture(int requestCode, int resultCode, Intent data) {
		BasePhotoActionResult result = null;
		if (requestCode == REQUEST_CODE_PHOTO_CAPTURE) {
			result = handlePhotoCapture(resultCode, data);
		} else if (requestCode == REQUEST_CODE_PHOTO_PICK) {
			result = handlePhotoPick(resultCode, data);
		}
		return result;
	}

	public PhotoCaptureActionResult handlePhotoCapture(int resultCode, Intent data) {
		PhotoCaptureActionResult result = null;
		if (resultCode == Activity.RESULT_OK) {
			String resultImagePath;
			if (data == null) {
				// A missing intent means the camera wrote to the requested file; without a stored
				// path, e.g. after recreation without saveState, this throws
				// IllegalStateException.
				if (lastRequestFilePathToSaveImage == null) {
					// we should never be in that state, just for sure
					throw new IllegalStateException();
				}
				resultImagePath = lastRequestFilePathToSaveImage;
			} else {
				Uri adddedImageUri = data.getData();
				if (adddedImageUri == null) {
					if (lastRequestFilePathToSaveImage == null) {
						// we should never be in that state, just for sure
						throw new IllegalStateException();
					}
					resultImagePath = lastRequestFilePathToSaveImage;
				} else {
					// A returned uri takes precedence over the stored path; a null lookup result
					// becomes FinishedWithError below.
					resultImagePath = Helpers.getFullPathFromMediaStore(context, adddedImageUri);
				}
			}

			if (resultImagePath == null) {
				result = new PhotoCaptureActionResult(BasePhotoActionResult.ActionResult.FinishedWithError);
			} else {
				// The stored path is kept after success, so it stays set until the next request or
				// a cancel.
				result = new PhotoCaptureActionResult(BasePhotoActionResult.ActionResult.Succeed, resultImagePath);
			}

		} else {
			// Any code other than RESULT_OK counts as a cancel and clears the stored path, so a
			// later result without a uri throws until a new capture is requested.
			lastRequestFilePathToSaveImage = null;
			result = new PhotoCaptureActionResult(BasePhotoActionResult.ActionResult.Canceled);
		}
		return result;
	}

	public PhotoPickActionResult handlePhotoPick(int resultCode, Intent data) {
		PhotoPickActionResult result = null;
		if (resultCode == Activity.RESULT_OK) {
			// Pick has no stored file to fall back on, so a missing intent or uri is reported as
			// an error rather than thrown.
			if (data == null || data.getData() == null) {
				result = new PhotoPickActionResult(BasePhotoActionResult.ActionResult.FinishedWithError);
			} else {
				Uri addedImageUri = data.getData();
				String picturePath = Helpers.getFullPathFromMediaStore(context, addedImageUri);
				if (picturePath == null) {
					result = new PhotoPickActionResult(BasePhotoActionResult.ActionResult.FinishedWithError);
				} else {
					result = new PhotoPickActionResult(BasePhotoActionResult.ActionResult.Succeed, picturePath);
				}
			}
		} else {
			result = new PhotoPickActionResult(BasePhotoActionResult.ActionResult.Canceled);
		}
		return result;
	}
}
