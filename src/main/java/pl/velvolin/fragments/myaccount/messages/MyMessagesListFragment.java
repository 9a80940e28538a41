package pl.velvolin.fragments.myaccount.messages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import pl.velvolin.R;
import pl.velvolin.activities.myadslists.MyConversationActivity;
import pl.velvolin.adapters.LoadableListAdapter;
import pl.velvolin.adapters.MyMessagesAdapter;
import pl.velvolin.data.MyMessage;
import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.fragments.lists.ListLoadDataFragment;
import pl.velvolin.logic.loaders.myolx.messages.PagedMessagesLoader;
import pl.velvolin.logic.tasks.TaskResponse;

/**
 * Paged message list. Loader id 0 always fetches the first page and id 1 fetches each following
 * page.
 */
public abstract class MyMessagesListFragment extends ListLoadDataFragment<MyMessage> {
	public static final String TAG_FRAGMENT = MyMessagesListFragment.class.getSimpleName();
	protected Integer totalAds;
	/**
	 * Holds the number of the last page requested. It is incremented before each next-page
	 * request, so the first request asks for page 2.
	 */
	protected int nextPageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			nextPageNo = savedInstanceState.getInt("pageNo");
		}
	}

	@Override
	public LoadableListAdapter createAdapter(ArrayList data) {
		return new MyMessagesAdapter(getActivity(), data);
	}

	public MyMessagesAdapter getAdapter() {
		return (MyMessagesAdapter) adapter;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Positions past the loaded data, such as a footer row, are ignored.
		if (position < data.size()) {
			MyMessage message = data.get(position);
			MyConversationActivity.startActivityForResult(this, message.id);
		}
	}

	LoaderManager.LoaderCallbacks<TaskResponse<MyMessagesResponse>> callbacks = new LoaderManager.LoaderCallbacks<TaskResponse<MyMessagesResponse>>() {
		@Override
		public Loader<TaskResponse<MyMessagesResponse>> onCreateLoader(final int id, final Bundle args) {
			PagedMessagesLoader messagesLoader;
			// With no pageNo argument the request falls back to page 1, which is what
			// initLoader(0, null, ...) relies on.
			if (args != null && args.containsKey("pageNo")) {
				int pageNo = args.getInt("pageNo");

				messagesLoader = getMessagesLoader(pageNo);
			} else {
				messagesLoader = getMessagesLoader(1);
			}
			return messagesLoader;
		}

		@Override
		public void onLoadFinished(final Loader<TaskResponse<MyMessagesResponse>> loader, final TaskResponse<MyMessagesResponse> data) {
			Log.d(TAG_FRAGMENT, "onLoadFinished");
			// Any loader that is not a PagedMessagesLoader is treated as delivering the first
			// page.
			boolean isInitial = true;
			if (loader instanceof PagedMessagesLoader) {
				isInitial = ((PagedMessagesLoader) loader).isFirstPage();
			}
			MyMessagesListFragment.this.onDataLoaded(data, isInitial);
			// The loader is destroyed once its result is delivered. A later initLoader with the
			// same id then builds a new loader with new arguments instead of returning the cached
			// result.
			if (isInitial) {
				getLoaderManager().destroyLoader(0);
			} else {
				getLoaderManager().destroyLoader(1);
			}
		}

		@Override
		public void onLoaderReset(final Loader<TaskResponse<MyMessagesResponse>> loader) {

		}
	};

	@Override
	public void loadData() {
		getLoaderManager().initLoader(0, null, callbacks);
	}

	public void onDataLoaded(TaskResponse<MyMessagesResponse> data, boolean initial) {
		if (data.data != null) {
			int adsCount = (int) data.data.totalItems;
			totalAds = adsCount;

			// An empty page sets the total to the number of rows already shown, so the list stops
			// expecting more. For example, totalItems 50 with 40 rows shown gives a total of 40.
			if (data.data.messages == null || data.data.messages.size() == 0) {
				adsCount = this.data.size();
			}
			dataLoaded(data.data.messages, data.error, "", adsCount, initial);

			if (this.data.size() == 0) {
				adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.None);
			} else if (totalRows > this.data.size()) {
				adapter.setLoadingFooterType(LoadableListAdapter.LoadingFooterType.Loading);
			}

			adapter.notifyDataSetChanged();

		} else {
			dataLoadedWithError(null, data.error, initial);
		}
	}

	@Override
	public void startNextPageLoad(String nextPageUrlOrId) {
		isLoading = true;
		Bundle args = new Bundle();
		// For example, nextPageNo 1 becomes 2 and page 2 is requested.
		nextPageNo++;
		args.putInt("pageNo", nextPageNo);
		getLoaderManager().initLoader(1, args, callbacks);
	}

	protected abstract PagedMessagesLoader getMessagesLoader(int pageNo);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("pageNo", nextPageNo);
	}

	@Override
	public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversations_list_empty, container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If "refresh" is set it wins and the whole list is reloaded. Otherwise "set_was_read"
		// updates matching rows in place. The star is applied only on the in-place path, and only
		// when the extra is present.
		if (requestCode == MyConversationActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

			boolean refresh = data.getBooleanExtra("refresh", false);
			boolean wasRead = data.getBooleanExtra("set_was_read", false);
			Boolean isMarkedStar = null;
			if (data.hasExtra("is_marked_star")) {
				isMarkedStar = data.getBooleanExtra("is_marked_star", false);
			}
			if (refresh) {
				String adId = data.getStringExtra("conversationId");
				int readCount = 0;
				// There is no break, so every row with this conversation id is reset and reported.
				for (MyMessage ad : this.data) {
					if (ad.id.equals(adId)) {
						readCount = ad.unreadedCount;
						ad.unreadedCount = 0;
						messageRead(ad, readCount);
					}
				}
				this.refreshList();
			} else if (wasRead) {
				String adId = data.getStringExtra("conversationId");
				int readCount = 0;
				for (MyMessage ad : this.data) {
					if (ad.id.equals(adId)) {
						if (isMarkedStar != null) {
							ad.hasStar = isMarkedStar;
						}
						readCount = ad.unreadedCount;
						ad.unreadedCount = 0;
						messageRead(ad, readCount);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Hook with no default behaviour. Receives how many unread messages a row had before it was
	 * reset.
	 */
	protected void messageRead(MyMessage ad, int noOfReadedMessages) {
	}

	/**
	 * Paging and data are reset before reloading, so page 1 replaces the list instead of being
	 * appended. The footer stays off until the load finishes.
	 */
	protected void refreshList() {
		isLoading = false;
		initialDataLoaded = false;
		nextPageNo = 1;
		data.clear();

		getAdapter().notifyDataSetChanged();
		getAdapter().setLoadingFooterType(LoadableListAdapter.LoadingFooterType.None);
		showProgressLoader();
		loadInitialData(true);
	}

}
