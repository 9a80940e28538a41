package pl.velvolin.fragments.myaccount.messages;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.AccountAnswerTrackPage;

/**
 * Adds a filter spinner (all, starred, unread) to the message list. Subclasses read showMarked and
 * showUnread when they build a loader, so a change takes effect on the next load.
 */
public abstract class FilteredMessagesListFragment extends MyMessagesListFragment {
	protected boolean showUnread = false;
	protected boolean showMarked = false;
	protected int listPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance keeps its filter and skips tracking, so recreating the fragment does
		// not count the page view again.
		if (savedInstanceState != null) {
			showUnread = savedInstanceState.getBoolean("showUnread");
			showMarked = savedInstanceState.getBoolean("showMarked");
			listPosition = savedInstanceState.getInt("listPosition");
		} else {
			Trackers.track(AccountAnswerTrackPage.class, getActivity());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ActionBar bar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		bar.setTitle(null);


		String allAnswers = getString(R.string.my_conversations_all_answers);
		String markedStar = getString(R.string.my_conversations_only_marked_with_star);
		String onlyNotRead = getString(R.string.my_conversations_only_not_read);

		// For the BG language version the spinner is hidden and the title is fixed to "all
		// answers". Both filter flags then stay false.
		if (Config.LANGUAGE_VERSION != LanguageVersionType.BG) {
			final String[] actions = new String[]{
					allAnswers,
					markedStar,
					onlyNotRead
			};

			final ArrayAdapter<String> adapter = new MySpinnerAdapter(getActivity(),
					android.R.layout.simple_spinner_dropdown_item, Arrays.asList(actions));
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			AdapterView.OnItemSelectedListener navigationListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> parent, final View view,
										   final int itemPosition, final long id) {
					int position = itemPosition;
					// Validates changes selection
					if (listPosition != position) {
						// These indices must follow the order of the actions array: 0 is all, 1 is
						// starred, 2 is unread.
						if (position == 0) {
							showUnread = false;
							showMarked = false;
						} else if (position == 1) {
							showUnread = false;
							showMarked = true;
						} else if (position == 2) {
							showUnread = true;
							showMarked = false;
						}
						// The flags must be set before this call, because the reload builds its
						// loader from showMarked and showUnread.
						refreshListWithFilterChange();

						listPosition = position;
					}
				}

				@Override
				public void onNothingSelected(final AdapterView<?> parent) {

				}
			};

			Spinner spinner = (Spinner) getActivity().findViewById(R.id.spinner_toolbar);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(navigationListener);
		} else {
			getActivity().findViewById(R.id.spinner_toolbar).setVisibility(View.GONE);
			bar.setTitle(getString(R.string.my_conversations_all_answers));
		}
	}

	/**
	 * Hook for subclasses that must reset their own state when the filter changes.
	 */
	protected void refreshListWithFilterChange() {
		refreshList();
	}

	protected abstract String getTitle();

	protected class MySpinnerAdapter extends ArrayAdapter<String> {

		protected LayoutInflater inflater;

		public MySpinnerAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. The row shows the
			// fragment title above the selected filter label.
			View view = inflater.inflate(R.layout.spinner_navigation, parent, false);
			TextView titleTextView = (TextView) view.findViewById(R.id.text1);
			TextView subtitleTextView = (TextView) view.findViewById(R.id.text2);

			titleTextView.setText(getTitle());
			String text = getItem(position);
			subtitleTextView.setText(text);
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) super.getDropDownView(position, convertView, parent);
			return view;
		}

	}

	/**
	 * These keys must match the ones read back in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showUnread", showUnread);
		outState.putBoolean("showMarked", showMarked);
		outState.putInt("listPosition", listPosition);
	}
}
