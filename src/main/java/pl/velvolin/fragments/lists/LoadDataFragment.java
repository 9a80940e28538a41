/*
 * Provides a base screen with a progress indicator, an error view with a refresh button, and a
 * data container. Views created by the subclass are added to that container as the data view and
 * the empty view. The show and hide helpers switch a view between VISIBLE and GONE and skip null
 * views, so a subclass may return null for either container. isLoading and hasLoadingError are
 * saved and restored here. initialDataLoaded is only declared here, so subclasses save and restore
 * it themselves.
 */
package pl.velvolin.fragments.lists;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import pl.velvolin.R;

public abstract class LoadDataFragment extends Fragment{

    protected ViewGroup dataContainer;
    protected View loaderProgressView;
    protected View loadedDataContainer;
    protected View emptyDataContainer;
    protected View errorView;

    protected TextView  refreshTitle;
    protected Button    refreshButton;

    protected boolean hasLoadingError = false;
    /**
     * These are boxed Booleans initialised to false, so putBoolean can unbox them without a null.
     */
    protected Boolean isLoading = false;
    protected Boolean initialDataLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_list_with_refresh, container, false);

        dataContainer       = (ViewGroup) view.findViewById(R.id.data_container);
        loaderProgressView  = view.findViewById(R.id.loadIndicator);
        errorView           = view.findViewById(R.id.errorLayout);

        refreshButton       = (Button) view.findViewById(R.id.errorButton);
        refreshTitle        = (TextView) view.findViewById(R.id.errorTitle);
        // The error view's button sends the user's retry to the subclass through
        // onErrorRefreshPressed.
        refreshButton.setOnClickListener(refreshListener);

        // The data view is added before the empty view, so the empty view comes later in the
        // container's child order.
        loadedDataContainer = createDataContainer(inflater, dataContainer, savedInstanceState);
        if (loadedDataContainer != null){
            dataContainer.addView(loadedDataContainer);
        }

        emptyDataContainer  = createEmptyDataContainer(inflater, dataContainer, savedInstanceState);
        if (emptyDataContainer != null){
            dataContainer.addView(emptyDataContainer);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null){
            // getBoolean returns false for a missing key, so a bundle without these keys leaves
            // the fragment idle and error-free.
            this.isLoading = savedInstanceState.getBoolean("isLoading");
            this.hasLoadingError = savedInstanceState.getBoolean("hasLoadingError");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null){
            outState.putBoolean("isLoading", isLoading);
            outState.putBoolean("hasLoadingError", hasLoadingError);
        }
    }

    /******************************************
     *
     * Protected fragment methods
     *
     ******************************************/
    protected void hideEmptyDataContainer(){
        showView(emptyDataContainer, false);
    }

    protected void showEmptyDataContainer(){
        showView(emptyDataContainer, true);
    }

    protected void hideDataContainer(){
        showView(loadedDataContainer, false);
    }

    protected void showDataContainer(){
        showView(loadedDataContainer, true);
    }

    protected void hideProgressLoader(){
        showView(loaderProgressView, false);
    }

    protected void showProgressLoader(){
        showView(loaderProgressView, true);
    }

    protected void hideError(){
        showView(errorView, false);
    }

    protected void showError(){
        showView(errorView, true);
    }

    /**
     * GONE, rather than INVISIBLE, is used so that hidden views take up no layout space.
     */
    private void showView(View view, boolean show){
        if (view != null){
            if (show) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }


    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onErrorRefreshPressed();
        }
    };


    /*******************************************
     *
     * Abstract fragment methods
     *
     *******************************************/
    public abstract View createDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    /**
     * May return null, in which case nothing is added and the empty show and hide calls do
     * nothing.
     */
    public abstract View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    public abstract void onErrorRefreshPressed();
}
