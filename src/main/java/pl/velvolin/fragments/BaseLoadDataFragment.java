/*
 * Picks one of three views for a LoadDataFragment when the activity is created. A fresh or
 * unfinished load shows the progress loader and starts downloading, a recorded error shows the
 * error view, and otherwise the existing data is drawn by fillViewWithDetails. Subclasses supply
 * the download and fill steps and may override inOnActivityCreated, which runs before that choice
 * is made.
 */
package pl.velvolin.fragments;

import android.os.Bundle;

import pl.velvolin.fragments.lists.LoadDataFragment;

public abstract class BaseLoadDataFragment extends LoadDataFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        inOnActivityCreated(savedInstanceState);

        if ((savedInstanceState == null && !hasLoadingError) || isLoading) {
            hideDataContainer();
            showProgressLoader();
            hideError();
            startDownloadingData();
        } else if (hasLoadingError) {
            hideDataContainer();
            showError();
            hideProgressLoader();
        } else {
            fillViewWithDetails();
            hideError();
            showDataContainer();
            hideProgressLoader();
        }
    }

    @Override
    public void onErrorRefreshPressed() {
        showProgressLoader();
        hideError();
        startDownloadingData();
    }

    public abstract void startDownloadingData();

    public abstract void fillViewWithDetails();

    public void inOnActivityCreated(Bundle savedInstanceState) {
    }
}
