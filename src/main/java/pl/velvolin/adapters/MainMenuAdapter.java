/*
 * Builds the side menu as a fixed list of items and draws each with one of three layouts picked by
 * the item's class. The constructor fills the list once. getItemViewType maps each class to one of
 * four view types, and getView binds the caption, icon, bold state for selectedPos and the
 * counters. The account row reads the static noOfUnreadMessages and the stored username, and the
 * favorites row adds up the observed searches and ads counts, both fresh at each bind.
 * setSelectedPosition moves the bold row and redraws the list.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.ObservedAdsManager;
import pl.velvolin.data.ObservedSearchesManager;
import pl.velvolin.data.UserNameManager;

public class MainMenuAdapter extends BaseAdapter {
    /**
     * Shared by every instance and read only in getView, so a new value appears when the account
     * row is next drawn; zero or less hides the badge.
     */
    public static int noOfUnreadMessages = 0;

    /**
     * Holds a caption string resource and an optional drawable; imageResource stays null with the
     * one-argument constructor, and getView then leaves the icon untouched.
     */
    public static class LeftMenuItem {
        Integer imageResource;

        int captionTextRes;

        public LeftMenuItem(int captionTextRes) {
            this.captionTextRes = captionTextRes;
        }

        public LeftMenuItem(int captionTextRes, int imageResource) {
            this.captionTextRes = captionTextRes;
            this.imageResource = imageResource;
        }
    }

    public static class LeftMenuItemPostAd extends LeftMenuItem {
        public LeftMenuItemPostAd(int captionTextRes, int imageResource) {
            super(captionTextRes, imageResource);
        }
    }

    public static class LeftMenuItemFavorites extends LeftMenuItem {
        public LeftMenuItemFavorites(int captionTextRes, int imageResource) {
            super(captionTextRes, imageResource);
        }
    }

    public static class LeftMenuItemSecondary extends LeftMenuItem {
        public LeftMenuItemSecondary(int captionTextRes) {
            super(captionTextRes);
        }
    }

    public static class LeftMenuItemMyAccount extends LeftMenuItem {
        public LeftMenuItemMyAccount(int captionTextRes) {
            super(captionTextRes);
        }

        public LeftMenuItemMyAccount(int captionTextRes, int imageResource) {
            super(captionTextRes, imageResource);
        }
    }

    /**
     * The four values match getViewTypeCount, which must cover every type getItemViewType returns.
     */
    private final int LIST_TYPE_NORMAL = 0;
    private final int LIST_TYPE_SECONDARY = 1;
    private final int LIST_TYPE_MY_OLX = 2;
    private final int LIST_TYPE_FAVORITES = 3;
    private List<LeftMenuItem> items;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is bold until setSelectedPosition is called.
     */
    protected int selectedPos = -1;

    public MainMenuAdapter(Context context) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        items.add(new LeftMenuItem(R.string.menu_home, R.drawable.menu_home));
        items.add(new LeftMenuItem(R.string.menu_browse_ads, R.drawable.menu_search));
        items.add(new LeftMenuItemPostAd(R.string.menu_post_new_ad, R.drawable.menu_post));
        items.add(new LeftMenuItemFavorites(R.string.menu_favourites, R.drawable.menu_faves));
        items.add(new LeftMenuItemMyAccount(R.string.menu_my_olx, R.drawable.menu_myolx));

        // With the BG language version the help, contact and rules entries are left out, giving
        // six items instead of nine; about-app is always last and the first five always sit at
        // positions 0 to 4.
        if (!Config.LANGUAGE_VERSION.equals(LanguageVersionType.BG)) {
            items.add(new LeftMenuItemSecondary(R.string.menu_help));
            items.add(new LeftMenuItemSecondary(R.string.menu_contact));
            items.add(new LeftMenuItemSecondary(R.string.menu_rules));
        }
        items.add(new LeftMenuItemSecondary(R.string.menu_about_app));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type = LIST_TYPE_NORMAL;
        LeftMenuItem item = items.get(position);
        // LeftMenuItemPostAd has no branch of its own, so it and plain items both get the normal
        // type and share the normal layout.
        if (item instanceof LeftMenuItemSecondary)
            type = LIST_TYPE_SECONDARY;
        else if (item instanceof LeftMenuItemMyAccount)
            type = LIST_TYPE_MY_OLX;
        else if (item instanceof LeftMenuItemFavorites)
            type = LIST_TYPE_FAVORITES;
        return type;
    }

    @Override
    public LeftMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public void setSelectedPosition(int newSelectedPos) {
        this.selectedPos = newSelectedPos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        // Normal and favorites rows share one layout and are the only kinds that reuse
        // convertView.
        if (type == LIST_TYPE_NORMAL || type == LIST_TYPE_FAVORITES) {
            if (convertView == null) {
                int layout = R.layout.listitem_main_menu;
                convertView = inflater.inflate(layout, parent, false);
            }
            LeftMenuItem menuItem = getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            if (image != null && menuItem.imageResource != null) {
                image.setImageResource(menuItem.imageResource);
            }
            if (text != null) {
                text.setText(menuItem.captionTextRes);
                text.setTypeface(null, position == selectedPos ? Typeface.BOLD : Typeface.NORMAL);
                // Color is set in both branches because a recycled normal view may come from the
                // post-ad row with its own color.
                if (menuItem instanceof LeftMenuItemPostAd) {
                    text.setTextColor(convertView.getResources().getColor(R.color.post_ad_menu_text_color));
                } else {
                    text.setTextColor(Color.BLACK);
                }
            }
            // The counter sits in the shared layout, so it must be hidden on normal rows and is
            // shown only for favorites.
            TextView favoritesCounter = (TextView) convertView.findViewById(R.id.favorites_counter);
            if (type == LIST_TYPE_FAVORITES) {
                favoritesCounter.setVisibility(View.VISIBLE);
                // Both managers are initialised with the view's context before their counts are
                // read on each bind. Example: 2 observed searches and 3 observed ads show "5",
                // while a total of 0 shows empty text.
                ObservedSearchesManager.init(favoritesCounter.getContext());
                ObservedAdsManager.init(favoritesCounter.getContext());
                int observedSearchesCount = ObservedSearchesManager.getCount();
                int observedAdsCount = ObservedAdsManager.getCount();
                observedSearchesCount += observedAdsCount;
                favoritesCounter.setText(observedSearchesCount > 0 ? String.valueOf(observedSearchesCount) : "");
            } else {
                favoritesCounter.setVisibility(View.GONE);
            }
        } else if (type == LIST_TYPE_MY_OLX) {
            // This branch and the secondary one inflate a new view on every call rather than
            // reusing convertView.
            convertView = inflater.inflate(R.layout.listitem_main_menu_my_olx, parent, false);
            LeftMenuItemMyAccount menuItem = (LeftMenuItemMyAccount) getItem(position);
            TextView messagesCounter = (TextView) convertView.findViewById(R.id.messages_counter);
            if (noOfUnreadMessages > 0) {
                messagesCounter.setVisibility(View.VISIBLE);
                messagesCounter.setText(String.valueOf(noOfUnreadMessages));
            } else {
                messagesCounter.setVisibility(View.GONE);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            TextView username = (TextView) convertView.findViewById(R.id.login_username);
            text.setText(menuItem.captionTextRes);
            text.setTypeface(null, position == selectedPos ? Typeface.BOLD : Typeface.NORMAL);

            // A null username hides the line; an empty string still leaves it visible with no
            // text.
            String usernameStr = UserNameManager.getUsername();
            if ( usernameStr != null ) {
                username.setVisibility(View.VISIBLE);
                username.setText(usernameStr);
            } else {
                username.setVisibility(View.GONE);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            if (image != null && menuItem.imageResource != null) {
                image.setImageResource(menuItem.imageResource);
            }

        } else {
            convertView = inflater.inflate(R.layout.listitem_menu_secondary, parent, false);
            LeftMenuItemSecondary menuItem = (LeftMenuItemSecondary) getItem(position);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setTypeface(null, position == selectedPos ? Typeface.BOLD : Typeface.NORMAL);
            text.setText(menuItem.captionTextRes);
        }

        return convertView;
    }
}
