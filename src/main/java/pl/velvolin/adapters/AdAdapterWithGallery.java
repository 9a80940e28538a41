/*
 * Binds a list of ads to rows in one of two layouts chosen by listType: a gallery row with a
 * swipeable photo pager and page indicator, or a compact row with one thumbnail. Each row's star
 * button starts ObserveAdIntentService through this adapter's onClick. The service's result comes
 * back through observeAdReceiver, which shows a toast and refreshes the list. On the observed-ads
 * screen it also drops un-observed ads. A shared gallery listener saves the selected photo index
 * on each Ad so the pager can return to it when the row is bound again.
 */
package pl.velvolin.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

import pl.velvolin.R;
import pl.velvolin.config.BaseConfig;
import pl.velvolin.data.Ad;
import pl.velvolin.data.PhotoSet;
import pl.velvolin.fragments.lists.AdsListLoadDataFragment;
import pl.velvolin.fragments.lists.ObsAdsListFragment;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.holders.AdViewHolder;
import pl.velvolin.indicator.UnderlinePageIndicator;
import pl.velvolin.logic.ErrorHelper;
import pl.velvolin.services.ObserveAdIntentService;

public class AdAdapterWithGallery extends BaseLoadableListAdapter<Ad> implements View.OnClickListener {

    protected Fragment fragment;
    protected HashMap<String, ArrayList<String>> adImages;

    protected DisplayImageOptions smallImageOptions;
    protected DisplayImageOptions bigImageOptions;
    protected ImageLoader imageLoader;

    /**
     * Either BaseConfig.LIST_TYPE_GALLERY or another value that selects the compact layout;
     * getItemView reads it on every call.
     */
    private int listType;
    protected Boolean removeOnUnobserve = false;


    public AdAdapterWithGallery(Context context, ArrayList<Ad> items, Fragment fragment, int listType) {
        super(context, items);
        this.fragment = fragment;
        this.adImages = new HashMap<String, ArrayList<String>>();
        // Fills the inflater field that getItemView uses for both row layouts.
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loader must be initialised before ImageLoader.getInstance() below returns a usable
        // instance.
        ImageLoaderInitializer.initImageLoaderIfNotInited(context);

        // 250 ms fade-in, shared by both option sets below.
        FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250,true,false,false);
        // Options for the single compact-row thumbnail. Each load starts 100 ms after it is
        // requested, and the image view is cleared first so a recycled row does not show the
        // previous ad's photo.
        smallImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .delayBeforeLoading(100)
                .cacheOnDisc(true)
                .displayer(displayer)
                .build();
        // Options handed to every gallery row's pager adapter for its page images.
        bigImageOptions = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(100)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        imageLoader = ImageLoader.getInstance();

