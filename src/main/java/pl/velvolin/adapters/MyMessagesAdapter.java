/*
 * Binds message threads into list rows showing the ad title, last post date, recipients, text,
 * attachment and star icons, and an unread count. getItemView inflates a row only when none is
 * recycled and keeps the child views in a MyMessageViewHolder on the view's tag. It sets every
 * field on each bind, so a recycled row shows nothing of its previous thread. Rows with unread
 * messages get a badge and the background color read once in the constructor.
 */
package pl.velvolin.adapters;

import android.content.Context;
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
import pl.velvolin.data.MyMessage;

public class MyMessagesAdapter extends BaseLoadableListAdapter<MyMessage> implements View.OnClickListener {

	public class MyMessageViewHolder {
		public TextView postDate;
		public TextView adTitle;
		public TextView receivers;
		public TextView message;
		public ImageView importantStar;
		public ImageView attachment;
		public TextView unreaded;
	}
	
	private FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250, true, false, false);

	protected ImageLoader imageLoader;
	protected DisplayImageOptions bigImageOptions;
	protected int unreadMessagessColor;
	
	public MyMessagesAdapter(Context context, ArrayList<MyMessage> items) {
		super(context, items);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		// Read once here so each bind can apply the color without another resource lookup.
		unreadMessagessColor = context.getResources().getColor(R.color.unread_messages_background_color);		
	}
	@Override
	public View getItemView(final int position, View v, ViewGroup parent) {
		final MyMessagesAdapter.MyMessageViewHolder holder;
		final MyMessage message = getItem(position);
		if (v == null) {
			v = mInflater.inflate(R.layout.listitem_my_message, parent, false);
			holder = createGalleryViewHolderFromView(v);
			v.setTag(holder);
		} else {
			holder = (MyMessageViewHolder) v.getTag();
		}

		holder.adTitle.setText(message.adTitle);
		holder.postDate.setText(message.lastPostDateLabel);
		StringBuilder receivers = new StringBuilder(message.recivers);
		// The topic count is added only above one, so recipients "X" with 3 topics show "X (3)"
		// while a single topic shows just "X".
		if (message.topicsCount > 1) {
			receivers.append(" (" + message.topicsCount + ")");
		}
		holder.message.setText(message.text);
		holder.receivers.setText(receivers.toString());

		if (message.hasAttachments) {
			holder.attachment.setVisibility(View.VISIBLE);
		} else {
			holder.attachment.setVisibility(View.GONE);
		}

		if (message.hasStar) {
			holder.importantStar.setVisibility(View.VISIBLE);
		} else {
			holder.importantStar.setVisibility(View.GONE);
		}

		// A count below 1 hides the badge and sets the background to 0, a fully transparent color,
		// clearing any tint left by a recycled unread row.
		if(message.unreadedCount < 1) {
			holder.unreaded.setVisibility(View.GONE);
			v.setBackgroundColor(0);
			
		} else {
			holder.unreaded.setVisibility(View.VISIBLE);
			holder.unreaded.setText(String.valueOf(message.unreadedCount));
			v.setBackgroundColor(unreadMessagessColor);
		}

		return v;
	}

	private MyMessageViewHolder createGalleryViewHolderFromView(View view) {
		MyMessageViewHolder holder = new MyMessageViewHolder();
		holder.receivers = ((TextView) view.findViewById(R.id.recievers));
		holder.postDate = ((TextView) view.findViewById(R.id.postDate));
		holder.adTitle = (TextView) view.findViewById(R.id.adTitle);
		holder.message = (TextView) view.findViewById(R.id.message);
		holder.importantStar = (ImageView) view.findViewById(R.id.importantStar);
		holder.attachment = (ImageView) view.findViewById(R.id.attachment);
		holder.unreaded = (TextView) view.findViewById(R.id.unreaded);
		return holder;
	}

	
}
