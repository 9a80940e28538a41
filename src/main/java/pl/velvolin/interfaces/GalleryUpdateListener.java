/*
 * Callback pair through which a GalleryPhoto is added or removed.
 */
package pl.velvolin.interfaces;

import pl.velvolin.data.GalleryPhoto;

public interface GalleryUpdateListener {
    public void addItem(GalleryPhoto item);
    public void removeItem(GalleryPhoto item);
}
