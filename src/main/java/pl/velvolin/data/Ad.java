/*
 * Holds one ad decoded by Jackson from JSON keys, fills an AdViewHolder's views from it, and
 * carries it between Android components as a Parcelable. render copies title, date, price, header,
 * separator and subtitles into the holder, hiding views whose text is empty and skipping optional
 * views the holder lacks, then re-reads the observed flag. When a small price label is shown in a
 * dialog, appendOptionalText and the Height span merge it into the price line in smaller grey
 * type. writeToParcel and the private Parcel constructor must write and read the same fields in
 * the same order.
 */
package pl.velvolin.data;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.holders.AdViewHolder;

/**
 * Unknown JSON keys are skipped instead of failing the decode, so extra server fields do not break
 * parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Ad implements Parcelable {
    @JsonProperty("id")
    public String id;
    @JsonProperty("url")
    public String url;
    @JsonProperty("preview_url")
    public String previewUrl;
    @JsonProperty("title")
    public String title;
    @JsonProperty("created")
    public String created;
    @JsonProperty("description")
    public String description;
    @JsonProperty("highlighted")
    public Boolean highlighted;
    @JsonProperty("urgent")
    public Boolean urgent;
    @JsonProperty("topAd")
    public Boolean topAd;
    /**
     * Subtitle lines that may hold HTML and sup markup; render shows them either joined in one
     * view or as one TextView each.
     */
    @JsonProperty("subtitle")
    protected  List<String> subtitle;

    /**
     * These defaults hold only when the key is absent, since Jackson sets fields just for keys
     * present; an explicit JSON null still sets null.
     */
    @JsonProperty("business")
    public Boolean isCompany = false;
    @JsonProperty("hide_user_ads_button")
    public Boolean hide_user_ads_button;

    @JsonProperty("has_phone")
    public Boolean has_phone = false;
    @JsonProperty("has_email")
    public Boolean has_email = false;
    @JsonProperty("has_gg")
    public Boolean has_gg = false;
    @JsonProperty("has_skype")
    public Boolean has_skype = false;

    @JsonProperty("map_zoom")
    public Integer map_zoom;
    @JsonProperty("map_lat")
    public Float map_lat;
    @JsonProperty("map_lon")
    public Float map_lon;
    @JsonProperty("map_radius")
    public Float map_radius;
    @JsonProperty("map_show_detailed")
    public Boolean map_show_detailed;
    @JsonProperty("city_label")
    public String city;
    @JsonProperty("person")
    public String person;
    @JsonProperty("user_label")
    public String username;
    @JsonProperty("user_ads_id")
    public String user_ads_id;
    @JsonProperty("user_id")
    public String user_id;
    @JsonProperty("numeric_user_id")
    public String numericUserId;
    @JsonProperty("user_ads_url")
    public String useradsurl;
    @JsonProperty("list_label")
    public String label;
    @JsonProperty("list_label_ad")
    public String label_ad;
    @JsonProperty("list_label_small")
    public String label_small;
    /**
     * Starts as an empty PhotoSet, so an ad whose JSON has no photos key does not hold null here.
     */
    @JsonProperty("photos")
    public PhotoSet photos = new PhotoSet();

    /**
     * Each entry is a string array; it is parcelled with writeList and read back into a fresh
     * list.
     */
    @JsonProperty("params")
    public List<String[]> params;

    @JsonProperty("header")
    public String header;

    @JsonProperty("separator")
    public String separator;

    @JsonProperty("external_partner_code")
    public String external_partner_code;

    @JsonProperty("external_contact_url")
    public String external_contact_url;

    @JsonProperty("apply_btn_label")
    public String apply_btn_label;

    @JsonProperty("apply_url")
    public String apply_url;


    /**
     * Not read from JSON; render overwrites it from ObservedAdsManager on every call, and it also
     * travels through the parcel.
     */
    public boolean isObserved = false;
	public int galleryPosition = 0;
    /**
     * Cache for getSubtitleText; null means it has not been built yet.
     */
    private String subtitleText;

    /**
     * Built on first call and cached, so later changes to subtitle are not picked up. Each entry
     * gets six &nbsp; entities in front, so the result is HTML: ["a","b"] gives six &nbsp; then
     * "a", six more, then "b". The cached text is also parcelled, so a restored Ad keeps it.
     */
    public String getSubtitleText() {
        if(subtitleText==null){
            StringBuilder t = new StringBuilder();
            // A null subtitle yields an empty string, which is cached like any other result and
            // not rebuilt.
            if(subtitle!=null) for(String tt:subtitle){
                t.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(tt);
            }
            subtitleText = t.toString();
        }
        return subtitleText;
    }

    public Ad() {
        super();
    }

    /**
     * Fills the holder's views from this ad; dialog decides whether label_small joins the price
     * line or goes into its own price_details view. Optional views (priceContainer, header,
     * separator, subtitle, subtitles, location, highlight and urgent badges) are skipped when
     * null, while title, label_date, price, price_details and obs are used without checks.
     */
    public void render(AdViewHolder holder, boolean dialog) {
        if (title == null) {
            Log.d("test", "test");
        }
        // The title is parsed as HTML; a null title becomes an empty string instead of being
        // passed to fromHtml.
        holder.title.setText(title == null ? (CharSequence) "" : Html.fromHtml(title));
        holder.label_date.setText(created);
        // Price first gets the raw label; in the dialog case below it is overwritten with the
        // merged span.
        holder.price.setText(label);

        if(holder.priceContainer!=null) {
            if(!TextUtils.isEmpty(label)) {
                holder.priceContainer.setVisibility(View.VISIBLE);
            }else{
                holder.priceContainer.setVisibility(View.GONE);
            }
        }
        if (label_small != null && !TextUtils.isEmpty(label_small)) {
            // In a dialog the small label is folded into the price text, so price_details is
            // hidden; elsewhere it gets its own view.
            if (dialog) {
                holder.price_details.setVisibility(View.GONE);
                // Density is handed to Height so it can turn its 5 dp bottom into pixels.
                DisplayMetrics metrics = holder.price.getResources().getDisplayMetrics();
                float density = metrics.density;
                holder.price.setText(appendOptionalText(label, label_small, density));
            } else {
                holder.price_details.setVisibility(View.VISIBLE);
                holder.price_details.setText(label_small);
            }
        } else {
            holder.price_details.setVisibility(View.GONE);
        }

		if(holder.header!=null) {
            if (TextUtils.isEmpty(header))
                holder.header.setVisibility(View.GONE);
            else {
                holder.header.setVisibility(View.VISIBLE);
                holder.header.setText(header);
            }
        }

        if (holder.separator!=null && holder.separator_line!=null) {
            if (TextUtils.isEmpty(separator)){
                holder.separator.setVisibility(View.GONE);
                holder.separator_line.setVisibility(View.GONE);
            }
            else {
                holder.separator.setText(separator);
                holder.separator.setVisibility(View.VISIBLE);
                holder.separator_line.setVisibility(View.VISIBLE);
            }
        }


        if(holder.subtitle!=null){
            // All subtitles joined by getSubtitleText, with sup markers converted by
            // Helpers.convertSup, then parsed as HTML so the &nbsp; runs render as spaces.
            holder.subtitle.setText(Html.fromHtml(Helpers.convertSup(getSubtitleText())));
        }
        if (holder.subtitles!=null) {
            Context ctx = holder.subtitles.getContext();

            // Old children are removed first; without this a second render on the same holder
            // would append another full set of subtitle views.
            holder.subtitles.removeAllViews();
            int padding = ctx.getResources().getDimensionPixelSize(R.dimen.ad_gallery_param_padding);
            int margin = ctx.getResources().getDimensionPixelSize(R.dimen.ad_gallery_param_margin);
            // One right-aligned white TextView per subtitle on the params background, with a
            // margin only below so the entries stack with a gap.
            if (subtitle != null) for (String s : subtitle) {
                TextView tv = new TextView(ctx);
                tv.setTextColor(ctx.getResources().getColor(android.R.color.white));
                tv.setText(Html.fromHtml(Helpers.convertSup(s)));
                tv.setBackgroundResource(R.drawable.params_right_bg);
                tv.setPadding(padding, padding, padding, padding);
                tv.setGravity(Gravity.RIGHT);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, margin);
                holder.subtitles.addView(tv, lp);
            }
        }
        if(holder.label_location!=null) holder.label_location.setText(this.city);
        // Boolean.TRUE.equals treats null as false, so a missing highlighted or urgent key hides
        // the badge.
        if(holder.highlighted!=null) holder.highlighted.setVisibility(Boolean.TRUE.equals(this.highlighted)?View.VISIBLE:View.GONE);
        if(holder.urgent!=null) holder.urgent.setVisibility(Boolean.TRUE.equals(this.urgent)?View.VISIBLE:View.GONE);
		// The observed state is looked up again on each render rather than taken from the parcel,
		// stored in isObserved, then used for the star.
		isObserved = ObservedAdsManager.isFavorited(id);
        Helpers.setObsStar(isObserved, holder.obs);
    }

    private CharSequence appendOptionalText(String value, String optionalText, float density) {
        if (value != null) {
            value = value.replace("\\n", "");
        } else {
            value = "";
        }
        optionalText = optionalText.replace(" ", "\u00A0");
        String newValue = value + " " + optionalText;
        CharSequence span = new SpannableString(newValue);
        // The true flag makes 12 a size in dip rather than pixels.
        AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(12, true);
        ForegroundColorSpan color = new ForegroundColorSpan(Color.GRAY);

        // The cast holds because SpannableString implements Spannable.
        Spannable spannableSpan = (Spannable) span;
        // Both indices skip the joining space, so that space keeps the price's normal style.
        int stopIndex = value.length() + 1 + optionalText.length();
        int startIndex = value.length() + 1;

        spannableSpan.setSpan(span1, startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableSpan.setSpan(color, startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableSpan.setSpan(new Height(20, density), startIndex, stopIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableSpan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match Ad(Parcel) field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.previewUrl);
        dest.writeString(this.title);
        dest.writeString(this.created);
        dest.writeString(this.description);
        // writeValue tags each boxed value with its type, so null Booleans, Integers and Floats
        // come back as null rather than false or zero.
        dest.writeValue(this.highlighted);
        dest.writeValue(this.urgent);
        dest.writeValue(this.topAd);
        dest.writeList(this.subtitle);
        dest.writeValue(this.isCompany);
        dest.writeValue(this.hide_user_ads_button);
        dest.writeValue(this.has_phone);
        dest.writeValue(this.has_email);
        dest.writeValue(this.has_gg);
        dest.writeValue(this.has_skype);
        dest.writeValue(this.map_zoom);
        dest.writeValue(this.map_lat);
        dest.writeValue(this.map_lon);
        dest.writeValue(this.map_radius);
        dest.writeValue(this.map_show_detailed);
        dest.writeString(this.city);
        dest.writeString(this.person);
        dest.writeString(this.username);
        dest.writeString(this.user_ads_id);
        dest.writeString(this.user_id);
        dest.writeString(this.numericUserId);
        dest.writeString(this.useradsurl);
        dest.writeString(this.label);
        dest.writeString(this.label_ad);
        dest.writeString(this.label_small);
        // photos is written with its class name so readParcelable can rebuild it with PhotoSet's
        // class loader.
        dest.writeParcelable(this.photos, 0);
        dest.writeList(this.params);
        dest.writeString(this.header);
        dest.writeString(this.separator);
        dest.writeString(this.external_partner_code);
        dest.writeString(this.external_contact_url);
        dest.writeString(this.apply_btn_label);
        dest.writeString(this.apply_url);
        // The primitive flag is stored as one byte, 1 or 0, and read back with != 0.
        dest.writeByte(isObserved ? (byte) 1 : (byte) 0);
        dest.writeInt(this.galleryPosition);
        dest.writeString(this.subtitleText);
    }

    private Ad(Parcel in) {
        this.id = in.readString();
        this.url = in.readString();
        this.previewUrl = in.readString();
        this.title = in.readString();
        this.created = in.readString();
        this.description = in.readString();
        this.highlighted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.urgent = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.topAd = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // A fresh list is created and filled, so subtitle is never null after unparcelling, even
        // if it was null when written.
        this.subtitle = new ArrayList<String>();
        in.readList(this.subtitle, List.class.getClassLoader());
        this.isCompany = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.hide_user_ads_button = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.has_phone = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.has_email = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.has_gg = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.has_skype = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.map_zoom = (Integer) in.readValue(Integer.class.getClassLoader());
        this.map_lat = (Float) in.readValue(Float.class.getClassLoader());
        this.map_lon = (Float) in.readValue(Float.class.getClassLoader());
        this.map_radius = (Float) in.readValue(Float.class.getClassLoader());
        this.map_show_detailed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.city = in.readString();
        this.person = in.readString();
        this.username = in.readString();
        this.user_ads_id = in.readString();
        this.user_id = in.readString();
        this.numericUserId = in.readString();
        this.useradsurl = in.readString();
        this.label = in.readString();
        this.label_ad = in.readString();
        this.label_small = in.readString();
        this.photos = in.readParcelable(PhotoSet.class.getClassLoader());
        this.params = new ArrayList<String[]>();
        in.readList(this.params, List.class.getClassLoader());
        this.header = in.readString();
        this.separator = in.readString();
        this.external_partner_code = in.readString();
        this.external_contact_url = in.readString();
        this.apply_btn_label = in.readString();
        this.apply_url = in.readString();
        this.isObserved = in.readByte() != 0;
        this.galleryPosition = in.readInt();
        this.subtitleText = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Ad objects from a Parcel.
     */
    public static final Parcelable.Creator<Ad> CREATOR = new Parcelable.Creator<Ad>() {
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    /**
     * Line-height span for the small label in the dialog price line; it resizes the font metrics
     * of the lines it covers to a target height of mSize, scaled by the paint density when one is
     * given, and finally sets bottom to 5 dp from the display density.
     */
    private static class Height implements LineHeightSpan.WithDensity {

        /**
         * Static, so the cap-height ratio is measured once and shared by every Height span.
         */
        private static float sProportion = 0;
        private int mSize;
        private float density;

        public Height(int size, float density) {
            mSize = size;
            this.density = density;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end,
                                 int spanstartv, int v, Paint.FontMetricsInt fm) {
            // The older overload passes a null paint, so mSize is then used unscaled as pixels.
            chooseHeight(text, start, end, spanstartv, v, fm, null);
        }
        @Override
        public void chooseHeight(CharSequence text, int start,
                                 int end, int spanstartv, int lineHeight,
                                 Paint.FontMetricsInt fm, TextPaint paint) {

            int size = mSize;

            if (paint != null) {
                // With a paint, a size of 20 at density 2.0 becomes 40 pixels.
                size *= paint.density;
            }

            // If the line is shorter than the target, it is grown upward: with bottom 8 and size
            // 40, top becomes -32, and ascent is moved up by the full size.
            if (fm.bottom - fm.top < size) {
                fm.top = fm.bottom - size;
                fm.ascent = fm.ascent - size;
            } else {
                // The ratio of the capital-letter top bound to the font ascent is measured on a
                // default Paint at size 100; both values are negative, so the ratio is positive.
                if (sProportion == 0) {
                    Paint p = new Paint();
                    p.setTextSize(100);
                    Rect r = new Rect();
                    p.getTextBounds("ABCDEFG", 0, 7, r);
                    sProportion = r.top / p.ascent();
                }

                // Pixels needed above the baseline for capital letters at the current top; with
                // top -40 and a ratio of 0.75, need is 30.
                int need = (int) Math.ceil(-fm.top * sProportion);

                // With size 40, descent 8 and need 30, 40 minus 8 is 32, which covers 30, so
                // descent is kept and ascent becomes -32; the later branches place the baseline
                // need pixels below the top, or shrink to size above the baseline with zero
                // descent.
                if (size - fm.descent >= need) {

                    fm.top = fm.bottom - size;
                    fm.ascent = fm.descent - size;

                } else if (size >= need) {

                    fm.top = fm.ascent = -need;
                    fm.bottom = fm.descent = fm.top + size;

                } else {

                    fm.top = fm.ascent = -size;
                    fm.bottom = fm.descent = 0;
                }
            }

            // Whichever branch ran, bottom ends at 5 dp below the baseline, for example 10 pixels
            // at density 2.0.
            fm.bottom = (int) (5 * density);
        }
    }

    /**
     * Line-height span that adds a fixed pixel amount to both bottom and descent of each line it
     * covers, pushing following text down by that amount.
     */
    private static class MySpan implements LineHeightSpan {
        private final int height;

        MySpan(int height) {
            this.height = height;
        }

        public void chooseHeight(CharSequence text, int start, int end,
                                 int spanstartv, int v, Paint.FontMetricsInt fm) {
            fm.bottom += height;
            fm.descent += height;
        }
    }
}
