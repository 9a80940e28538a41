/*
 * Renders saved searches as list rows and turns taps on a row's buttons into service calls or
 * navigation. getItemView builds or reuses a row and fills in the new-ads badge, the found label,
 * the parameter lines and the notify button. Each clickable view carries its row position as a
 * tag, and onClick parses that tag back to find the item. Unobserving and toggling notifications
 * go through ObserveSearchService, while the new-ads button opens either the user's ads screen or
 * the browse screen. updateAlarmState and remove change the first item with a matching id and then
 * refresh the list.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import pl.velvolin.R;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.config.Config;
import pl.velvolin.data.ObservedSearch;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.helpers.Helpers;
import pl.velvolin.holders.ObservedSearchHolder;
import pl.velvolin.logic.Search;
import pl.velvolin.services.ObserveSearchService;

public class ObservedSearchesAdapter extends BaseLoadableListAdapter<ObservedSearch> implements View.OnClickListener {

    /**
     * onClick uses this fragment's host activity as the context for starting the service,
     * restoring search fields and finding the navigation drawer.
     */
    protected Fragment fragment;

    public ObservedSearchesAdapter(Context context, ArrayList<ObservedSearch> items, Fragment fragment) {
        super(context, items);
        this.fragment = fragment;
        // mInflater is not declared in this class; it is inherited and is replaced here with an
        // inflater taken from the given context.
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Looks up every child view once, so a reused row reads them from its tag instead of searching
     * the view tree again.
     */
    protected ObservedSearchHolder createHolder(View v) {
        ObservedSearchHolder holder = new ObservedSearchHolder();
        holder.btnNewAds = (LinearLayout) v.findViewById(R.id.btnNewAds);
        holder.btnNotify = v.findViewById(R.id.btnNotify);
        holder.btnNotifyContainer = v.findViewById(R.id.btnNotifyContainer);
        holder.btnNotifyImg = (ImageView) v.findViewById(R.id.btnNotifyImg);
        holder.btnObs = v.findViewById(R.id.btnObs);
        holder.newAdsCount = (TextView) v.findViewById(R.id.newAdsCount);
        holder.foundAdsLabel = (TextView) v.findViewById(R.id.foundAdsLabel);
        holder.notifyLabel = (TextView) v.findViewById(R.id.notifyLabel);
        holder.paramsContainer = (LinearLayout) v.findViewById(R.id.paramsContainer);
        return holder;
    }

    @Override
    public View getItemView(int position, View v, ViewGroup parent) {
        ObservedSearchHolder holder;

        // A new row gets its holder stored as the tag, and a recycled row reads that holder back,
        // so the tag must always be an ObservedSearchHolder.
        if (v == null) {
            v = mInflater.inflate(R.layout.listitem_obs_search, parent, false);
            holder = createHolder(v);
            v.setTag(holder);
        } else {
            holder = (ObservedSearchHolder) v.getTag();
        }

        ObservedSearch observedSearch = items.get(position);

        holder.btnNotifyContainer.setVisibility(Config.isLogged?View.VISIBLE:View.GONE);

        // onClick reads this tag with Integer.parseInt(tag.toString()), so every clickable view
        // must be tagged with its position before it can be clicked.
        holder.btnObs.setTag(position);
        holder.btnObs.setOnClickListener(this);

        // A count of 0 hides the badge; a count of 3 shows the text "3".
        if (items.get(position).found == 0) {
            holder.newAdsCount.setVisibility(View.GONE);
        } else {
            holder.newAdsCount.setVisibility(View.VISIBLE);
            holder.newAdsCount.setText(String.valueOf(items.get(position).found));
        }


        holder.foundAdsLabel.setText(items.get(position).found_all_label);

        // Recycled rows still hold the parameter views from their previous item, so they must be
        // cleared or lines would pile up.
        holder.paramsContainer.removeAllViews();

        // The first pass adds labels in upperLabels order, but only those present in labels. The
        // second pass adds the remaining labels in map order, so each label appears once. For
        // example, upperLabels [A, B] with labels {B, C} gives B then C.
        for (String label : observedSearch.upperLabels) {
            if (observedSearch.labels.containsKey(label)) {
                View paramLayout = mInflater.inflate(R.layout.obssearch_param, null);
                ((TextView) paramLayout.findViewById(R.id.paramName)).setText(label + ":");
                ((TextView) paramLayout.findViewById(R.id.paramValue)).setText(Html.fromHtml(Helpers.convertSup(observedSearch.labels.get(label))));
                holder.paramsContainer.addView(paramLayout);
            }
        }

        for (Map.Entry<String, String> entry : observedSearch.labels.entrySet()) {
            if (!observedSearch.upperLabels.contains(entry.getKey())) {
                View paramLayout = mInflater.inflate(R.layout.obssearch_param, null);
                ((TextView) paramLayout.findViewById(R.id.paramName)).setText(entry.getKey() + ":");
                ((TextView) paramLayout.findViewById(R.id.paramValue)).setText(Html.fromHtml(Helpers.convertSup(entry.getValue())));
                holder.paramsContainer.addView(paramLayout);
            }
        }

        holder.btnNewAds.setTag(position);
        holder.btnNewAds.setOnClickListener(this);

        // The notify button appears only when alarms are enabled and the user is logged in. With
        // alarm set, the row shows the filled style and the "don't notify" text, and otherwise the
        // outlined style and the "notify" text.
        if (Config.observedSearchesAlarms() && Config.isLogged) {
            holder.btnNotifyContainer.setVisibility(View.VISIBLE);
            holder.btnNotify.setTag(position);
            holder.btnNotify.setOnClickListener(this);
            if (items.get(position).alarm) {
                holder.btnNotify.setBackgroundResource(R.drawable.ad_button);
                holder.notifyLabel.setText(context.getString(R.string.dont_notify));
                holder.btnNotifyImg.setImageResource(R.drawable.envelope_white);
            } else {
                holder.btnNotify.setBackgroundResource(R.drawable.blue_border_button);
                holder.notifyLabel.setText(context.getString(R.string.notify));
                holder.btnNotifyImg.setImageResource(R.drawable.envelope_blue);
            }
        } else {
            holder.btnNotifyContainer.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);

        // The position comes from the tag that getItemView set on the clicked view.
        ObservedSearch observedSearch = getItem(Integer.parseInt(v.getTag().toString()));

        switch (v.getId()) {
            case R.id.btnObs:
                ObserveSearchService.startService(fragment.getActivity(), ObserveSearchService.UNOBSERVE, observedSearch.parameters.searchParams, observedSearch.id);
                break;
            case R.id.btnNotify:
                // Sends the opposite of the current alarm state. The item's alarm flag is not
                // changed here; updateAlarmState is what sets it.
                ObserveSearchService.startService(fragment.getActivity(), observedSearch.alarm ? ObserveSearchService.DONT_NOTIFY : ObserveSearchService.NOTIFY, observedSearch.id);
                break;
            case R.id.btnNewAds:
                // Clears the badge count on the item itself, with no refresh call, so the row
                // shows 0 the next time it is drawn.
                observedSearch.found = 0L;

                String userId;

                // A search that carries a user_id parameter opens that user's ads. Any other
                // search is restored into the search fields and the drawer switches to browsing
                // ads.
                if ((userId = checkIfSearchIsAboutUserAdsAndReturnId(observedSearch)) != null) {
                    showUserAdsActivityFromSearch(userId,observedSearch);
                }
                else {
                    Search.restoreSearchFieldsFromObservedSearch(fragment.getActivity(), observedSearch);

                    NavigationDrawerFragment frag = (NavigationDrawerFragment) fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
                    // Navigation happens only when a navigation drawer fragment is found in the
                    // activity.
                    if (frag != null)
                        frag.selectItemWithoutClearingStack(NavigationDrawerFragment.ITEM_BROWSE_ADS);
                }
                break;
        }
    }

    /**
     * Returns the value of the first "user_id" entry in the search parameters, or null when there
     * is none.
     */
    private String checkIfSearchIsAboutUserAdsAndReturnId(final ObservedSearch observedSearch) {
        for (Map.Entry<String,String> p : observedSearch.parameters.searchParams.entrySet()) {
            if (p.getKey().equals("user_id")) {
                return p.getValue();
            }
        }
        return null;
    }

    private void showUserAdsActivityFromSearch(String userId, ObservedSearch observedSearch) {
        String userName = null;

        // userName ends up as the value of the last label in map order, and stays null when labels
        // are null or empty.
        if (observedSearch.labels != null && observedSearch.labels.size() > 0) {
            for (Map.Entry<String,String> entry : observedSearch.labels.entrySet()) {
                userName = entry.getValue();
            }
        }

        Uri uri = Uri.parse(observedSearch.url);
        // Adds json=1 to the saved URL's query; for example, "…/ads?q=x" becomes
        // "…/ads?q=x&json=1".
        Uri.Builder builder = uri.buildUpon().appendQueryParameter("json", "1");
        String url = builder.build().toString();

        showUserAdsActivity(userId,url,userName);
    }

    private void showUserAdsActivity(String userId, String userAdsUrl, String username) {
        UserAdsActivity.startActivity(fragment.getActivity(), username, userAdsUrl, userId);
    }

    /**
     * Only the first item with a matching id is updated, and the list redraws so the notify button
     * reflects the new state.
     */
    public void updateAlarmState(String id, boolean alarm) {
        for (ObservedSearch s : items) {
            if (s.id.equals(id)) {
                s.alarm = alarm;
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void remove(String id) {
        for (ObservedSearch s : items) {
            if (s.id.equals(id)) {
                // The loop breaks right after removing, because going on with a for-each over an
                // ArrayList that was just changed would throw ConcurrentModificationException.
                items.remove(s);
                notifyDataSetChanged();
                break;
            }
        }
    }

}
