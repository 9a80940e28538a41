package pl.velvolin.interfaces;

public interface CompactSearchListener {

    /**
     * Called when the full search should be opened
     */
    public void onOpenFullSearch();

}
