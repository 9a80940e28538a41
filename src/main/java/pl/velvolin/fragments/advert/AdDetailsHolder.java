/*
 * Binds one advert's data to the views of an ad details layout and builds the parts of it that
 * vary with the ad. The constructor looks up the child views once from the given root. render then
 * fills texts, visibility and click listeners, while generateParamsViewsInLayout,
 * generaterExternalPartnerInfo and addCountViewToParams append inflated rows to a container.
 * prepareImageViewAdapter wires the photo pager and its indicator once, using galleryAdapterIsSet
 * as a guard, and stores the listener that photoPressListener forwards presses to. setToPreview
 * and setToOwn hide controls after render for two reduced display modes.
 */
package pl.velvolin.fragments.advert;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.adapters.BaseGalleryRowPagerAdapter;
import pl.velvolin.data.Ad;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.indicator.PageIndicator;
import pl.velvolin.widgets.NotifyingScrollView;

public class AdDetailsHolder {
    /**
     * Reassigned on every prepareImageViewAdapter call, even when the pager is already set up, so
     * the most recently passed listener receives photo presses.
     */
    protected OpenGalleryListener galleryListener;
    public ImageView photo, urgent, highlighted;
    public ViewPager galleryPager;
    public View contentFooter;
    public View priceContainer;
    public TextView price;
    public TextView priceAdditionalInfo;
    public PageIndicator galleryIndicator;
    public TextView title, date;
    public LinearLayout paramsContainer;
    public TextView description;
    public TextView adIdText;
    public TextView adViewsText;
    public Button reportAd;
    public View noPhoto;
    public View userAdsBtnLayout;
    public TextView userName, userAdsLinkLabel;
    public TextView companyIndicator;
    public View companyContainer;
    public View mapBtnLayout;
    public TextView cityName;
    public NotifyingScrollView scrollView;
    public LinearLayout scrollViewInternalLayout;
    /**
     * Becomes true once the pager has an adapter, and later prepareImageViewAdapter calls then
     * skip all view setup. It stays false when the image list was empty, so a later call that has
     * photos can still build the gallery.
     */
    public boolean galleryAdapterIsSet = false;

    /**
     * Resolves child views from the inflated layout root; views absent from that layout come back
     * null, which several methods check for before use. highlighted is not looked up here and
     * stays null unless assigned from outside.
     */
    public AdDetailsHolder(View v) {
        photo = (ImageView) v.findViewById(R.id.photo);
        galleryPager = (ViewPager) v.findViewById(R.id.galleryPager);
        contentFooter = v.findViewById(R.id.contentFooter);
        priceContainer = v.findViewById(R.id.priceContainer);
        price = (TextView) v.findViewById(R.id.price);
        priceAdditionalInfo = (TextView) v.findViewById(R.id.price_details);
        galleryIndicator = (PageIndicator) v.findViewById(R.id.circleIndicator);
        urgent = (ImageView) v.findViewById(R.id.urgent);
        title = (TextView) v.findViewById(R.id.title);
        date = (TextView) v.findViewById(R.id.label_date);
        paramsContainer = (LinearLayout) v.findViewById(R.id.paramsContainer);
        description = (TextView) v.findViewById(R.id.adDescription);
        adIdText = (TextView) v.findViewById(R.id.adIdText);
        adViewsText = (TextView) v.findViewById(R.id.adViewsText);
        reportAd = (Button) v.findViewById(R.id.btnReport);
        noPhoto = v.findViewById(R.id.nophoto);
        userAdsBtnLayout = v.findViewById(R.id.btnUserAds);
        userName = (TextView) v.findViewById(R.id.userName);
        userAdsLinkLabel = (TextView) v.findViewById(R.id.linkUserAds);
        companyIndicator = (TextView) v.findViewById(R.id.companyIndicator);
        companyContainer = v.findViewById(R.id.companyContainer);
        mapBtnLayout = v.findViewById(R.id.btnMap);
        cityName = (TextView) v.findViewById(R.id.cityName);
        scrollView = (NotifyingScrollView) v.findViewById(R.id.adScrollContent);
        scrollViewInternalLayout = (LinearLayout) v.findViewById(R.id.fullAdContainer);
    }

    /**
     * The null check lets layouts without a view-count text use this holder.
     */
    public void setViewCount(String counts) {
        if (adViewsText != null) {
            adViewsText.setText(counts);
        }
    }

