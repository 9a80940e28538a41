package pl.velvolin.interfaces;

import pl.velvolin.data.GalleryPhoto;

public interface GallerySelectionListener {

    /**
     * Method will be called before image will be added to gallery. Purpose for this is to allow preprocessing image
     * before its finally added to gallery.
     * @return true if image is allowed to add to gallery, false if its not allowed to add
     */
    public boolean onImageAdded(String path, GalleryPhoto photo);

    /**
     * Method will be called before image will be removed from gallery. Purpose for this is to allow actions when
     * photo will be removed from gallery.
     * @return true if image is allowed to remove from gallery, false if its not allowed to remove.
     */
    public boolean onImageRemoved(String path, GalleryPhoto photo);
}