        // 0 means "not chosen" and falls back to the configured default, so a caller passing 0
        // never gets a list type of 0.
        this.listType = listType == 0 ? BaseConfig.getDefaultListType() : listType;
    }

    /**
     * Only affects rows bound after this call. The caller must trigger a refresh; recycled rows of
     * the other layout are then re-inflated because getItemView checks galleryPager.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setRemoveOnUnobserve(Boolean val) {
        this.removeOnUnobserve = val;
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent) {
        final Ad ad = this.getItem(position);

        // the gallery list type shows a swipeable photo gallery in each row
        if (listType == BaseConfig.LIST_TYPE_GALLERY) {

            AdViewHolder holder;

            // Layouts are told apart by the holder: only the big-gallery holder has a
            // galleryPager. A recycled compact row is therefore re-inflated rather than reused.
            if (v == null || ((AdViewHolder) v.getTag()).galleryPager == null) {
                v = mInflater.inflate(R.layout.listitem_adgallery, parent, false);
                holder = createBigGalleryViewHolderFromView(v);
                // Each inflated gallery row owns one pager adapter, reused for every ad the row
                // shows. It starts empty and is filled in below when the ad has photos.
                holder.adapter = new ListGalleryRowPagerAdapter(context, new ArrayList<String>(), holder.indicator, bigImageOptions);
                // Star clicks reach this adapter's onClick, which reads the Ad from the button's
                // tag.
                holder.obs.setOnClickListener(this);
                v.setTag(holder);
            } else {
                holder = (AdViewHolder) v.getTag();
            }
            ad.render(holder, false);

            int photosCount = 0;

            if (ad.photos != null) {
                photosCount = ad.photos.size();
            }

            if (photosCount > 0) {
                // Cancels loads still running for the previous ad shown in this recycled row
                // before its photo list is replaced.
                holder.adapter.stopLoadingImagesTasks();
                // The pager adapter reports this index back through galleryItemPressedListener, so
                // it must be updated each time the row is rebound.
                holder.adapter.setRowPosition(position);
                holder.adapter.setImages(Helpers.getPhotosListFromAd(ad));
                holder.adapter.setGalleryRowItemPressedListener(galleryItemPressedListener);
                holder.galleryPager.setVisibility(View.VISIBLE);
                holder.photo.setVisibility(View.GONE);
                // Setting the adapter again, together with its POSITION_NONE item position, makes
                // the pager rebuild its pages for the new photo list.
                holder.galleryPager.setAdapter(holder.adapter);
                // The adapter's constructor registered its page listener on this same indicator.
                holder.indicator.setViewPager(holder.galleryPager);
                // Restores the page saved by onGalleryRowItemSelected. For example, if row 3 was
                // swiped to photo 2, galleryPosition is 2 and the pager reopens there.
                holder.galleryPager.setCurrentItem(ad.galleryPosition);

                // With one photo there is nothing to page through, so the indicator is hidden.
                if (photosCount == 1) {
                    ((View) holder.indicator).setVisibility(View.GONE);
                } else {
                    ((View) holder.indicator).setVisibility(View.VISIBLE);
                }

                if (holder.indicatorDivider != null) {
                    holder.indicatorDivider.setVisibility(View.VISIBLE);
                }
                holder.nophoto.setVisibility(View.GONE);
            } else {
                // The divider is hidden only when there are neither photos nor a label; with a
                // label it is left as it is.
                if (holder.indicatorDivider != null && TextUtils.isEmpty(ad.label)) {
                    holder.indicatorDivider.setVisibility(View.GONE);
                }

                holder.galleryPager.setVisibility(View.GONE);
                ((View) holder.indicator).setVisibility(View.GONE);
                holder.photo.setVisibility(View.GONE);
                holder.nophoto.setVisibility(View.VISIBLE);
            }
            // onClick gets the ad from this tag, so the tag must be refreshed on every bind of a
            // recycled row.
            holder.obs.setTag(ad);
        } else {

            AdViewHolder holder;
            // Mirror of the gallery check: a recycled gallery row has a pager and cannot serve as
            // a compact row.
            if (v == null || ((AdViewHolder) v.getTag()).galleryPager != null) {
                v = mInflater.inflate(R.layout.listitem_ad, parent, false);

                holder = createSmallGalleryViewHolderFromView(v);
                holder.obs.setOnClickListener(this);
                v.setTag(holder);
            } else {
                holder = (AdViewHolder) v.getTag();
                // Stops the fade and any pending load started for the previous ad, so a late image
                // cannot land on this row.
                holder.photo.clearAnimation();
                imageLoader.cancelDisplayTask(holder.photo);
            }

            ad.render(holder, true);
            holder.obs.setTag(ad);

            if (ad.photos != null && ad.photos.size() > 0) {
                holder.nophoto.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Only the first photo is shown, at the SMALL_261 size.
                imageLoader.displayImage(
                        ad.photos.getPhotoUrl(0, PhotoSet.PhotoSize.SMALL_261),
                        holder.photo,
                        smallImageOptions
                );
            } else {
                holder.nophoto.setVisibility(View.VISIBLE);
                holder.photo.setVisibility(View.GONE);
            }
        }

        if (v == null) {
            Log.d("null", "null");
        }
        return v;
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; only the star button is handled here.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.btnObs) {
            Ad advert = (Ad) view.getTag();
            // The star is flipped right away to the opposite of the ad's current isObserved. The
            // outcome is reported later to observeAdReceiver.
            ObserveAdIntentService.startObserveAdService(context, advert);
            Helpers.setObsStar(!advert.isObserved, (ImageView) view);
        }
    }

    /**
     * Big-row holder: binds the pager, indicator, indicator divider and price container that the
     * compact holder lacks, and tints the location icon.
     */
    private AdViewHolder createBigGalleryViewHolderFromView(View view) {
        AdViewHolder holder = new AdViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.locationIcon = (ImageView) view.findViewById(R.id.locationIcon);
        holder.locationIcon.setColorFilter(view.getContext().getResources().getColor(R.color.adlist_big_label));

        holder.label_date = (TextView) view.findViewById(R.id.label_date);

        holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
        holder.subtitles = (ViewGroup) view.findViewById(R.id.subtitles);
        holder.nophoto = view.findViewById(R.id.nophoto);

        holder.label_location = (TextView) view.findViewById(R.id.label_location);

        holder.header = (TextView) view.findViewById(R.id.header);
        //using two divider views, as separator_line is just a view - styled, separator is custom textView
        holder.separator_line = view.findViewById(R.id.separatorLine);
        holder.separator = (TextView) view.findViewById(R.id.separator);

        holder.price = (TextView) view.findViewById(R.id.price);
        holder.price_details = (TextView) view.findViewById(R.id.price_details);
        holder.photo = (ImageView) view.findViewById(R.id.photo);
        holder.obs = (ImageView) view.findViewById(R.id.btnObs);
        holder.galleryPager = (ViewPager) view.findViewById(R.id.galleryPager);
        holder.highlighted = (ImageView) view.findViewById(R.id.highlighted);
        holder.urgent = (ImageView) view.findViewById(R.id.urgent);
        holder.indicator = (UnderlinePageIndicator) view.findViewById(R.id.circleIndicator);
        holder.priceContainer = view.findViewById(R.id.priceContainer);
        holder.indicatorDivider = view.findViewById(R.id.circleIndicatorDivider);

        return holder;
    }

    /**
     * Compact-row holder. It never assigns galleryPager or indicator, and getItemView relies on
     * that to tell recycled rows apart.
     */
    private AdViewHolder createSmallGalleryViewHolderFromView(View view) {
        AdViewHolder holder = new AdViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);

        holder.label_date = (TextView) view.findViewById(R.id.label_date);

        holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
        holder.subtitles = (ViewGroup) view.findViewById(R.id.subtitles);
        holder.nophoto = view.findViewById(R.id.nophoto);

        holder.label_location = (TextView) view.findViewById(R.id.label_location);

        holder.price = (TextView) view.findViewById(R.id.price);
        holder.price_details = (TextView) view.findViewById(R.id.price_details);
        holder.photo = (ImageView) view.findViewById(R.id.photo);
        holder.obs = (ImageView) view.findViewById(R.id.btnObs);
        holder.header = (TextView) view.findViewById(R.id.header);
        //using two divider views, as separator_line is just a view - styled, separator is custom textView
        holder.separator_line = view.findViewById(R.id.separatorLine);
        holder.separator = (TextView) view.findViewById(R.id.separator);

        holder.highlighted = (ImageView) view.findViewById(R.id.highlighted);
        holder.urgent = (ImageView) view.findViewById(R.id.urgent);
        return holder;
    }

    /**
     * Only the observed-ads screen drops rows. Any other fragment keeps the ad, and only its star
     * is refreshed.
     */
    protected void removeItem(Integer pos) {
        if (fragment instanceof ObsAdsListFragment) {
            Ad ads = getItem(pos);
            // intValue() selects List.remove(int), so the row is removed by index rather than by
            // searching for an Integer object.
            items.remove(pos.intValue());
            ((ObsAdsListFragment) fragment).onRemovedObservedAd(ads);
        }
    }

    /**
     * One listener shared by all gallery rows; rowIndex is the value each pager adapter got from
     * setRowPosition.
     */
    ListGalleryRowPagerAdapter.GalleryRowItemListener galleryItemPressedListener = new ListGalleryRowPagerAdapter.GalleryRowItemListener() {
        @Override
        public void onGalleryRowItemPressed(int rowIndex, int pressedImageIndex) {
            // Tapping a photo opens the ad's details, but only when the host fragment supports
            // showDetails.
            if (fragment instanceof AdsListLoadDataFragment) {
                ((AdsListLoadDataFragment) fragment).showDetails(rowIndex);
            }
        }

        @Override
        public void onGalleryRowItemSelected(int rowIndex, int selectedImageIndex) {
            // Saves the page so a later bind of this row can restore it with setCurrentItem.
            getItem(rowIndex).galleryPosition = selectedImageIndex;
        }
    };

    public BroadcastReceiver observeAdReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Success broadcast from the observe service carrying the ad id and whether it was
            // added or removed.
            if (action.equals("pl.velvolin.ad_observed_changed")) {
                boolean addedToObserved = intent.getBooleanExtra("isAddedToObserved", false);
                String adId = intent.getStringExtra("changed_ad_id");

                // On removal, the first ad with a matching id is handed to removeItem, and the
                // search stops there.
                if (!addedToObserved) {
                    for(int i=0; i<items.size(); i++){
                        Ad ad = items.get(i);
                        if(ad.id.equals(adId)){
                            removeItem(i);
                            break;
                        }
                    }
                    // The toast is shown whether or not a matching row was found or removed.
                    ToastUtil.show(context, R.string.removed_from_observed);
                } else {
                    ToastUtil.show(context, R.string.added_to_observed);
                }

                // Redraws the rows so stars show the current observed state.
                notifyDataSetChanged();

            } else if (action.equals("pl.velvolin.ad_observed_changed_error")) {
                // The error broadcast carries either an exception or a ready-made message.
                Exception e = (Exception) intent.getSerializableExtra("exception");
                String errorMessage = intent.getStringExtra("error_message");

                if (e != null) {
                    // The exception's cause, not the exception itself, is classified. Unknown-host
                    // and JSON errors get their own text; everything else gets the default.
                    int errorCode = ErrorHelper.getStandardErrorCode(e.getCause());
                    String error;
                    if (errorCode == ErrorHelper.ERROR_UNKNOWN_HOST) {
                        error = context.getString(R.string.error_no_internet);
                    } else if (errorCode == ErrorHelper.ERROR_INVALID_JSON) {
                        error = context.getString(R.string.error_json_parsing);
                    } else {
                        error = context.getString(R.string.error_default);
                    }

                    ToastUtil.show(context, error);
                } else if (errorMessage != null) {
                    ToastUtil.show(context, errorMessage);
                }

                // Redraws so a star flipped by onClick goes back to the ad's stored state.
                notifyDataSetChanged();
            }
        }
    };
}