    /**
     * Fills the fields from ad and attaches the same listener to the user-ads, map and report
     * controls, so that listener must tell them apart itself. title, date, price, description,
     * userName, adIdText, userAdsLinkLabel and the button layouts are used without null checks, so
     * the layout must contain them.
     */
    public void render(Ad ad, View.OnClickListener listener) {
        if (title == null) {
            Log.d("test", "test");
        }

        // Html.fromHtml renders markup in the title, and a null title becomes an empty string
        // rather than being passed to fromHtml.
        title.setText(ad.title == null ? (CharSequence) "" : Html.fromHtml(ad.title));
        date.setText(ad.created);
        price.setText(ad.label);
        description.setText(ad.description);
        cityName.setText(ad.city);
        userName.setText(ad.username);
        adIdText.setText("ID: " + ad.id);

        // This replaces the text set from ad.label above, so the price view shows label_ad, while
        // the container's visibility is still decided by label: a null or empty label hides it
        // with INVISIBLE, which keeps its space in the layout.
        price.setText(ad.label_ad);
        priceContainer.setVisibility(ad.label != null && !ad.label.equals("") ? View.VISIBLE : View.INVISIBLE);

        // Absent extra price info takes no space (GONE); for example a null or "" label_small
        // hides the view.
        if (ad.label_small != null && !TextUtils.isEmpty(ad.label_small)) {
            priceAdditionalInfo.setVisibility(View.VISIBLE);
            priceAdditionalInfo.setText(ad.label_small);
        } else {
            priceAdditionalInfo.setVisibility(View.GONE);
        }

        if (cityName != null) {
            cityName.setText(ad.city);
        }

        // Boolean.TRUE.equals treats a null flag as false, so only an explicit true shows the
        // badge.
        if (highlighted != null) {
            highlighted.setVisibility(Boolean.TRUE.equals(ad.highlighted) ? View.VISIBLE : View.GONE);
        }
        if (urgent != null) {
            urgent.setVisibility(Boolean.TRUE.equals(ad.urgent) ? View.VISIBLE : View.GONE);
        }

        if (companyIndicator != null && companyContainer != null) {
            companyIndicator.setText(R.string.company);
            companyContainer.setVisibility(ad.isCompany ? View.VISIBLE : View.GONE);
        }


        // When the user-ads button is hidden, only the link label goes away and no listener is
        // attached, so taps on the layout do nothing.
        if (ad.hide_user_ads_button) {
            userAdsLinkLabel.setVisibility(View.GONE);
        } else {
            userAdsBtnLayout.setOnClickListener(listener);
        }

        mapBtnLayout.setOnClickListener(listener);
        reportAd.setOnClickListener(listener);
    }

    public void setToPreview() {
        adIdText.setVisibility(View.GONE);
        adViewsText.setVisibility(View.GONE);
        reportAd.setVisibility(View.GONE);
        userAdsBtnLayout.setVisibility(View.GONE);
    }

    public void setToOwn() {
        reportAd.setVisibility(View.GONE);
        userAdsBtnLayout.setVisibility(View.GONE);
    }


    /**
     * Appends one row per entry of ad.params to paramsContainer without clearing it first, so
     * calling it twice duplicates the rows. Each entry is read as a label/value pair; for ["Year",
     * "2010"] both strings pass through Helpers.convertSup and Html.fromHtml before display.
     */
    public void generateParamsViewsInLayout(LayoutInflater inflater, final Ad ad) {
        for (String param[] : ad.params) {
            ParamViewHolder holder = inflateAdParamViewHolder(inflater, paramsContainer);
            // An entry with fewer than two strings still adds a row, which keeps the texts from
            // the row layout.
            if (param.length > 1) {
                String label = param[0];
                String value = param[1];

                holder.labelView.setText(Html.fromHtml(Helpers.convertSup(label)));
                holder.valueView.setText(Html.fromHtml(Helpers.convertSup(value)));
            }

            paramsContainer.addView(holder.root);
        }
    }

