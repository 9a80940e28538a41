/*
 * Result type for gallery pick requests, told apart from capture results only by its type.
 */
package pl.velvolin.helpers.managers;

public class PhotoPickActionResult extends BasePhotoActionResult {
	public PhotoPickActionResult(ActionResult result, String fileName) {
		super(result, fileName);
	}

	public PhotoPickActionResult(ActionResult result) {
		super(result);
	}
}
