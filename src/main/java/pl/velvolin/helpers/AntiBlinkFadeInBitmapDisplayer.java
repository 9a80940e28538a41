/*
 * Image loader displayer that fades in only images fetched from disk or network.
 */
package pl.velvolin.helpers;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class AntiBlinkFadeInBitmapDisplayer extends FadeInBitmapDisplayer {

    public AntiBlinkFadeInBitmapDisplayer(int durationMillis) {
        super(durationMillis);
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
      // Bitmaps from the memory cache are set directly, so a row that rebinds a cached image does
      // not flash through the fade again.
      if( loadedFrom != LoadedFrom.MEMORY_CACHE){
          super.display(bitmap, imageAware, loadedFrom);
      } else {
          imageAware.setImageBitmap(bitmap);
      }
    }
}
