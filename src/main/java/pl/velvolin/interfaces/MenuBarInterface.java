/*
 * Controls a menu bar: visibility, a title that is set or forced, the selected indicator index,
 * the notification count text and the observed counter.
 */
package pl.velvolin.interfaces;

public interface MenuBarInterface {
    public void showMenuBar();
    public void hideMenuBar();
    public void setMenuBarTitle(String title);
    public void forceMenuBarTitle(String title);
    public void setIndicator(int index);
    public void setNotificationsCount(String count);
    public void updateObservedCounter();
}
