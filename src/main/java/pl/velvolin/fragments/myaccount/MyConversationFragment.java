/*
 * Shows one conversation about an ad and lets the user reply, attach files and change the
 * conversation's status. onCreate reads one of three arguments (conversation id, conversation URL
 * or ad id), and onActivityCreated starts the matching loader chain. With only an ad id, a message
 * list is loaded first and its first message id becomes conversationId before the conversation
 * itself is loaded. Every loader result is stored in the shared response field, which drives the
 * views, the chat adapter, the options menu, the dialogs and the result sent back to the host
 * activity. response, the attached files and the autologin flag survive recreation through
 * onSaveInstanceState.
 */
package pl.velvolin.fragments.myaccount;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

import pl.velvolin.R;
import pl.velvolin.activities.AttachFilesActivity;
import pl.velvolin.activities.SingleAdActivity;
import pl.velvolin.activities.UserAdsActivity;
import pl.velvolin.config.Config;
import pl.velvolin.config.LanguageVersionType;
import pl.velvolin.data.NotificationIdsManager;
import pl.velvolin.data.UploadingFile;
import pl.velvolin.data.net.responses.AnswerSentResponse;
import pl.velvolin.data.net.responses.BaseResponse;
import pl.velvolin.data.net.responses.MyMessagesResponse;
import pl.velvolin.data.net.responses.conversation.AdConversationAnswer;
import pl.velvolin.data.net.responses.conversation.MyConversationResponse;
import pl.velvolin.data.net.responses.conversation.User;
import pl.velvolin.fragments.lists.LoadDataFragment;
import pl.velvolin.gcm.GcmIntentService;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.ToastUtil;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.logic.loaders.MyConversationLoader;
import pl.velvolin.logic.loaders.SendAnswerLoader;
import pl.velvolin.logic.loaders.myolx.conversation.ArchiveAdLoader;
import pl.velvolin.logic.loaders.myolx.conversation.BlockUserLoader;
import pl.velvolin.logic.loaders.myolx.conversation.FavoriteChatLoader;
import pl.velvolin.logic.loaders.myolx.conversation.RestoreChatLoader;
import pl.velvolin.logic.loaders.myolx.messages.MyAdMessagesLoader;
import pl.velvolin.logic.tasks.TaskResponse;
import pl.velvolin.services.UserDetailsSyncIntentService;
import pl.velvolin.tracker.Trackers;
import pl.velvolin.tracker.trackers.pages.AccountAnswerTrackPage;

/**
 * The menu actions, the send loader and the dialogs all dereference response, so they expect a
 * conversation to have loaded first. isLoading and hasLoadingError come from LoadDataFragment and
 * decide what onActivityCreated does after recreation.
 */
public class MyConversationFragment extends LoadDataFragment implements View.OnClickListener, ISimpleDialogListener {

    /**
     * Also used as the log tag in every onLoadFinished.
     */
    public static final String FRAGMENT_TAG_NAME = MyConversationFragment.class.getName();

    /**
     * The value stored under this key is read into conversationId in onCreate.
     */
    private static final String ARG_AD_ID = "conversation_id";
    /**
     * The value stored under this key is read into adId, which selects the lookup path that
     * resolves a conversation id first.
     */
    private static final String ARG_CONVERSATION_AD_ID = "conversation_ad_id";
    /**
     * The value stored under this key is read into conversationUrl, which is used only when no
     * conversationId is known.
     */
    private static final String ARG_CONVERSATION_URL = "conversation_url";
    /**
     * Keys for the saved instance state. riakKey is not saved and is rebuilt from the restored
     * files instead.
     */
    private static final String KEY_RESPONSE = "response";
    private static final String KEY_USER_DATA_FETCHED = "user_data_fetched";
    private static final String KEY_ATTACHED_FILES = "attached_files";

    /**
     * LOADER_BLOCK_USER_ID is also the request code of the block dialog, so
     * onPositiveButtonClicked can recognise that dialog's confirm button. All loader ids in this
     * fragment must stay distinct because they share one LoaderManager.
     */
    private static final int LOADER_BLOCK_USER_ID = 15;
    private static final int LOADER_FAVORITE_ID = 25;
    private static final int LOADER_TO_ARCHIVED_ID = 35;
    private static final int LOADER_TO_RESTORE_FROM_ARCHIVED_ID = 45;
    /**
     * getConversationList loads the conversation under this id. Its callback destroys the id when
     * done, so the next getConversationList call fetches again instead of redelivering the cached
     * result.
     */
    private static final int LOADER_GET_MY_AD_DETAILS = 1;
    /**
     * Id for the lookup that turns adId into a conversationId.
     */
    private static final int LOADER_GET_CONVERSATION = 2;
    public static final int LOADER_SEND = 3;

    /**
     * Latest loaded conversation, or null before the first successful load. The block and favorite
     * callbacks update its status flags in place.
     */
    protected MyConversationResponse response;

    protected ImageLoader imageLoader;

    /**
     * Built once in onCreate and used for the ad thumbnail in the header.
     */
    protected DisplayImageOptions bigImageOptions;

    protected View header;
    protected View footer;
    protected View footerNotActive;
    protected ImageView photo;
    protected TextView adTitle;
    protected ListView chatList;
    protected Button attach;
    protected EditText content;
    protected View send;
    protected View sendProgress;

