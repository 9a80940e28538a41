package pl.velvolin.fragments.myaccount.messages;

import pl.velvolin.logic.loaders.myolx.messages.MyArchivedMessagesLoader;
import pl.velvolin.logic.loaders.myolx.messages.PagedMessagesLoader;

/**
 * The archived list has no filter spinner. Its loader depends only on the page number.
 */
public class MyArchivedMessagesListFragment extends MyMessagesListFragment {
	public static final String TAG_FRAGMENT = MyArchivedMessagesListFragment.class.getSimpleName();

	public static MyArchivedMessagesListFragment newInstance() {
		MyArchivedMessagesListFragment fragment = new MyArchivedMessagesListFragment();
		return fragment;
	}


	@Override
	protected PagedMessagesLoader getMessagesLoader(int pageNo) {
		return new MyArchivedMessagesLoader(getActivity(), pageNo);
	}
}
