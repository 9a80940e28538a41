/*
 * Collects listing context in a builder through chained setters: category levels, province, city,
 * keyword and page number. The setters may run in any order, since each only writes into the
 * builder. Track then sends the page name to GATracker, the built params to Atinternet, and
 * "listing" to GTM.
 */
package pl.velvolin.tracker.trackers.pages;

import android.content.Context;

import java.util.HashMap;

import pl.velvolin.tracker.Atinternet;
import pl.velvolin.tracker.GATracker;
import pl.velvolin.tracker.GTM;
import pl.velvolin.tracker.trackers.TrackablePage;
import pl.velvolin.tracker.trackers.XtraAtInternetParams;

public class ListingTrackPage extends TrackablePage {

    XtraAtInternetParams.Builder paramBuilder = new XtraAtInternetParams.Builder();

    public ListingTrackPage() {
        super("listing");
    }

    /**
     * Maps depth 0, 1 and 2 to category, subcategory and subsubcategory; for example, (1, "Cars")
     * calls setSubCategory("Cars"). Any other level matches no case and is ignored, and the method
     * still returns this.
     */
    public ListingTrackPage setCategoryHierarchy(int levelNo, String catName){
        switch (levelNo){
            case 0:
                setCategory(catName);
                break;
            case 1:
                setSubCategory(catName);
                break;
            case 2:
                setSubSubCategory(catName);
                break;
        }

        return this;
    }

    public ListingTrackPage setCategory(String category) {
        paramBuilder.setCategory(category);
        return this;
    }

    public ListingTrackPage setSubCategory(String subcategory) {
        paramBuilder.setSubcategory(subcategory);
        return this;
    }

    public ListingTrackPage setSubSubCategory(String subcategory) {
        paramBuilder.setSubsubcategory(subcategory);
        return this;
    }

    public ListingTrackPage setProvince(String province) {
        paramBuilder.setProvince(province);
        return this;
    }

    public ListingTrackPage setCity(String city) {
        paramBuilder.setCity(city);
        return this;
    }

    public ListingTrackPage setKeyword(String keyword) {
        paramBuilder.setKeyword(keyword);
        return this;
    }

    public ListingTrackPage setPage(int pageNo) {
        paramBuilder.setPage(pageNo);
        return this;
    }

    @Override
    public void track(Context context) {
        GATracker.trackView(context, pageName);

        HashMap<String, String> xtraData = paramBuilder.build();
        Atinternet.track(pageName, xtraData);

        // The literal "listing" equals pageName here, so GTM gets the same name as the other two
        // trackers.
        GTM.pushEvent("listing");
    }
}