    /**
     * Comes from the arguments, or is filled in by the getConversationId callback from the first
     * message of the ad's list.
     */
    protected String conversationId;

    protected String conversationUrl;

    protected MenuItem showOtherUserAds;
    protected MenuItem activate;
    protected MenuItem favorite;
    protected MenuItem remove;
    protected MenuItem blockUser;

    /**
     * Ensures UserDetailsSyncIntentService is started at most once for a URL-opened conversation,
     * including across recreation, because the flag is saved in the instance state.
     */
    protected boolean userDataFetchedAfterAutologin = false;

    /**
     * Files returned by AttachFilesActivity. It is null when nothing is attached, and it is
     * cleared after a successful send.
     */
    private ArrayList<UploadingFile> files;
    /**
     * Upload id of the first attached file, passed to SendAnswerLoader. It is kept in step with
     * files by setRiakKeyBaseOnFiles.
     */
    private String riakKey;
    private String adId;
    /**
     * A 250 ms fade-in used by bigImageOptions.
     */
    private FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(250, true, false, false);

    LoaderManager.LoaderCallbacks<TaskResponse<MyConversationResponse>> getConversationCallback = new LoaderManager.LoaderCallbacks<TaskResponse<MyConversationResponse>>() {
        @Override
        public Loader<TaskResponse<MyConversationResponse>> onCreateLoader(int id, Bundle args) {
            // Marking the load as running lets onActivityCreated start it again if the fragment is
            // recreated before the result arrives.
            isLoading = true;
            return initMyConversationLoader();
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<MyConversationResponse>> loader, TaskResponse<MyConversationResponse> data) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            hideProgressLoader();
            // An error sets hasLoadingError, so a recreated fragment shows the error view instead
            // of reloading automatically.
            if (data.error != null) {
                hasLoadingError = true;
                showError();
            } else {
                hasLoadingError = false;
                showDataContainer();
                // A result with no error but null data leaves the previous response and views
                // unchanged, although the data container is still shown.
                if (data.data != null) {
                    response = data.data;
                    fillViewWithAdDetails();
                    hideNotificationsForConversationAndAnswers(response);
                }
                // Only a conversation opened from a URL triggers the user details sync, and only
                // after its first successful load.
                if (conversationUrl != null && !userDataFetchedAfterAutologin) {
                    userDataFetchedAfterAutologin = true;
                    UserDetailsSyncIntentService.startService(getActivity());
                }
            }

            // Destroying the loader lets later calls to getConversationList, for example after a
            // send or a refresh, run a new request.
            getLoaderManager().destroyLoader(LOADER_GET_MY_AD_DETAILS);
            isLoading = false;
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<MyConversationResponse>> loader) {

        }
    };

    /**
     * Shared by the attach and send buttons, which createDataContainer wires to it.
     */
    View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.attachBtn:
                    // The current files are passed along so the chooser can show the existing
                    // selection. The chooser's answer arrives in onActivityResult.
                    AttachFilesActivity.startActivityForResult(MyConversationFragment.this, files);
                    break;
                case R.id.sendBtn:
                    // An empty message text blocks sending, even when files are attached.
                    if(ViewUtils .isEmpty(content)){
                        ToastUtil.show(MyConversationFragment.this, R.string.conversation_message_could_not_be_empty);
                        break;
                    }
                    ViewUtils.hideKeyboard(getActivity());
                    // initLoader reuses a send loader that is still running under LOADER_SEND, so
                    // a second tap does not start a second send.
                    getLoaderManager().initLoader(LOADER_SEND, null, sendCallback);
                    break;
            }

        }
    };

    LoaderManager.LoaderCallbacks<TaskResponse<AnswerSentResponse>> sendCallback = new LoaderManager.LoaderCallbacks<TaskResponse<AnswerSentResponse>>() {
        @Override
        public Loader<TaskResponse<AnswerSentResponse>> onCreateLoader(int id, Bundle args) {
            // The send button is swapped for a progress view until onLoadFinished restores it,
            // whatever the outcome.
            sendProgress.setVisibility(View.VISIBLE);
            send.setVisibility(View.INVISIBLE);
            // The text, riakKey and response.id are captured when the loader is created, so a
            // conversation must already be loaded.
            return new SendAnswerLoader(getActivity(), content.getText().toString(), riakKey, response.id);
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<AnswerSentResponse>> loader, TaskResponse<AnswerSentResponse> data) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            hideProgressLoader();
            sendProgress.setVisibility(View.GONE);
            send.setVisibility(View.VISIBLE);
            if (data.error != null) {
                ToastUtil.show(MyConversationFragment.this, R.string.conversation_error_while_sending_message);
            } else if (data.data != null) {
                ToastUtil.show(MyConversationFragment.this, R.string.conversation_sent_successfully);
                hideDataContainer();
                showProgressLoader();
                hideError();
                content.setText(null);
                attach.setText(String.valueOf(0));
                files = null;
                riakKey = null;
                getConversationList();
            }
            // Destroying the loader lets the next send create a new loader instead of redelivering
            // this result.
            getLoaderManager().destroyLoader(LOADER_SEND);

        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<AnswerSentResponse>> loader) {

        }
    };

    /**
     * The loader receives the opposite of the current blocked flag. Example: blocked false sends
     * true, the toast says "blocked" and the menu then offers unblock.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>> blockUserCallback = new LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateLoader(int id, Bundle args) {
            return new BlockUserLoader(getActivity(), response.user.id, !response.status.blocked);
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<BaseResponse>> loader, TaskResponse<BaseResponse> data) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            if (data.error != null) {
                ToastUtil.show(MyConversationFragment.this, R.string.conversation_error_occured);
            } else {
                // The state the loader reports is written into response.status.
                // supportInvalidateOptionsMenu then runs onPrepareOptionsMenu, which redraws the
                // block item's icon and title from that flag.
                if (data.data != null && loader instanceof BlockUserLoader) {
                    boolean isBlocked = ((BlockUserLoader) loader).isBlocked();
                    response.status.blocked = isBlocked;
                    if (isBlocked) {
                        ToastUtil.show(MyConversationFragment.this, R.string.conversation_user_blocked_successfully);
                    } else {
                        ToastUtil.show(MyConversationFragment.this, R.string.conversation_user_unblocked_successfully);
                    }
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            getLoaderManager().destroyLoader(LOADER_BLOCK_USER_ID);
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<BaseResponse>> loader) {

        }
    };

    /**
     * Toggles the star the same way the block callback toggles blocking: the loader gets the
     * negated star flag and its result is written back into response.status.star.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>> favoriteUserCallback = new LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateLoader(int id, Bundle args) {
            return new FavoriteChatLoader(getActivity(), response.id, !response.status.star);
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<BaseResponse>> loader, TaskResponse<BaseResponse> data) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            if (data.error != null) {
                ToastUtil.show(MyConversationFragment.this, R.string.conversation_error_occured);
            } else {
                if (data.data != null && loader instanceof FavoriteChatLoader) {
                    boolean isFavorite = ((FavoriteChatLoader) loader).isFavorite();
                    response.status.star = isFavorite;
                    if (isFavorite) {
                        ToastUtil.show(MyConversationFragment.this, R.string.conversation_marked_with_star);
                    } else {
                        ToastUtil.show(MyConversationFragment.this, R.string.conversation_unmarked);
                    }
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
            getLoaderManager().destroyLoader(LOADER_FAVORITE_ID);
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<BaseResponse>> loader) {

        }
    };


    /**
     * ArchiveAdLoader serves both archiving and permanent removal. The toast picks the wording
     * from response.status.archived as it was before the call, then the activity closes with a
     * refresh result.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>> removeConversationCallback = new LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateLoader(int id, Bundle args) {

            return new ArchiveAdLoader(getActivity(), response.id);
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<BaseResponse>> loader, TaskResponse<BaseResponse> data) {
            Log.d(FRAGMENT_TAG_NAME, "onLoadFinished");
            if (data.error != null) {
                ToastUtil.show(MyConversationFragment.this, R.string.conversation_error_occured);
            } else {
                if (data.data != null && loader instanceof ArchiveAdLoader) {
                    if (response.status.archived) {
                        ToastUtil.show(MyConversationFragment.this, R.string.conversation_removed_permanently);
                    } else {
                        ToastUtil.show(MyConversationFragment.this, R.string.conversation_moved_to_archive);
                    }

                    closeActivityWithResultToRefresh();
                }
            }
            getLoaderManager().destroyLoader(LOADER_TO_ARCHIVED_ID);
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<BaseResponse>> loader) {

        }
    };

    /**
     * After a successful restore the activity closes with a refresh result, so the caller's list
     * can show the conversation outside the archive again.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>> restoreCallback = new LoaderManager.LoaderCallbacks<TaskResponse<BaseResponse>>() {
        @Override
        public Loader<TaskResponse<BaseResponse>> onCreateLoader(int id, Bundle args) {

            return new RestoreChatLoader(getActivity(), response.id);
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<BaseResponse>> loader, TaskResponse<BaseResponse> data) {
            if (data.error != null) {
                ToastUtil.show(MyConversationFragment.this, R.string.conversation_error_occured);
            } else {
                if (data.data != null && loader instanceof RestoreChatLoader) {
                    ToastUtil.show(MyConversationFragment.this, R.string.conversation_restored_from_archive);
                    closeActivityWithResultToRefresh();
                }
            }
            getLoaderManager().destroyLoader(LOADER_TO_RESTORE_FROM_ARCHIVED_ID);
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<BaseResponse>> loader) {

        }
    };

    /**
     * Opens a conversation whose id is already known.
     */
    public static MyConversationFragment newInstance(String adId) {
        MyConversationFragment fragment = new MyConversationFragment();
        Bundle b = new Bundle();
        b.putString(ARG_AD_ID, adId);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Opens a conversation by URL. The first successful load also triggers the user details sync.
     */
    public static MyConversationFragment newInstanceFromUrl(String url) {
        MyConversationFragment fragment = new MyConversationFragment();
        Bundle b = new Bundle();
        b.putString(ARG_CONVERSATION_URL, url);
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Opens by ad id. The conversation id is looked up from the ad's messages before the
     * conversation loads.
     */
    public static MyConversationFragment newInstanceWithAdId(String adId) {
        MyConversationFragment fragment = new MyConversationFragment();
        Bundle b = new Bundle();
        b.putString(ARG_CONVERSATION_AD_ID, adId);
        fragment.setArguments(b);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        // Keys that were not set read as null, and the null checks elsewhere choose the loading
        // path.
        if(bundle != null){
            conversationId = bundle.getString(ARG_AD_ID);
            conversationUrl = bundle.getString(ARG_CONVERSATION_URL);
            adId = bundle.getString(ARG_CONVERSATION_AD_ID);
        }

        // On recreation the conversation, flag and files come from the saved state, and riakKey is
        // derived again from the restored files.
        if (savedInstanceState != null) {
            response = savedInstanceState.getParcelable(KEY_RESPONSE);
            userDataFetchedAfterAutologin = savedInstanceState.getBoolean(KEY_USER_DATA_FETCHED);
            files = savedInstanceState.getParcelableArrayList(KEY_ATTACHED_FILES);
            setRiakKeyBaseOnFiles();
        } else {
            // The page is tracked only on first creation, not after rotation.
            Trackers.track(AccountAnswerTrackPage.class, getActivity());
        }
        // The shared ImageLoader must be initialised before getInstance is used.
        ImageLoaderInitializer.initImageLoaderIfNotInited(getActivity());
        // The view is reset before loading so a previous thumbnail does not linger. Images are
        // loaded after a 100 ms delay and cached in memory and on disc.
        bigImageOptions = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .resetViewBeforeLoading(true)
                .delayBeforeLoading(100)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View createDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_conversations, parent, false);
        photo = (ImageView) view.findViewById(R.id.photo);
        adTitle = (TextView) view.findViewById(R.id.title);
        chatList = (ListView) view.findViewById(R.id.chatList);
        // The list fills from the bottom, so the newest messages sit next to the input field.
        chatList.setStackFromBottom(true);
        attach = (Button) view.findViewById(R.id.attachBtn);
        content = (EditText) view.findViewById(R.id.message);
        send = view.findViewById(R.id.sendBtn);
        sendProgress = view.findViewById(R.id.sendProgress);
        // Hidden until a send starts.
        sendProgress.setVisibility(View.GONE);
        header = view.findViewById(R.id.header);
        footer = view.findViewById(R.id.footer);
        footerNotActive  = view.findViewById(R.id.footerNotActive);
        attach.setOnClickListener(sendListener);
        send.setOnClickListener(sendListener);
        return view;
    }

    /**
     * No separate empty view is provided for this screen.
     */
    @Override
    public View createEmptyDataContainer(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There are three cases. On a fresh start without an error, or when a load was running at
        // recreation, the load starts again. When an error was recorded, the error view is shown.
        // Otherwise the restored response is drawn without a network call.
        if((savedInstanceState == null && !hasLoadingError) || isLoading) {
            hideDataContainer();
            showProgressLoader();
            hideError();
            // Without an ad id the conversation is loaded directly. With one, the id lookup runs
            // first.
            if (adId == null) {
                getConversationList();
            } else {
                getConversation();
            }
        } else if (hasLoadingError) {
            hideDataContainer();
            showError();
            hideProgressLoader();
        } else  {
            fillViewWithAdDetails();
            hideError();
            showDataContainer();
            hideProgressLoader();
        }
    }

    /**
     * Starts the lookup whose callback sets conversationId and then calls getConversationList.
     */
    private void getConversation() {
        getLoaderManager().initLoader(LOADER_GET_CONVERSATION, null, getConversationId);
    }

    /**
     * Draws the header, footer, subtitle and chat list from response. It returns early, leaving
     * the views untouched, when response or its ad data is missing.
     */
    private void fillViewWithAdDetails() {
        if(response == null){
            Log.d(FRAGMENT_TAG_NAME, "response null");
            return;
        }else
        if(response.adData == null){
            Log.d(FRAGMENT_TAG_NAME, "adData");
            return;
        }

        // With no thumbnail the placeholder is centred unscaled. A real image is cropped to fill
        // the view.
        if (TextUtils.isEmpty(response.adData.thumbnailUri)) {
            photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photo.setImageResource(R.drawable.no_photo_list);
        } else {
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageLoader.displayImage(response.adData.thumbnailUri, photo, bigImageOptions);
        }

        adTitle.setText(response.adData.title);
        if (response.status == null) {
            throw new IndexOutOfBoundsException();
        }
        // The attach button appears only when the conversation allows uploads.
        if (response.status.hasUpload) {
            attach.setVisibility(View.VISIBLE);
        } else {
            attach.setVisibility(View.GONE);
        }
        // In an inactive conversation the input footer is replaced by footerNotActive, so no reply
        // can be typed.
        if (response.status.active) {
            footer.setVisibility(View.VISIBLE);
            footerNotActive.setVisibility(View.GONE);
        } else {
            footer.setVisibility(View.GONE);
            footerNotActive.setVisibility(View.VISIBLE);
        }

        // The subtitle is set only when the user label is present and the host is an
        // ActionBarActivity.
        if (response.user != null && !TextUtils.isEmpty(response.user.label)) {
            String conversationWith = String.format(getString(R.string.conversation_with), response.user.label);
            Activity activity = getActivity();
            if (activity instanceof ActionBarActivity) {
                ((ActionBarActivity) activity).getSupportActionBar().setSubtitle(conversationWith);
            }
        }

        List<AdConversationAnswer> answers = response.answers;

        // A new adapter is built on every fill. The user is passed so incoming messages can show
        // that user's label.
        MyChatAdapter adapter = new MyChatAdapter(getActivity(), answers, response.user);
        chatList.setAdapter(adapter);
        // TRANSCRIPT_MODE_ALWAYS_SCROLL keeps the list scrolled to its last item when data
        // changes.
        chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // The header becomes clickable only when the ad has a URL. The click handler checks
        // response again because response may have been replaced by the time of the click.
        if (response.adData.adUrl != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (response != null && response.adData != null) {
                        if (response.adData.isAdStillAvailable) {
                            SingleAdActivity.startActivity(getActivity(), response.adData.adUrl, false);
                        } else {
                            ToastUtil.show(getActivity(), R.string.ad_is_not_available);
                        }
                    }
                }
            });
        }
        // After recreation the restored file count is shown again. The menu is refreshed so its
        // items match the new response.
        setFilesCountOnButton();
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * A null files list leaves the button text as it is.
     */
    private void setFilesCountOnButton() {
        if (files != null) {
            attach.setText(String.valueOf(files.size()));
        }
    }

    /**
     * Retry from the error view uses the same path as a refresh.
     */
    @Override
    public void onErrorRefreshPressed() {
        refreshConversation();
    }

    private void refreshConversation() {
        hideDataContainer();
        showProgressLoader();
        hideError();
        // The lookup runs again only while the ad id has not yet been resolved. Once the lookup
        // has set conversationId, refreshes go straight to the conversation.
        if (adId != null && conversationId == null) {
            getConversation();
        } else {
            getConversationList();
        }
    }

    /**
     * Cancels the notification for the conversation itself and one for each answer id.
     */
    private void hideNotificationsForConversationAndAnswers(MyConversationResponse response) {
        hideReadNotification(response.id);
        for(AdConversationAnswer answer: response.answers) {
            hideReadNotification(answer.id);
        }
    }

    /**
     * GcmIntentService maps the id to the tag and numeric id under which its notification was
     * posted, and that pair is cancelled.
     */
    private void hideReadNotification(String conversationId) {
        NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        Pair<String, Integer> notificaitonTagIdPair = GcmIntentService.getNotificationTagAndId(conversationId);
        nMgr.cancel(notificaitonTagIdPair.first, notificaitonTagIdPair.second);
    }

    private void getConversationList() {
        getLoaderManager().initLoader(LOADER_GET_MY_AD_DETAILS, null, getConversationCallback);
    }

    /**
     * conversationId is preferred. Otherwise the conversation is loaded by URL.
     */
    private MyConversationLoader initMyConversationLoader() {
        return conversationId != null ?
                new MyConversationLoader(getActivity(), conversationId) : new MyConversationLoader(getActivity(), conversationUrl, false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // riakKey is not stored, because onCreate derives it from the restored files.
        outState.putParcelable(KEY_RESPONSE, response);
        outState.putParcelableArrayList(KEY_ATTACHED_FILES, files);
        outState.putBoolean(KEY_USER_DATA_FETCHED, userDataFetchedAfterAutologin);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the attachment chooser's result is handled here.
        if (requestCode == AttachFilesActivity.ATTACH_FILES_REQUEST_CODE) {
            // Returned data replaces the file list and updates the count on the button. Example:
            // three files show "3", and riakKey becomes the first file's id. No data clears the
            // list.
            if (data != null) {
                files = data.getParcelableArrayListExtra("filesResult");
                setFilesCountOnButton();
            } else {
                files = null;
            }
            setRiakKeyBaseOnFiles();
        }
    }

    /**
     * Only the first file's upload id is kept, and it is null when the list is null or empty.
     */
    private void setRiakKeyBaseOnFiles() {
        if (files != null && files.size() > 0) {
            riakKey = files.get(0).getRiakId();
        } else {
            riakKey = null;
        }
    }

    /**
     * The item references are kept for setActionButtonsBaseOnResponse.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conversation, menu);
        showOtherUserAds = menu.findItem(R.id.action_show_other_user_ads);
        activate = menu.findItem(R.id.action_activate);
        favorite = menu.findItem(R.id.action_favorite);
        blockUser = menu.findItem(R.id.action_block_user);
        // remove is looked up only outside the BG version. Every later use of remove checks the
        // same condition.
        if(Config.LANGUAGE_VERSION != LanguageVersionType.BG){
            remove = menu.findItem(R.id.action_remove);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // This runs on every supportInvalidateOptionsMenu call, so any change to response.status
        // is reflected here.
        super.onPrepareOptionsMenu(menu);
        setActionButtonsBaseOnResponse();
    }

    private void setActionButtonsBaseOnResponse() {
        // A null activate means the menu items have not been found yet, and nothing is changed.
        if(activate != null) {
            if (response != null) {
                if (response.user != null && !TextUtils.isEmpty(response.user.userAdsListUrl)) {
                    showOtherUserAds.setVisible(true);
                } else {
                    showOtherUserAds.setVisible(false);
                }

                if (response.status.canBlock) {
                    blockUser.setVisible(true);
                } else {
                    blockUser.setVisible(false);
                }

                // In an archived conversation the restore item is shown and the remove item turns
                // into permanent removal. Otherwise the remove item offers archiving and restore
                // is hidden.
                if (response.status.archived) {
                    activate.setVisible(true);

                    if(Config.LANGUAGE_VERSION != LanguageVersionType.BG) {
                        remove.setIcon(R.drawable.action_empy_recycle);
                        remove.setTitle(R.string.conversation_remove_permanently);
                    }
                } else {
                    if(Config.LANGUAGE_VERSION != LanguageVersionType.BG) {
                        remove.setTitle(R.string.conversation_archive);
                        remove.setIcon(R.drawable.action_to_archive);
                    }
                    activate.setVisible(false);
                }

                if (response.status.blocked) {
                    blockUser.setIcon(R.drawable.action_blocked);
                    blockUser.setTitle(R.string.conversation_unblock_user);
                } else {
                    blockUser.setIcon(R.drawable.action_unblocked);
                    blockUser.setTitle(R.string.conversation_block_user);
                }

                if (response.status.star) {
                    favorite.setIcon(R.drawable.action_star_selected);
                    favorite.setTitle(R.string.conversation_unhighlight);
                } else {
                    favorite.setIcon(R.drawable.action_star_unselected);
                    favorite.setTitle(R.string.conversation_highlight);
                }
            } else {
                showOtherUserAds.setVisible(false);
                activate.setVisible(false);
                favorite.setVisible(false);
                blockUser.setVisible(false);
                if(Config.LANGUAGE_VERSION != LanguageVersionType.BG) {
                    remove.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Block and remove ask for confirmation through a dialog first, while the other actions
        // start at once. The superclass's result is returned in every case.
        switch (item.getItemId()) {
            case R.id.action_activate:
                activateFromArchived();
                break;
            case R.id.action_show_other_user_ads:
                showOtherUserAds();
                break;
            case R.id.action_favorite:
                setConversationFavorited();
                break;
            case R.id.action_block_user:
                // The dialog is worded for the opposite of the current blocked state.
                showBlockUserDialog(!response.status.blocked);
                break;
            case R.id.action_remove:
                showAdToArchivedDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The user's ads open only when their list URL is present.
     */
    private void showOtherUserAds() {
        if (response != null && response.user != null && !TextUtils.isEmpty(response.user.userAdsListUrl)) {
            UserAdsActivity.startActivity(getActivity(), response.user.label, response.user.userAdsListUrl, response.user.numericUserId);
        }
    }

    /**
     * The block, favorite, archive and restore actions each start their loader with initLoader. A
     * loader still running under the same id is reused instead of started twice, and each callback
     * destroys its id when done.
     */
    private void setUserBlocked() {
        getLoaderManager().initLoader(LOADER_BLOCK_USER_ID, null, blockUserCallback);
    }

    private void setConversationFavorited() {
        getLoaderManager().initLoader(LOADER_FAVORITE_ID, null, favoriteUserCallback);
    }

    private void passToArchived() {
        getLoaderManager().initLoader(LOADER_TO_ARCHIVED_ID, null, removeConversationCallback);
    }

    private void activateFromArchived() {
        getLoaderManager().initLoader(LOADER_TO_RESTORE_FROM_ARCHIVED_ID, null, restoreCallback);
    }

    /**
     * Both branches ask the caller to refresh. With an ad id the ad id is returned as
     * conversationId. Otherwise the real conversationId is returned with set_was_read set to true.
     */
    protected void closeActivityWithResultToRefresh(){
        Intent intent = new Intent();
        if(StringUtils.isNotBlank(adId)) {
            intent.putExtra("conversationId", adId);
            intent.putExtra("refresh", true);
        }else {
            intent.putExtra("refresh", true);
            intent.putExtra("set_was_read", true);
            intent.putExtra("conversationId", conversationId);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Returns the read state and, when loaded, the star flag, so the caller can update its row
     * without a reload. With an ad id only the ad id is returned.
     */
    protected void closeActivityWithWasRead(boolean wasRead) {
        Intent intent = new Intent();
        if(StringUtils.isNotBlank(adId)){
            intent.putExtra("conversationId", adId);
        }else {
            intent.putExtra("set_was_read", wasRead);
            if (response != null) {
                intent.putExtra("is_marked_star", response.status.star);
            }
            intent.putExtra("conversationId", conversationId);
        }
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * This is not a Fragment callback, so the host activity has to call it for the result to be
     * set. The conversation counts as read only if it loaded.
     */
    public void onBackPressed() {
        closeActivityWithWasRead(response != null);
    }

    /**
     * The request code LOADER_BLOCK_USER_ID routes the confirm button to setUserBlocked through
     * onPositiveButtonClicked.
     */
    private void showBlockUserDialog(boolean block) {
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());
        if (block) {
            builder.setTitle(R.string.conversation_block_user);
            builder.setMessage(R.string.conversation_block_user_message);
            builder.setPositiveButtonText(R.string.conversation_block);
        } else {
            builder.setTitle(R.string.conversation_unblock_user);
            builder.setMessage(R.string.conversation_unblock_user_message);
            builder.setPositiveButtonText(R.string.conversation_unblock);
        }
        builder.setNegativeButtonText(R.string.cancel)
                .setCancelableOnTouchOutside(true)
                .setTargetFragment(this, LOADER_BLOCK_USER_ID)
                .show();
    }

    /**
     * The wording depends on whether the conversation is already archived. The request code 155 is
     * the value onPositiveButtonClicked checks to start passToArchived.
     */
    private void showAdToArchivedDialog() {
        SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager());
        if (response.status.archived) {
            builder.setTitle(R.string.conversation_remove_permanently);
            builder.setMessage(R.string.conversation_remove_permanently_message);
            builder.setPositiveButtonText(R.string.conversation_remove);
        } else {
            builder.setTitle(R.string.conversation_archive_conversation);
            builder.setMessage(R.string.conversation_archive_conversation_message);
            builder.setPositiveButtonText(R.string.conversation_archive);
        }
        builder.setNegativeButtonText(R.string.cancel)
                .setCancelableOnTouchOutside(true)
                .setTargetFragment(this, 155)
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int i) {
        // Dispatches by the request code each dialog was shown with. Cancel and neutral buttons do
        // nothing.
        if (i == LOADER_BLOCK_USER_ID) {
            setUserBlocked();
        }else if(i == 155){
            passToArchived();
        }

    }

    @Override
    public void onNegativeButtonClicked(int i) {

    }

    @Override
    public void onNeutralButtonClicked(int i) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // When NotificationIdsManager still marks a notification for this conversation as active,
        // the mark is removed and the conversation is reloaded.
        if (response != null && NotificationIdsManager.notificationIsActive(response.id)) {
            NotificationIdsManager.remove(response.id);
            refreshConverastionAndRemoveNotifications();
        }
        // The receiver is registered only while the fragment is resumed, matching the unregister
        // in onPause.
        IntentFilter filter = new IntentFilter("pl.tablica.android.new_message");
        getActivity().registerReceiver(newMessageReciever, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from unregistering is ignored.
        try{
            getActivity().unregisterReceiver(newMessageReciever);
        }catch (Exception ex){

        }
    }

    /**
     * The notifications are cancelled using the current response, because the reload finishes
     * later and asynchronously.
     */
    private void refreshConverastionAndRemoveNotifications() {
        refreshConversation();
        hideNotificationsForConversationAndAnswers(response);
    }

    protected BroadcastReceiver newMessageReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("pl.tablica.android.new_message"))
                return;
            String converstaionId = intent.getStringExtra("conversation_id");
            String lastMessageId = intent.getStringExtra("last_message_id");

            // The conversation reloads only when the broadcast names the conversation currently
            // shown.
            if (response != null && response.id != null && response.id.equals(converstaionId)) {
                refreshConverastionAndRemoveNotifications();
            }
        }
    };

    /**
     * Caches the child views of one chat row so recycled rows skip the findViewById calls.
     */
    private static class ChatViewHolder {
        public View innerLayout;
        public TextView from;
        public View mainBubble;
        public TextView date;
        public TextView message;
        public TextView wasRead;
        public ViewGroup attachments;
        public ViewGroup attachmentsContainer;
        public LinearLayout dateLayout;

        public void findInViews(View chatView) {
            innerLayout = chatView.findViewById(R.id.innerLayout);
            from = (TextView) chatView.findViewById(R.id.from);
            mainBubble = chatView.findViewById(R.id.mainBubble);
            dateLayout = (LinearLayout) chatView.findViewById(R.id.dateLayout);
            date = (TextView) chatView.findViewById(R.id.date);
            message = (TextView) chatView.findViewById(R.id.message);
            wasRead = (TextView) chatView.findViewById(R.id.wasRead);
            attachments = (ViewGroup) chatView.findViewById(R.id.attachments);
            // The container is searched inside the attachments view rather than the whole row.
            attachmentsContainer = (ViewGroup) attachments.findViewById(R.id.attachmentsContainer);
        }
    }

    /**
     * Renders each answer as a chat bubble. Own answers are aligned left and the other user's
     * answers right, and attachment buttons start downloads.
     */
    private static class MyChatAdapter extends BaseAdapter {

        protected List<AdConversationAnswer> data;
        protected LayoutInflater inflater;
        protected User userData;
        protected DownloadManager downloadManager;
        protected int bubblePadding;
        protected String wasReadPrefix;

        public MyChatAdapter(Context context, List<AdConversationAnswer> data, User userData) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
            this.userData = userData;
            this.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Padding in pixels, applied to the side a bubble faces away from.
            bubblePadding = context.getResources().getDimensionPixelSize(R.dimen.chat_bubble_padding);
            // Format string whose single placeholder receives an answer's whenReadLabel.
            wasReadPrefix = context.getResources().getString(R.string.conversation_was_read);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public AdConversationAnswer getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled, so every branch below sets gravity, padding, label and background.
         * Otherwise a reused row would keep the previous answer's style.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chat_item, parent, false);
                holder = new ChatViewHolder();
                holder.findInViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.innerLayout.getLayoutParams();

            final AdConversationAnswer answer = getItem(position);
            // Type "out" marks the user's own answer and gets a green bubble. Other answers are
            // yellow while unread and gray once read.
            if (answer.type.equals("out")) {
                holder.innerLayout.setPadding(0, 0, bubblePadding, 0);
                params.gravity = Gravity.LEFT;
                holder.innerLayout.setLayoutParams(params);
                holder.dateLayout.setGravity(Gravity.LEFT);
                holder.from.setText(R.string.your_answer);
                holder.mainBubble.setBackgroundResource(R.drawable.popup_inline_error_above_holo_dark_am_green);
            } else {
                params.gravity = Gravity.RIGHT;
                holder.innerLayout.setLayoutParams(params);
                holder.dateLayout.setGravity(Gravity.RIGHT);
                // Without user data the sender is labelled as a user that no longer exists.
                if (userData != null) {
                    holder.from.setText(userData.label);
                } else {
                    holder.from.setText(R.string.conversation_user_not_exists);
                }
                holder.innerLayout.setPadding(bubblePadding, 0, 0, 0);
                if (answer.unread) {
                    holder.mainBubble.setBackgroundResource(R.drawable.popup_inline_error_above_holo_dark_am_yellow);
                } else {
                    holder.mainBubble.setBackgroundResource(R.drawable.popup_inline_error_above_holo_dark_am_gray);
                }
            }

            // The container of a reused row still holds the old buttons, so it is emptied first.
            holder.attachmentsContainer.removeAllViews();
            if (answer.attachments != null && answer.attachments.size() > 0) {
                holder.attachments.setVisibility(View.VISIBLE);
                // Buttons are numbered from 1. Example: two files named a.pdf and b.jpg give "1.
                // a.pdf" and "2. b.jpg".
                int i = 1;
                for (final AdConversationAnswer.Attachment attachment : answer.attachments) {
                    Button button = (Button) inflater.inflate(R.layout.chat_attachment_btn, holder.attachmentsContainer, false);
                    button.setText(String.valueOf(i) + ". " + attachment.name);
                    holder.attachmentsContainer.addView(button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getAttachment(v.getContext(), attachment.name, attachment.url);
                        }
                    });
                    i++;
                }
            } else {
                holder.attachments.setVisibility(View.GONE);
            }

            holder.message.setText(answer.message);
            // The read line is shown only when the answer has a read label.
            if (TextUtils.isEmpty(answer.whenReadLabel)) {
                holder.wasRead.setVisibility(View.GONE);
            } else {
                holder.wasRead.setVisibility(View.VISIBLE);
                String wasRead = String.format(wasReadPrefix, answer.whenReadLabel);
                holder.wasRead.setText(wasRead);
            }
            holder.date.setText(answer.dateLabel);
            return convertView;
        }

        /**
         * Queues the attachment with DownloadManager, setting the MIME type from the file
         * extension when it is known, a title and a completion notification.
         */
        private void getAttachment(Context context, String name, String url) {
            String s = url;
            // Before Ice Cream Sandwich the URL is downgraded from https to http.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                s = url.replace("https://", "http://");
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(s));
            String extension = FilenameUtils.getExtension(name);
            if (!TextUtils.isEmpty(extension)) {
                MimeTypeMap mimeHelper = MimeTypeMap.getSingleton();
                String mime = mimeHelper.getMimeTypeFromExtension(extension);
                if (!TextUtils.isEmpty(mime)) {
                    request.setMimeType(mime);
                }
            }
            request.setTitle(name);
            request.setDescription(context.getString(R.string.donwloading_attachment));
            request.setVisibleInDownloadsUi(true);
            // Notification visibility exists only from Honeycomb on. Older versions use the
            // running notification flag.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }else {
                request.setShowRunningNotification(true);
            }
            // getName keeps only the last path segment, so "docs/report.pdf" becomes "report.pdf".
            // Empty names, "." and ".." get no explicit destination.
            String fileName = FilenameUtils.getName(name);
            if (!TextUtils.isEmpty(fileName) && !".".equals(fileName) && !"..".equals(fileName)) {
                // If setting the public Downloads destination throws, the request is queued
                // without an explicit destination.
                try {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                } catch(Exception ex) {
                }
            }
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);

            ToastUtil.show(context, R.string.donwloading_attachment);
        }
    }

    /**
     * Resolves adId to a conversation by loading the ad's message list and taking the first
     * message's id.
     */
    LoaderManager.LoaderCallbacks<TaskResponse<MyMessagesResponse>> getConversationId = new LoaderManager.LoaderCallbacks<TaskResponse<MyMessagesResponse>>() {
        @Override
        public Loader<TaskResponse<MyMessagesResponse>> onCreateLoader(int id, Bundle args) {
            isLoading = true;
            return new MyAdMessagesLoader(getActivity(), 1, adId, false, false);
        }

        @Override
        public void onLoadFinished(Loader<TaskResponse<MyMessagesResponse>> loader, TaskResponse<MyMessagesResponse> data) {
            // Cleared at once, because on success getConversationList starts the next load and
            // sets the flag again.
            isLoading = false;
            if(data.error != null){
                hasLoadingError = true;
                hideProgressLoader();
                showError();
            }else{
                // The first message's id becomes conversationId, and the normal conversation load
                // follows. If the list is empty, no further load is started and the error view is
                // shown.
                if(!data.data.messages.isEmpty()) {
                    conversationId = data.data.messages.get(0).id;
                    getConversationList();
                } else {
                    hasLoadingError = true;
                    hideProgressLoader();
                    showError();
                }
            }
            // Destroying the loader lets a later refresh that still lacks a conversationId run the
            // lookup again.
            getLoaderManager().destroyLoader(LOADER_GET_CONVERSATION);
        }

        @Override
        public void onLoaderReset(Loader<TaskResponse<MyMessagesResponse>> loader) {

        }
    };
}
