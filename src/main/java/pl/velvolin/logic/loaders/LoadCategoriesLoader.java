/*
 * Builds a category list in the background from one of two sources and can then drop categories
 * that are marked as not belonging on the home page. Any exception from loading is stored as the
 * response error. Starting the loader delivers any held response first and then reloads when
 * content has changed or nothing is held.
 */
package pl.velvolin.logic.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Iterator;

import pl.velvolin.data.Category;
import pl.velvolin.logic.Categories;
import pl.velvolin.logic.tasks.TaskResponse;

public class LoadCategoriesLoader extends AsyncTaskLoader<TaskResponse<ArrayList<Category>>> {

    /**
     * The constructor always overwrites these defaults.
     */
    private boolean showOnlyHomePage = true;
    private boolean showWithAllOptions = true;

    public LoadCategoriesLoader(Context context, boolean showOnlyHomePage, boolean showWithAllOptions) {
        super(context);
        this.showOnlyHomePage = showOnlyHomePage;
        this.showWithAllOptions = showWithAllOptions;
    }

    private TaskResponse<ArrayList<Category>> data;

    @Override
    public TaskResponse<ArrayList<Category>> loadInBackground() {
        TaskResponse<ArrayList<Category>> taskResponse = new TaskResponse<ArrayList<Category>>();
        try {
            ArrayList<Category> categories = new ArrayList<Category>();
            // With all options the full cached-or-online category list is used. Otherwise the
            // post-ad category set is used.
            if (showWithAllOptions) {
                categories.addAll(Categories.getCategoriesFromCacheFileOrInternet(getContext()));
            } else {
                categories.addAll(Categories.getPostAdCategories(getContext()));
            }
            // The filter runs after loading, so it applies to whichever source was chosen.
            if (showOnlyHomePage) {
                removeNotHomePageCategories(categories);
            }
            taskResponse.data = categories;
        } catch (Exception e) {
            taskResponse.error = e;
        }
        return taskResponse;
    }

    /**
     * Removes entries in place through the iterator. Calling remove on the list itself during the
     * loop would throw ConcurrentModificationException.
     */
    private void removeNotHomePageCategories(ArrayList<Category> categories) {
        Iterator<Category> i = categories.iterator();
        while (i.hasNext()) {
            Category c = i.next(); // must be called before you can call i.remove()
            if (c.not_homepage_category) {
                i.remove();
            }
        }

    }

    @Override
    protected void onStartLoading() {
        // A held response is handed over immediately, so the receiver may get it before the forced
        // reload finishes.
        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }
}
