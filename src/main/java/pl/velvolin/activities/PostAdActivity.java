/*
 * Hosts the post-ad and edit-ad flow. It first makes sure ad parameters are loaded through
 * ParametersService and a ParametersReceiver, then adds one tagged PostAdFragment to the
 * container, and later swaps in a success or limit screen. While loading, the progress indicator
 * is shown and the container hidden. A load error shows a retry layout whose button starts the
 * load again. onStop stops the service and onStart restarts a load that was cut short. Two flags
 * survive recreation through the saved state: whether tracking was sent and whether a result
 * screen is showing.
 */
package pl.velvolin.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import pl.velvolin.R;
import pl.velvolin.application.TablicaApplication;
import pl.velvolin.data.PersonalPostData;
import pl.velvolin.fragments.postad.PostAdFragment;
import pl.velvolin.fragments.postad.PostAdLimitFragment;
import pl.velvolin.fragments.postad.PostAdSuccessFragment;
import pl.velvolin.helpers.ImageLoaderInitializer;
import pl.velvolin.helpers.Services;
import pl.velvolin.helpers.ViewUtils;
import pl.velvolin.interfaces.ParametersReceiverInterface;
import pl.velvolin.services.ParametersService;
import pl.velvolin.services.receivers.ParametersReceiver;
import pl.velvolin.tracker.trackers.events.TapPostEvent;

public class PostAdActivity extends BaseActivity implements ParametersReceiverInterface, View.OnClickListener {

    /**
     * Intent extra keys. Edit mode is decided only by whether KEY_SOURCE is present; KEY_MODE is
     * written by the edit launchers but never read in this class.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_CATEGORY_ID = "categoryId";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_PERSONAL_DATA = "personalPostData";
    /**
     * Request code for startEditAdActivityForResult, so the result comes back to the fragment that
     * launched the edit.
     */
    public static final int REUEST_CODE = 993;

    /**
     * isEdit suppresses the tap tracking event. isTrackingEventSent and isSuccessOrLimitScreen are
     * written in onSaveInstanceState and read back in onCreate.
     */
    private boolean isEdit = false, isSuccessOrLimitScreen = false, isTrackingEventSent = false;
    protected View postFormErrorLayout, loadIndicator, container;
    private ParametersReceiver parametersReceiver;
    private PostAdFragment baseFragment;
    private PersonalPostData personalPostData;
    /** Set by onStop when a parameter load was cut short; onStart then starts it again. */
    private boolean loadCutShort;
    /**
     * Tag of the single form fragment, so attachFragment and onCreate can find it again after
     * recreation instead of adding a second copy.
     */
    private final String BASE_FRAGMENT_TAG = "BASE_FRAGMENT_TAG";

    public static void startPostAdActivity(Context context) {
        Intent intent = new Intent(context, PostAdActivity.class);
        context.startActivity(intent);
    }

    public static void startPostAdActivity(Context context, PersonalPostData personalPostData) {
        Intent intent = new Intent(context, PostAdActivity.class);
        intent.putExtra(PostAdActivity.KEY_PERSONAL_DATA, personalPostData);
        context.startActivity(intent);
    }

    /**
     * A category id that is empty or "0" is left out of the intent, so createPostAdFragment later
     * reads null. For example, "0" gives no extra and a null category.
     */
    public static void startPostAdActivity(Context context, String categoryId) {
        Intent intent = new Intent(context, PostAdActivity.class);
        if(!TextUtils.isEmpty(categoryId) && !categoryId.equals("0")) {
            intent.putExtra(PostAdActivity.KEY_CATEGORY_ID, categoryId);
        }
        context.startActivity(intent);
    }

    /**
     * Combines the category rule above with personal data. The personal data is always put, even
     * when null.
     */
    public static void startPostAdActivity(Context context, String categoryId, PersonalPostData personalPostData) {
        Intent intent = new Intent(context, PostAdActivity.class);
        if(!TextUtils.isEmpty(categoryId) && !categoryId.equals("0")) {
            intent.putExtra(PostAdActivity.KEY_CATEGORY_ID, categoryId);
        }
        intent.putExtra(PostAdActivity.KEY_PERSONAL_DATA, personalPostData);
        context.startActivity(intent);
    }