    /**
     * Adds a clickable logo row for each of two recognised partner codes; any other code, or null,
     * adds nothing. Both branches open ad.external_contact_url with ACTION_VIEW, and any exception
     * from parsing the address or starting the activity is caught and ignored.
     */
    public void generaterExternalPartnerInfo(final Context context, LayoutInflater inflater, final Ad ad) {
        if (ad.external_partner_code != null) {
            if (ad.external_partner_code.equals("otodom_pl")) {
                PartnerViewHolder holder = inflatePartnerViewHolder(inflater, paramsContainer);
                holder.icon.setImageResource(R.drawable.logo_otodom);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.external_contact_url));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                });
                paramsContainer.addView(holder.root);
            }
            if (ad.external_partner_code.equals("otomoto_pl_form")) {
                PartnerViewHolder holder = inflatePartnerViewHolder(inflater, paramsContainer);
                holder.icon.setImageResource(R.drawable.otomoto_logo);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.external_contact_url));
                            context.startActivity(browserIntent);
                        } catch (Exception e) {
                        }
                    }
                });
                paramsContainer.addView(holder.root);
            }


        }
    }

    /**
     * Inflates with paramsContainer as parent only so the row's layout params are resolved;
     * attachToRoot is false, so the caller must addView the returned root itself.
     */
    private ParamViewHolder inflateAdParamViewHolder(LayoutInflater inflater, LinearLayout paramsContainer) {
        ParamViewHolder holder = new ParamViewHolder();
        // inflate ad param item
        View paramView =
                inflater.inflate(R.layout.ad_param, paramsContainer, false);

        holder.root = paramView;
        holder.labelView = (TextView) paramView
                .findViewById(R.id.ad_param_label);
        holder.valueView = (TextView) paramView
                .findViewById(R.id.ad_param_value);

        return holder;
    }

    /**
     * Follows the same pattern for the partner layout; labelView is looked up with the param label
     * id but is not set by the callers shown.
     */
    private PartnerViewHolder inflatePartnerViewHolder(LayoutInflater inflater, LinearLayout paramsContainer) {
        PartnerViewHolder holder = new PartnerViewHolder();
        // inflate ad partner item
        View paramView =
                inflater.inflate(R.layout.ad_partner, paramsContainer, false);

        holder.root = paramView;
        holder.labelView = (TextView) paramView
                .findViewById(R.id.ad_param_label);
        holder.icon = (ImageView) paramView
                .findViewById(R.id.ad_partner_icon);

        return holder;
    }


    /**
     * Uses the container passed in rather than the field, so the view-count row can go into any
     * layout; its label text comes from R.string.views.
     */
    public void addCountViewToParams(Context context, LayoutInflater inflater, LinearLayout paramsContainer, String count) {
        ParamViewHolder paramHolder = inflateAdParamViewHolder(inflater, paramsContainer);
        paramHolder.labelView.setText(Html.fromHtml(Helpers.convertSup(context.getString(R.string.views))));
        paramHolder.valueView.setText(Html.fromHtml(Helpers.convertSup(count)));
        paramsContainer.addView(paramHolder.root);
    }

    /**
     * Only the first call that has photos builds the gallery. It hides the placeholder, sets the
     * adapter, jumps to ad.galleryPosition and links the indicator; setCurrentItem follows
     * setAdapter so the pager has pages to select. images must not be null, since size() is called
     * on it.
     */
    public void prepareImageViewAdapter(Context context, ArrayList<String> images, Ad ad, OpenGalleryListener galleryListener) {
        this.galleryListener = galleryListener;
        if (!galleryAdapterIsSet) {
            if (images.size() > 0) {
                // The image loader library's displayer fades images in over 250 ms, and only when
                // they come from the network; disk and memory hits appear at once.
                FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250, true, false, false);
                DisplayImageOptions bigImageOptions = new DisplayImageOptions.Builder()
                        .displayer(displayer)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .build();

                BaseGalleryRowPagerAdapter galleryAdapter = new BaseGalleryRowPagerAdapter(context, null, bigImageOptions);
                galleryAdapter.setImages(images);
                galleryAdapter.setGalleryRowItemPressedListener(photoPressListener);
                noPhoto.setVisibility(View.GONE);
                galleryPager.setAdapter(galleryAdapter);
                galleryPager.setCurrentItem(ad.galleryPosition);
                galleryIndicator.setViewPager(galleryPager);
                galleryIndicator.setOnPageChangeListener(pageChangeListener);
                galleryAdapterIsSet = true;

                // A single photo needs no page dots, and INVISIBLE keeps the indicator's space so
                // the layout does not shift; with three photos the dots are shown.
                if (images.size() == 1) {
                    ((View) galleryIndicator).setVisibility(View.INVISIBLE);
                } else {
                    ((View) galleryIndicator).setVisibility(View.VISIBLE);
                }
            } else {
                // With no photos the pager is removed and the placeholder shown, leaving
                // galleryAdapterIsSet false.
                galleryPager.setVisibility(View.GONE);
                noPhoto.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the last page selected in the pager, written by pageChangeListener.
     */
    protected int galleryPosition;
    /**
     * Created with the holder, before galleryListener is known; it reads the field at press time,
     * so it uses the listener stored later by prepareImageViewAdapter.
     */
    BaseGalleryRowPagerAdapter.GalleryRowItemListener photoPressListener = new BaseGalleryRowPagerAdapter.GalleryRowItemListener() {
        @Override
        public void onGalleryRowItemPressed(int pressedImageIndex) {
            galleryListener.onPhotoPressed(pressedImageIndex);
        }
    };

    /**
     * Registered through the indicator in prepareImageViewAdapter; only page selection is acted
     * on.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            galleryPosition = arg0;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    public interface OpenGalleryListener {
        public void onPhotoPressed(int position);
    }


    /**
     * Keeps the views of one inflated param row so they are looked up only once.
     */
    private static class ParamViewHolder {
        View root;
        TextView labelView;
        TextView valueView;
    }

    private static class PartnerViewHolder {
        View root;
        TextView labelView;
        ImageView icon;
    }
}
