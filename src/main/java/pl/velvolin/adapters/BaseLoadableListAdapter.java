/*
 * Base for paged lists whose item rows come from subclasses and whose one extra last row shows the
 * footer state held in LoadableListAdapter. Counts, view types and enabled flags all split on
 * items.size(): positions below it are items, and the position equal to it is the footer. The
 * footer view is built in code rather than inflated.
 */
package pl.velvolin.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.velvolin.R;

/**
 * Rows come from getItemView for the items; one more row at the end shows the footer. onClick
 * handles the footer's retry button; subclasses that listen to their own row views call
 * super.onClick first.
 */
public abstract class BaseLoadableListAdapter<T> extends LoadableListAdapter<T> implements View.OnClickListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    protected Context context;
    protected ArrayList<T> items;
    protected LayoutInflater mInflater;

    public BaseLoadableListAdapter(Context context, ArrayList<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // With 3 items and a Loading footer this returns 4; with None it returns 3, so the footer
        // row exists only while a footer type is set.
        return items.size() + (footerType == LoadingFooterType.None ? 0 : 1);
    }

    @Override
    public T getItem(int position) {
        // Valid only for item positions; the footer position lies past the end of items.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle item views and footer views separately, so getItemView is
        // never handed a footer as convertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public boolean isEnabled(int position) {
        // The footer row is not clickable as a list item; its retry button takes the clicks
        // instead.
        return position < items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position < items.size()) {
            return getItemView(position, convertView, parent);
        }
        // convertView is ignored here, and a new footer is built on each call.
        return getFooterView();
    }

    private View getFooterView() {
        LinearLayout footer = new LinearLayout(context);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footer.setGravity(Gravity.CENTER);
        // 8dp converted to pixels; at density 2.0 this is 16px.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        // None never reaches this point, because getCount adds no footer row for it, so the else
        // branch covers ConnectionProblem.
        if (footerType == LoadingFooterType.Loading) {
            ProgressBar progress = new ProgressBar(context);
            footer.addView(progress);
        } else {
            footer.setOrientation(LinearLayout.VERTICAL);
            TextView message = new TextView(context);
            message.setText(R.string.connection_error);
            footer.addView(message);
            Button retry = new Button(context);
            // The id lets onClick tell the retry button apart from subclass row views that share
            // this listener.
            retry.setId(R.id.loadableListRetry);
            retry.setText(R.string.retry);
            retry.setOnClickListener(this);
            footer.addView(retry);
        }
        return footer;
    }

    @Override
    public void onClick(View v) {
        // Without a retry listener, the button does nothing.
        if (v.getId() == R.id.loadableListRetry && retryListener != null) {
            retryListener.onRetry();
        }
    }
}