    /**
     * The source URL does two jobs: its presence sets the edit title and isEdit, and its value is
     * the URL given to the form fragment.
     */
    public static void startEditAdActivity(Context context, String sourceUrl) {
        Intent intent = new Intent(context, PostAdActivity.class);
        intent.putExtra(PostAdActivity.KEY_MODE, "edit");
        intent.putExtra(PostAdActivity.KEY_SOURCE, sourceUrl);
        context.startActivity(intent);
    }

    public static void startEditAdActivityForResult(Fragment fragment, String sourceUrl) {
        Intent intent = new Intent(fragment.getActivity(), PostAdActivity.class);
        intent.putExtra(PostAdActivity.KEY_MODE, "edit");
        intent.putExtra(PostAdActivity.KEY_SOURCE, sourceUrl);
        fragment.startActivityForResult(intent, REUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_postad);
        findViewById(R.id.errorButtonMessage).setOnClickListener(this);

        postFormErrorLayout = findViewById(R.id.adPostFormErrorLayout);
        loadIndicator = findViewById(R.id.loadIndicator);
        container = findViewById(R.id.container);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        if (getIntent().hasExtra(KEY_SOURCE)) {
            bar.setTitle(getString(R.string.ad_details_edit_ad));
        } else {
            bar.setTitle(getString(R.string.menu_post_new_ad));
        }

        ImageLoaderInitializer.initImageLoaderIfNotInited(this);

        ImageLoader loader = ImageLoader.getInstance();
        // The shared image loader's memory cache is cleared every time the activity is created,
        // including on recreation.
        loader.clearMemoryCache();

        isEdit = getIntent().hasExtra(KEY_SOURCE);

        baseFragment = (PostAdFragment) getSupportFragmentManager().findFragmentByTag(BASE_FRAGMENT_TAG);

        // Temp images are deleted only on a fresh start. After recreation the files are kept, and
        // the two saved flags are restored instead.
        if ( savedInstanceState == null ) {
            deleteTempImageFiles();
        } else {
            isTrackingEventSent = savedInstanceState.getBoolean("isTrackingEventSent");
            isSuccessOrLimitScreen = savedInstanceState.getBoolean("isSuccessOrLimitScreen");
        }

        // When a result screen was showing, no receiver is created and no load starts. The
        // fragment manager restores the result fragment, so only the indicator and error layout
        // need hiding.
        if(!isSuccessOrLimitScreen) {
            showContainer(false);
            parametersReceiver = new ParametersReceiver(this);
            startParameterService();
        } else {
            hideProgressIndicator();
            hideError();
        }
    }

