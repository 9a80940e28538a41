/*
 * Routes clicks from the advert's user-ads, report and map buttons to the matching activity,
 * passing along the held Activity and Ad. The user-ads screen receives the advertiser's name, ads
 * URL and numeric id. Views with any other id are ignored.
 */
package pl.velvolin.fragments.advert;

import android.app.Activity;
import android.view.View;

import pl.velvolin.R;
import pl.velvolin.activities.AbuseActivity;
import pl.velvolin.activities.AdvertMapActivity;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.data.Ad;

public class OnClickListenerForAd implements View.OnClickListener {

    public Ad ad;
    public Activity context;
    public OnClickListenerForAd(Activity context, Ad ad) {
        this.ad = ad;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUserAds:
                UserAdsActivity.startActivity(context, ad.username, ad.useradsurl, ad.numericUserId);
                break;
            case R.id.btnReport:
                AbuseActivity.openAbuseActivity(context, ad);
                break;
            case R.id.btnMap:
                AdvertMapActivity.startActivity(context, ad);
                break;
        }
    }
}
