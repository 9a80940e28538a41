/*
 * Loads MediaStore thumbnails for the ImageWorker base and turns them upright. processBitmap takes
 * an ImagePathAndId, fetches the thumbnail by its id in the kind chosen by setLoadBigThumbnails,
 * reads the EXIF orientation of the file at its path and rotates the bitmap when that maps to a
 * non-zero angle. Any failure inside the fetch or rotation, out-of-memory included, yields null.
 */
package pl.velvolin.helpers.images;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import pl.velvolin.helpers.BitmapUtils;

public class MyImageWorker extends ImageWorker {
	protected boolean loadBigThumbnails = true;

	protected int thumbnailKind = MediaStore.Images.Thumbnails.MINI_KIND;

	protected int previewSize = 250;

	protected Context context;

	public MyImageWorker(Context context) {
		super(context);
		this.context = context;
	}

	public void setLoadBigThumbnails(boolean loadBigThumbnails) {
		this.loadBigThumbnails = loadBigThumbnails;
		// MINI_KIND is the larger thumbnail kind and MICRO_KIND the smaller; the field defaults
		// match passing true.
		if (loadBigThumbnails) {
			previewSize = 250;
			thumbnailKind = MediaStore.Images.Thumbnails.MINI_KIND;
		} else {
			previewSize = 100;
			thumbnailKind = MediaStore.Images.Thumbnails.MICRO_KIND;
		}

	}

	@Override
	protected Bitmap processBitmap(Object data) {
		// data must be an ImagePathAndId; these casts sit outside the try, so a wrong type throws
		// ClassCastException to the caller.
		Long id = ((ImagePathAndId) data).id;
		String imagePath = ((ImagePathAndId) data).path;

		ContentResolver cr = context.getContentResolver();
		Bitmap resultBitmap = null;
		try {
			resultBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, thumbnailKind, null);
			resultBitmap = getRotationAndRotateBitmap(imagePath, resultBitmap);
		} catch (OutOfMemoryError ex) {
			resultBitmap = null;
		} catch (Exception ex) {
			resultBitmap = null;
		}
		return resultBitmap;
	}

	protected Bitmap getRotationAndRotateBitmap(String imagePath, Bitmap resultBitmap) {
		int orientation = BitmapUtils.getImageOrientation(imagePath);
		int rotationDegrees = BitmapUtils.translateExifOrientationToDegrees(orientation);

		if (rotationDegrees != 0) {
			return createRotatedBitmapAndRecycleOld(resultBitmap, rotationDegrees);
		}
		return resultBitmap;
	}

	protected Bitmap createRotatedBitmapAndRecycleOld(Bitmap resultBitmap, int rotationDegrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(rotationDegrees);
		// The true argument filters while rotating; the source is recycled afterwards, so callers
		// must not reuse the bitmap they passed in.
		Bitmap tempRotated = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
		if (!resultBitmap.isRecycled()) {
			resultBitmap.recycle();
		}
		return tempRotated;
	}

	public static class ImagePathAndId {
		public long id;
		public String path;

		@Override
		public boolean equals(Object o) {
			// Two instances are equal when their ids match, whatever their paths.
			return o instanceof ImagePathAndId ? ((ImagePathAndId) o).id == id : false;
		}

		@Override
		public String toString() {
			return String.valueOf(id);
		}
	}
}
