/*
 * Result type for capture requests, adding nothing to BasePhotoActionResult beyond its type.
 */
package pl.velvolin.helpers.managers;

public class PhotoCaptureActionResult extends BasePhotoActionResult {
	public PhotoCaptureActionResult(ActionResult result, String fileName) {
		super(result, fileName);
	}

	public PhotoCaptureActionResult(ActionResult result) {
		super(result);
	}
}
