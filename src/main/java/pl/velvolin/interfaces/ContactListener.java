/*
 * Callbacks for the finish button with its attachments, and for attachment clicks.
 */
package pl.velvolin.interfaces;

import java.util.List;

import pl.velvolin.data.Attachment;

public interface ContactListener {
    public void onClickFinishedButton(List<Attachment> attachments);
    public void onAttachmentClicked();
}