    /**
     * Deletes each entry directly inside a fixed folder on external storage, plus the MediaStore
     * image row whose _data column equals that file's path, so the media index keeps no row for a
     * removed file. Subfolders are not walked. A null listing skips the loop.
     */
    private void deleteTempImageFiles() {
        String Fpath = Environment.getExternalStorageDirectory().getPath() + "/olx/";
        File directory = new File(Fpath, "");

        if (directory != null && directory.isDirectory()) {
            File[] fList = directory.listFiles();
            if (fList != null) {
                for (File file : fList) {
                    file.delete();
                    ContentResolver resolver = getContentResolver();
                    resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{file.getAbsolutePath()});
                }

            }
        }
    }

    /**
     * Builds the form from the launch extras. Any extra that is absent reaches newInstance as
     * null.
     */
    private PostAdFragment createPostAdFragment() {
        String url = getIntent().getStringExtra(KEY_SOURCE);
        String categoryId = getIntent().getStringExtra(KEY_CATEGORY_ID);
        PersonalPostData personalData = (PersonalPostData)getIntent().getSerializableExtra(KEY_PERSONAL_DATA);
        return PostAdFragment.newInstance(url, categoryId, personalData);
    }

    /**
     * The service starts only when no parameters are cached and no ParametersService is running.
     * Otherwise onParametersReady runs right away and attaches the form synchronously.
     */
    protected void startParameterService() {
        showProgressIndicator();
        if(TablicaApplication.getParametersController().getParameters() == null && !Services.isServiceAlive(this, "ParametersService")) {
            ParametersService.startService(this, parametersReceiver);
        } else {
            onParametersReady();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start tracking
        if (!isEdit && !isTrackingEventSent) {
            isTrackingEventSent = true;
            TapPostEvent postAdEvent = new TapPostEvent();
            postAdEvent.track(this);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isTrackingEventSent", isTrackingEventSent);
        outState.putBoolean("isSuccessOrLimitScreen", isSuccessOrLimitScreen);
    }

    /**
     * Reuses the tagged fragment if the manager already holds one, so a retry or recreation never
     * adds a duplicate. Both paths arm setToStartCheckCategoriesTask. It always ends with the
     * error and indicator hidden and the container shown.
     */
    protected void attachFragment() {
        baseFragment = (PostAdFragment) getSupportFragmentManager().findFragmentByTag(BASE_FRAGMENT_TAG);
        if (baseFragment == null) {
            baseFragment = createPostAdFragment();
            baseFragment.setToStartCheckCategoriesTask();
            hideError();
            getSupportFragmentManager().beginTransaction().add(R.id.container, baseFragment, BASE_FRAGMENT_TAG).commit();
        } else {
            baseFragment.setToStartCheckCategoriesTask();
        }
        hideError();
        hideProgressIndicator();
        showContainer(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to each fragment the manager holds, skipping null entries in the
        // list.
        List<Fragment> childFragments = getSupportFragmentManager().getFragments();
        for (Fragment childFragment : childFragments) {
            if (childFragment != null)
                childFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces the form in the container with the success fragment. The flag makes a recreated
     * activity skip the parameter load. A null isEditing or isLogged throws NullPointerException
     * when unboxed.
     */
    public void showSuccessScreen (PersonalPostData personalPostData, String category, Boolean isEditing, Boolean isLogged) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PostAdSuccessFragment postAdSuccessFragment = PostAdSuccessFragment.newInstance(category, "", personalPostData, isEditing.booleanValue(), isLogged.booleanValue());
        transaction.replace(R.id.container, postAdSuccessFragment);
        transaction.commit();
        isSuccessOrLimitScreen  = true;
    }

    /**
     * Same as the overload above, but also passes paymentUrl to the success fragment.
     */
    public void showSuccessScreen (PersonalPostData personalPostData, String category, Boolean isEditing, Boolean isLogged, String paymentUrl) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PostAdSuccessFragment postAdSuccessFragment = PostAdSuccessFragment.newInstance(category, "", personalPostData, isEditing.booleanValue(), isLogged.booleanValue(), paymentUrl);
        transaction.replace(R.id.container, postAdSuccessFragment);
        transaction.commit();
        isSuccessOrLimitScreen  = true;
    }

    /**
     * Replaces the form with the limit fragment and sets the same flag as the success screens.
     */
    public void showLimitScreen(String url, String statusDetails) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PostAdLimitFragment postAdLimitFragment = PostAdLimitFragment.newInstance(url, statusDetails);
        transaction.replace(R.id.container, postAdLimitFragment);
        transaction.commit();
        isSuccessOrLimitScreen  = true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onParametersError(String error) {
        showError();
    }

    @Override
    public void onParametersReady() {
        attachFragment();
    }

    /**
     * Stops loading on every stop. onStart starts it again if a load was cut short; not onRestart,
     * because fragments may not be committed before FragmentActivity.onStart has run.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ParametersService.stopService(this, parametersReceiver);
        // This is false when a restored result screen left the receiver null. A load counts as in
        // progress only while the indicator is visible, and showError and attachFragment both hide
        // it.
        loadCutShort = parametersReceiver != null && loadIndicator.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (loadCutShort) {
            loadCutShort = false;
            startParameterService();
        }
    }


    /**
     * The container stays hidden, as showProgressIndicator left it, so only the retry layout is
     * visible.
     */
    protected void showError(){
        postFormErrorLayout.setVisibility(View.VISIBLE);
        loadIndicator.setVisibility(View.GONE);
    }

    protected void hideError(){
        postFormErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the error layout and the container while a load runs. attachFragment later reverses
     * both.
     */
    protected void showProgressIndicator(){
        postFormErrorLayout.setVisibility(View.GONE);
        loadIndicator.setVisibility(View.VISIBLE);
        showContainer(false);
    }

    protected void showContainer(boolean show){
        ViewUtils.show(container, show);
    }

    protected void hideProgressIndicator(){
        loadIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The retry button in the error layout runs the full check again, either reusing cached
        // parameters or restarting the service.
        switch(v.getId()){
            case R.id.errorButtonMessage:
                startParameterService();
                break;
        }
    }
}
