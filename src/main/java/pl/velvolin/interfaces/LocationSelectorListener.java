/*
 * Reports a clicked location together with a string naming the button.
 */
package pl.velvolin.interfaces;

import pl.velvolin.data.location.BaseLocation;

public interface LocationSelectorListener {
    public void itemClick(BaseLocation location, String button);
}
