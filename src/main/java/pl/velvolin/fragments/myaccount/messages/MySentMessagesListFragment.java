package pl.velvolin.fragments.myaccount.messages;

import pl.velvolin.R;
import pl.velvolin.logic.loaders.myolx.messages.MyMessagesLoader;
import pl.velvolin.logic.loaders.myolx.messages.PagedMessagesLoader;

/**
 * Sent messages use the same filter spinner. Their loader passes true where the inbox loader
 * passes false.
 */
public class MySentMessagesListFragment extends FilteredMessagesListFragment {

	public static MySentMessagesListFragment newInstance() {
		MySentMessagesListFragment fragment = new MySentMessagesListFragment();
		return fragment;
	}

	@Override
	protected PagedMessagesLoader getMessagesLoader(int pageNo) {
		return new MyMessagesLoader(getActivity(), pageNo, true, showMarked, showUnread);
	}

	@Override protected String getTitle() {
		return getString(R.string.myolx_outbox);
	}
}
