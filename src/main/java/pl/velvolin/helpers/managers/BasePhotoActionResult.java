/*
 * Carries the outcome of a photo pick or capture and, on success, the image's file path; the
 * single-argument constructor leaves fileName null.
 */
package pl.velvolin.helpers.managers;

public class BasePhotoActionResult {
	public ActionResult getResult() {
		return result;
	}

	public String getFileName() {
		return fileName;
	}

	protected ActionResult result;
	protected String fileName;

	public BasePhotoActionResult(ActionResult result) {
		super();
		this.result = result;
	}

	public BasePhotoActionResult(ActionResult result, String fileName) {
		this(result);
		this.fileName = fileName;
	}

	public enum ActionResult {
		Canceled, Succeed, FinishedWithError
	}
}
