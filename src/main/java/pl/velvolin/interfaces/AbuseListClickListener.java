/*
 * Callback receiving the index of the item chosen in an abuse list.
 */
package pl.velvolin.interfaces;

public interface AbuseListClickListener {
    public void setSelectedIndex(int index);
}
