/*
 * Pairs a photo slot identifier with the URL to download it from.
 */
package pl.velvolin.data;

public class DownloadPhoto {
    public String slot;
    public String url;

    public DownloadPhoto(String slot, String url) {
        super();
        this.slot = slot;
        this.url = url;
    }
}
