/*
 * Binds the user's own ads into list rows holding a photo, title, view counters and an answers
 * button. getItemView inflates a row only when none is recycled and keeps its child views in a
 * MyAdViewHolder on the view's tag. It then sets every part on each bind, so no state from the
 * row's previous ad remains. Photos go through the shared image loader with the options built in
 * the constructor. Counters appear only for the Active and Archive list types, and tapping the
 * answers button opens a conversation or the message list through the given fragment.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.activities.myadslists.MyAdMessagesActivity;
import pl.velvolin.activities.myadslists.MyConversationActivity;
import pl.velvolin.data.MyAccountAd;
import pl.velvolin.data.net.responses.MyAdsListResponse;
import pl.velvolin.helpers.ImageLoaderInitializer;

public class MyAdAdapter extends BaseLoadableListAdapter<MyAccountAd> implements View.OnClickListener {
	/**
	 * Fades each loaded bitmap in over 250 ms.
	 */
	private FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250, true, false, false);

	protected ImageLoader imageLoader;
	protected DisplayImageOptions bigImageOptions;
	protected MyAdsListResponse.Type type;
	protected Fragment fragment;

	public MyAdAdapter(Context context, ArrayList<MyAccountAd> items, MyAdsListResponse.Type type, Fragment fragment) {
		super(context, items);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The loader is initialised before getInstance, so the shared instance is ready when the
		// first row is bound.
		ImageLoaderInitializer.initImageLoaderIfNotInited(context);
		// These options clear the view before loading, wait 100 ms before starting and cache the
		// image both in memory and on disc.
		bigImageOptions = new DisplayImageOptions.Builder().displayer(displayer).resetViewBeforeLoading(true).delayBeforeLoading(100).cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader = ImageLoader.getInstance();
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public View getItemView(final int position, View v, ViewGroup parent) {
		final MyAdAdapter.MyAdViewHolder holder;
		final MyAccountAd ad = getItem(position);
		if (v == null) {
			v = mInflater.inflate(R.layout.listitem_my_account_ad2, parent, false);
			holder = createGalleryViewHolderFromView(v);
			v.setTag(holder);
		} else {
			holder = (MyAdViewHolder) v.getTag();
		}
		// An empty photoUri cancels any load still queued for this recycled view, so an earlier
		// ad's photo cannot land on it, and then shows the no-photo placeholder.
		if ("".equals(ad.photoUri)) {
			imageLoader.cancelDisplayTask(holder.photo);
			holder.photo.setVisibility(View.GONE);
			holder.nophoto.setVisibility(View.VISIBLE);
		} else {
			holder.photo.setVisibility(View.VISIBLE);
			holder.nophoto.setVisibility(View.GONE);
			holder.photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(ad.photoUri, holder.photo, bigImageOptions);
		}

		// Counters show only for Active and Archive lists, and each one below hides itself when
		// its value is below 1.
		if (type == MyAdsListResponse.Type.Active || type == MyAdsListResponse.Type.Archive) {
			holder.countsContainer.setVisibility(View.VISIBLE);
			hideOrBindCountToView(ad.phoneViews, holder.phonesCount, R.string.my_ad_phone_no);
			hideOrBindCountToView(ad.views, holder.viewsCount, R.string.my_ad_views);
			hideOrBindCountToView(ad.skypeViews, holder.skypeCount, R.string.my_ad_skype);
			hideOrBindCountToView(ad.communicatorViews, holder.communicatorCount, R.string.my_ad_communicator);
		} else {
			holder.countsContainer.setVisibility(View.GONE);
		}

		String title = ad.title;
		if (!TextUtils.isEmpty(ad.title)) {
			// The decoded text goes only to the view, so the model keeps the original title for
			// later binds.
			title = Html.fromHtml(ad.title).toString();
		}
		holder.title.setText(title);
		if (ad.totalAnswers > 0) {
			holder.answersContainer.setVisibility(View.VISIBLE);
			holder.answersCount.setText(String.valueOf(ad.totalAnswers));
			// A new listener is set on every bind so it captures the ad at the current position,
			// not the one the recycled view showed before.
			holder.answersContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Exactly one answer opens that conversation directly, and two or more open
					// the ad's message list; both are started for a result from the fragment.
					if (isSingleAnswer()) {
						MyConversationActivity.startActivityForResultAdId(fragment, ad.id);
					} else {
						MyAdMessagesActivity.startActivityForResult(fragment, ad.id);
					}
				}

				private boolean isSingleAnswer() {
					return ad.totalAnswers == 1;
				}
			});
			// The caption's plural form follows totalAnswers.
			String answersCaptionString = context.getResources().getQuantityString(R.plurals.numberOfAnswers, ad.totalAnswers);
			holder.answersCaption.setText(answersCaptionString);
			// Background and colors are set in both branches because a recycled row may still
			// carry the unread styling.
			if (ad.unreadedAnswers > 0) {
				holder.unreadAnswersCount.setVisibility(View.VISIBLE);
				holder.unreadAnswersCount.setText(String.valueOf(ad.unreadedAnswers));
				holder.answersContainer.setBackgroundResource(R.drawable.blue_button_bg);
				holder.answersCount.setTextColor(Color.WHITE);
				holder.answersCaption.setTextColor(Color.WHITE);
			} else {
				holder.unreadAnswersCount.setVisibility(View.GONE);
				holder.answersContainer.setBackgroundResource(R.drawable.gray_button_bg);
				holder.answersCount.setTextColor(Color.BLACK);
				holder.answersCaption.setTextColor(Color.BLACK);
			}
		} else {
			// The unread badge is hidden as well so a recycled row does not keep an old count.
			holder.answersContainer.setVisibility(View.GONE);
			holder.unreadAnswersCount.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Hides the view for counters of 0 or less; otherwise it writes the label text, a space and
	 * the number, so a views count of 12 gives the views label followed by " 12".
	 */
	private void hideOrBindCountToView(final int counter, final TextView view, int preStringResource) {
		if (counter < 1) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(view.getResources().getString(preStringResource) + " " + String.valueOf(counter));
		}
	}

	private MyAdViewHolder createGalleryViewHolderFromView(View view) {
		MyAdViewHolder holder = new MyAdViewHolder();
		holder.photo = (ImageView) view.findViewById(R.id.photo);
		holder.title = ((TextView) view.findViewById(R.id.title));
		holder.answersContainer = view.findViewById(R.id.answers_container);
		holder.answersCaption = (TextView) view.findViewById(R.id.answers_caption);
		holder.answersCount = (TextView) view.findViewById(R.id.answers_value);
		holder.nophoto = (TextView) view.findViewById(R.id.nophoto);
		holder.highlighted = (ImageView) view.findViewById(R.id.highlighted);
		holder.countsContainer = (ViewGroup) view.findViewById(R.id.counts_container);
		holder.unreadAnswersCount = (TextView) view.findViewById(R.id.messages_counter);
		// The four counter views are looked up inside countsContainer, so that container must hold
		// them.
		holder.viewsCount = (TextView) holder.countsContainer.findViewById(R.id.views_count);
		holder.phonesCount = (TextView) holder.countsContainer.findViewById(R.id.phones_count);
		holder.skypeCount = (TextView) holder.countsContainer.findViewById(R.id.skype_count);
		holder.communicatorCount = (TextView) holder.countsContainer.findViewById(R.id.communicator_count);
		return holder;
	}


	public class MyAdViewHolder {
		public ViewGroup countsContainer;
		public ImageView photo;
		public TextView title;
		public TextView nophoto;
		public ImageView highlighted;
		public TextView skypeCount;
		public TextView phonesCount;
		public TextView communicatorCount;
		public TextView viewsCount;
		public View answersContainer;
		public TextView answersCaption;
		public TextView answersCount;
		public TextView unreadAnswersCount;
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public ArrayList<MyAccountAd> getItems() {
		return items;
	}
}
