/*
 * Progress callback: total is the expected length, and transferred is the running count.
 */
package pl.velvolin.logic;

public interface DataLengthProgressListener {
    void onBytesTransferred(long total, long transferred);
}
