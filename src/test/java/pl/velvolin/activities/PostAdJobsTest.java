/*
 * Robolectric tests of posting and editing ads end to end. Each test opens PostAdActivity from the
 * home button, the side menu or an edit link, fills the form through its own widgets and pickers,
 * submits it and checks the backend store. openForm runs ParametersService by hand and waits until
 * the form container is visible. Child activities (category and location pickers, photo chooser,
 * full-screen photos, preview) are built from the intents the form recorded, and their results are
 * fed back to the form with receiveResult. A nested content provider serves the picture list that
 * the photo grid queries. Two tests pause AsyncTasks with a PausedExecutorService so that a photo
 * removal ends while an activity is stopped.
 */
package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Store;
import pl.velvolin.R;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.pick.CategoryPickActivity;
import pl.velvolin.activities.postad.AdPreviewActivity;
import pl.velvolin.browse.BrowseTestBase;
import pl.velvolin.config.Config;
import pl.velvolin.data.NewAdvertPhoto;
import pl.velvolin.data.fields.ParameterField;
import pl.velvolin.data.fields.ValueParameterField;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.categories.CategoryListFragment;
import pl.velvolin.fragments.postad.PhotoSendStatus;
import pl.velvolin.fragments.postad.PostAdFragment;
import pl.velvolin.fragments.postad.PostAdLimitFragment;
import pl.velvolin.fragments.postad.PostAdPhotoFragment;
import pl.velvolin.fragments.postad.PostAdSuccessFragment;
import pl.velvolin.logic.Postad;
import pl.velvolin.services.ParametersService;
import pl.velvolin.widgets.inputs.InputBase;
import pl.velvolin.widgets.inputs.InputChooser;
import pl.velvolin.widgets.inputs.InputSpinner;
import pl.velvolin.widgets.inputs.InputTextEdit;

/** Posting and editing an ad (jobs G1-G12), from the home screen's post button and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class PostAdJobsTest extends BrowseTestBase {

    /**
     * Kept so a test can pause, stop, restart or destroy the form activity halfway through.
     */
    private ActivityController<PostAdActivity> controller;
    private PostAdActivity post;

    @org.junit.Before
    public void notLogged() {
        // Every test starts logged out; tests that need a user bind the device token first.
        Config.isLogged = false;
    }

    // ---- how a user gets to and through the form

    /** Anna's device is logged in (its token bound at the server). */
    private void loginAnna() {
        // Binding the device's token to user 1001 at the server makes this device's requests count
        // as that user's.
        server.store().tokens().put(Config.deviceToken, 1001L);
    }

    /** The form from the home screen's post button. */
    private PostAdFragment openFormFromHome() {
        startMain();
        main.findViewById(R.id.postAdButton).performClick();
        // The post button only records an intent, which openForm turns into the activity.
        return openForm(shadowOf(main).getNextStartedActivity());
    }

    /** Opens PostAdActivity with the intent the app built and waits until the form is shown. */
    private PostAdFragment openForm(Intent intent) {
        assertEquals(PostAdActivity.class.getName(), intent.getComponent().getClassName());
        // setup() brings the form activity to resumed; the parameters it asks for arrive only once
        // the started ParametersService is run on the next line.
        controller = Robolectric.buildActivity(PostAdActivity.class, intent).setup();
        post = controller.get();
        runStartedService(ParametersService.class);
        // The form is ready only when the fragment, its view and a visible postAdContainer all
        // exist.
        TestSupport.idleUntil(() -> form() != null && form().getView() != null
                && form().getView().findViewById(R.id.postAdContainer).getVisibility() == View.VISIBLE);
        return form();
    }

    private PostAdFragment form() {
        Fragment f = shown();
        // Null while any other fragment, such as the success or limit screen, or none at all, is
        // in the container.
        return f instanceof PostAdFragment ? (PostAdFragment) f : null;
    }

    private Fragment shown() {
        return post.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return post.findViewById(id);
    }

    private void type(int id, String text) {
        ((InputTextEdit) view(id)).getView().setText(text);
    }

    /** Picks a category in the picker the category field opens. */
    private void pickCategory(String parent, String name) {
        ((InputChooser) view(R.id.categoryChooser)).getInternalButton().performClick();
        // The picker is built by hand from the intent that the chooser button started for a
        // result.
        Intent pick = startedForResult(post, CategoryPickActivity.class);
        CategoryPickActivity picker = Robolectric.buildActivity(CategoryPickActivity.class, pick).setup().get();
        // Rows load asynchronously: the test waits for the parent row, taps it, then waits for the
        // child list to show the named subcategory.
        TestSupport.idleUntil(() -> pickerList(picker) != null && rowOf(pickerList(picker), parent) >= 0);
        tapRow(pickerList(picker), parent);
        TestSupport.idleUntil(() -> rowOf(pickerList(picker), name) >= 0);
        tapRow(pickerList(picker), name);
        // Sends the picker's result back to the form, which then shows the category and loads its
        // parameters.
        returnResult(post, pick, picker);
    }

    private static ListView pickerList(CategoryPickActivity picker) {
        Fragment base = picker.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The picker nests its list: a base fragment in android.R.id.content holds a
        // CategoryListFragment in its own container.
        Fragment shown = base == null ? null : base.getChildFragmentManager().findFragmentById(R.id.container);
        // Returns null until the list fragment's view exists, so idleUntil can poll this safely.
        return shown == null || shown.getView() == null ? null : ((CategoryListFragment) shown).getListView();
    }

    /** Title, description and the rules agreement of an IT job (a category with no required parameter). */
    private void fillJob(String title) {
        pickCategory("Jobs", "IT jobs");
        type(R.id.titleView, title);
        type(R.id.descriptionView, "Remote work on a mobile app, full time.");
        // The agreement row is a compound view, so the click goes to the checkbox inside it.
        view(R.id.rulesAggrementCheckbox).findViewById(R.id.checkbox).performClick();
    }

    private void submit(Class<? extends Fragment> next) {
        // Waiting for a fragment of the expected class to replace the form also waits for the
        // server's answer to the post.
        view(R.id.postAdBtn).performClick();
        TestSupport.idleUntil(() -> next.isInstance(shown()));
    }

    /** The input of a category parameter in the form. */
    private InputBase param(String key) {
        ViewGroup box = (ViewGroup) view(R.id.dependant_parameters_container);
        for (int i = 0; i < box.getChildCount(); i++) {
            // Each child of the parameter box is an InputBase bound to one parameter field,
            // matched here by the field's name.
            InputBase input = (InputBase) box.getChildAt(i);
            if (key.equals(input.getParameterField().name)) {
                return input;
            }
        }
        // Null when the picked category has no parameter of that name.
        return null;
    }

    private static String chooserText(View chooser) {
        return ((InputChooser) chooser).getInternalButton().getText().toString();
    }

    /** Taps the view whose text starts with that text in a view tree. */
    private static void tap(View root, String text) {
        View found = find(root, text);
        assertNotNull("no button " + text, found);
        found.performClick();
        // Idling lets work posted by the click run before the caller checks its effects.
        idle();
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first TextView, buttons included, whose text
        // starts with the given text; null if there is none.
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) post.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private PostAdPhotoFragment photos() {
        // The photo fragment is a child of the form fragment and is found by its tag.
        return (PostAdPhotoFragment) form().getChildFragmentManager().findFragmentByTag("postAdPhotoFragment");
    }

    private Store.Ad storedAd(String title) {
        // Search by title; a null result is how tests check that nothing was stored.
        for (Store.Ad ad : server.store().ads().values()) {
            if (title.equals(ad.title)) {
                return ad;
            }
        }
        return null;
    }

    private static String http(String url, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // A POST sends an empty body, and setDoOutput must be set before getOutputStream may be
        // used.
        if (method.equals("POST")) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(new byte[0]);
            }
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 so that the price text with its currency sign compares
            // correctly.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ---- the device's pictures: a media store the gallery grid reads, and picture files

    /** Plays the device's media store: pictures newest first, as the gallery grid asks. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * A static list shared by the provider and the tests, in the order the pictures were
         * added; addThreePhotos clears it before use. Each entry is a picture's file path.
         */
        static final List<String> PICTURES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN});
            // Rows are added from the end of the list, so the picture added last comes first. Row
            // i gets id i + 1 and date taken i, so later pictures carry higher dates.
            for (int i = PICTURES.size() - 1; i >= 0; i--) {
                c.addRow(new Object[] {i + 1L, PICTURES.get(i), i});
            }
            return c;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the path given as the first selection argument and reports 1 row deleted, or
            // 0 when there are no arguments or the path is not listed.
            return args != null && PICTURES.remove(args[0]) ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is ever inserted here; the test adds the camera's picture to PICTURES
            // itself.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File picture(File file, int width, int height) throws Exception {
        // Creates any missing folders, then writes an image of the given size, all pixels zero, as
        // a JPEG.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** Two pictures in the gallery, a third taken with the camera; all three are chosen and uploaded. */
    private void addThreePhotos() throws Exception {
        // PICTURES is static, so it is cleared first to drop paths left by earlier tests.
        MediaStoreProvider.PICTURES.clear();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        MediaStoreProvider.PICTURES.add(picture(new File(dir, "a.jpg"), 64, 48).getPath());
        MediaStoreProvider.PICTURES.add(picture(new File(dir, "b.jpg"), 48, 64).getPath());
        // Registers the provider under the authority media, the one MediaStore URIs use, so the
        // grid's queries reach it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");

        view(R.id.photos_add_box).performClick();
        ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(MultiPhotoChooseActivity.class.getName(), started.intent.getComponent().getClassName());
        // The chooser is told that the form takes at most 8 photos.
        assertEquals(8, started.intent.getIntExtra(MultiPhotoChooseActivity.INTENT_MAX_PHOTOS_KEY, 0));
        MultiPhotoChooseActivity chooser = Robolectric.buildActivity(MultiPhotoChooseActivity.class, started.intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.container).findViewById(R.id.grid);
        // Three cells: the camera tile at position 0 and the two pictures.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Positions 1 and 2 are the two gallery pictures; both are chosen.
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 2, 0);

        // the camera tile: the camera app writes the picture where it is asked to, the media store lists it
        grid.performItemClick(null, 0, 0);
        // The camera tile starts a chooser that wraps the capture intent. The test acts as the
        // camera app and writes a picture at the path given in EXTRA_OUTPUT, then lists it in the
        // media store.
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        Intent capture = camera.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaStoreProvider.PICTURES.add(picture(new File(output.getPath()), 40, 30).getPath());
        // An OK result makes the grid query again; four cells mean the camera picture is now
        // listed.
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 4);
        idle();

        // Ready finishes the chooser with the chosen paths as its result, which the next line
        // hands to the form.
        chooser.findViewById(R.id.btnReady).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(post).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Waits until all three photos are in the form and the photo fragment reports every upload
        // as sent.
        TestSupport.idleUntil(() -> photos().getPhotosList().size() == 3
                && photos().getPhotosStatus() == PhotoSendStatus.AllPhotosSent);
    }

    private Store.Photos bucket() {
        // The server's photo bucket under the key the photo fragment holds.
        return server.store().photos().get(photos().getRiakKey());
    }

    // ---- the jobs

    // G1: from the home screen's post button a logged user fills the form and posts; the ad is stored
    // active and the ads list shows it.
    @Test
    public void postNewAd() {
        loginAnna();
        openFormFromHome();
        // The contact person is filled in from the logged user's account before the user types
        // anything.
        assertEquals("Anna", ((InputTextEdit) view(R.id.contactPersonView)).getValue());
        fillJob("Java developer wanted");
        submit(PostAdSuccessFragment.class);

        Store.Ad ad = storedAd("Java developer wanted");
        assertEquals("active", ad.status);
        // The stored ad carries the picked category 41, city 101 and the logged user's id 1001.
        assertEquals(Arrays.asList("41", "101", 1001L), Arrays.asList(ad.categoryId, ad.cityId, ad.userId));
        // The new active ad also appears in the ads list as the server returns it.
        assertTrue(titles(openAdsList()).contains("Java developer wanted"));
    }

    // G1 when the user leaves the form while its parameters load: coming back shows the form.
    @Test
    public void formShownOnReturnDuringTheLoad() {
        startMain();
        main.findViewById(R.id.postAdButton).performClick();
        controller = Robolectric.buildActivity(PostAdActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        post = controller.get();
        // The activity is stopped before the service runs, so the parameters arrive while it is in
        // the background.
        controller.pause().stop();
        // runStartedService reports whether a ParametersService had been started.
        assertTrue(runStartedService(ParametersService.class));
        controller.restart().resume();
        // After the return the load indicator must be gone, which shows that the result delivered
        // while stopped reached the form.
        TestSupport.idleUntil(() -> form() != null && view(R.id.loadIndicator).getVisibility() == View.GONE);
    }

    // G2: from the side menu; the category picked for the ad shows as "parent > name" and the form gets
    // that category's parameters.
    @Test
    public void chooseTheCategory() {
        startMain();
        openSection(NavigationDrawerFragment.ITEM_POST_AD);
        openForm(shadowOf(main).getNextStartedActivity());
        // No category parameters exist before a category is picked.
        assertEquals(0, ((ViewGroup) view(R.id.dependant_parameters_container)).getChildCount());

        pickCategory("Electronics", "Phones");
        // The chooser shows the parent's and child's names joined by " > ".
        assertEquals("Electronics > Phones", chooserText(view(R.id.categoryChooser)));
        assertNotNull(param("price"));
        assertNotNull(param("state"));
        assertEquals(View.VISIBLE, view(R.id.privateBusinessChooser).getVisibility());
    }

    // G3: the price is set in its dialog and the condition in its list; both reach the stored ad.
    @Test
    public void categoryParametersWithTheirDialogs() {
        loginAnna();
        openFormFromHome();
        pickCategory("Electronics", "Phones");
        ((InputChooser) param("price")).getInternalButton().performClick();
        idle();
        // The price dialog is a DialogFragment found by its tag.
        DialogFragment price = dialog("PriceDialogFragment");
        View box = price.getView();
        box.findViewById(R.id.priceTypePrice).performClick();
        ((InputTextEdit) box.findViewById(R.id.priceInput)).setValue("1500");
        tap(box, post.getString(R.string.ready));
        // Only a digit of the amount is checked, whatever format the chooser shows the price in.
        assertTrue(chooserText(param("price")).contains("1"));
        ((InputSpinner) param("state")).setValue("used");

        type(R.id.titleView, "Nokia 3310, works");
        type(R.id.descriptionView, "Old but working phone with a charger.");
        view(R.id.rulesAggrementCheckbox).findViewById(R.id.checkbox).performClick();
        submit(PostAdSuccessFragment.class);
        Store.Ad ad = storedAd("Nokia 3310, works");
        // The stored price parameter is a list whose first two items are the price type and the
        // amount.
        assertEquals(Arrays.asList("price", "1500"), ((List<?>) ad.params.get("price")).subList(0, 2));
        assertEquals("used", ad.params.get("state"));
    }

    // G4: a user who is not logged picks the location in the chooser; the ad keeps it and waits for the
    // e-mail confirmation.
    @Test
    public void setTheLocation() {
        openFormFromHome();
        ((InputChooser) view(R.id.locationChooser)).getInternalButton().performClick();
        // The location is picked in three levels, region, city and district; each level's list
        // loads before its row can be tapped.
        Intent started = startedForResult(post, LocationChooserActivity.class);
        LocationChooserActivity chooser = Robolectric.buildActivity(LocationChooserActivity.class, started).setup().get();
        for (String name : new String[] {"Małopolskie", "Kraków", "Krowodrza"}) {
            TestSupport.idleUntil(() -> locationList(chooser) != null && rowOf(locationList(chooser), name) >= 0);
            tapRow(locationList(chooser), name);
        }
        returnResult(post, started, chooser);
        // Only the last level chosen is shown in the chooser.
        assertEquals("Krowodrza", chooserText(view(R.id.locationChooser)));

        fillJob("Tester for a shop app");
        type(R.id.contactPersonView, "Piotr");
        type(R.id.emailView, "piotr@example.com");
        submit(PostAdSuccessFragment.class);
        Store.Ad ad = storedAd("Tester for a shop app");
        // 2, 201 and 2001 are the ids stored for the picked region, city and district. An ad
        // posted without login waits for e-mail confirmation.
        assertEquals(Arrays.asList("2", "201", "2001", "waiting"), Arrays.asList(ad.regionId, ad.cityId, ad.districtId, ad.status));
        // The server created a user for the given e-mail and recorded the ad under that user's id.
        assertEquals(ad.userId, server.store().userByEmail("piotr@example.com").id);
    }

    private static ListView locationList(LocationChooserActivity chooser) {
        Fragment shown = chooser.getSupportFragmentManager().findFragmentById(R.id.container);
        // Null until the chooser's current fragment has a view, so idleUntil can poll this safely.
        return shown == null || shown.getView() == null ? null : (ListView) shown.getView().findViewById(R.id.list);
    }

    // G5: pictures picked in the gallery and one taken with the camera are uploaded into one bucket.
    @Test
    public void addPhotosFromGalleryAndCamera() throws Exception {
        loginAnna();
        openFormFromHome();
        addThreePhotos();
        // One bucket holds all three uploads, in slots 1 to 3 in upload order.
        assertEquals(3, bucket().slots.size());
        assertEquals(Arrays.asList("1", "2", "3"), bucket().ordered());
        // The caption shows the number of photos.
        assertTrue(((TextView) view(R.id.photo_caption)).getText().toString().contains("3"));
    }

    // G6: in the full-screen view a photo is rotated, another is made the main one and a third deleted;
    // posting sends the rotation and the order.
    @Test
    public void editPhotosFullScreen() throws Exception {
        loginAnna();
        openFormFromHome();
        addThreePhotos();
        List<NewAdvertPhoto> list = photos().getPhotosList();
        // The server slots of the second and third photos are read before any edit, to check the
        // posted order later.
        int second = list.get(1).getServerSlot();
        int third = list.get(2).getServerSlot();

        ((ViewGroup) view(R.id.photos_container)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
        ActivityController<NewAdPhotosActivity> c = Robolectric.buildActivity(NewAdPhotosActivity.class, started.intent).setup();
        NewAdPhotosActivity full = c.get();
        idle();
        full.findViewById(R.id.remove).performClick(); // the first one goes (removed at the server)
        // The removal is a server call, so the test waits for the bucket to shrink to two slots.
        TestSupport.idleUntil(() -> bucket().slots.size() == 2);
        full.findViewById(R.id.rotate).performClick(); // now showing the second one
        ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
        // Page 1 of the two photos left is the third photo, which set_as_main then makes the main
        // one.
        pager.setCurrentItem(1);
        idle();
        full.findViewById(R.id.set_as_main).performClick();
        // Back ends the activity with its result, which the next line hands to the form.
        full.onBackPressed();
        shadowOf(post).receiveResult(started.intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        assertEquals(2, photos().getPhotosList().size());

        fillJob("Photographer for ads");
        // The bucket is read before the post, so its order and revisions can be checked after it.
        Store.Photos p = bucket();
        submit(PostAdSuccessFragment.class);
        // The main photo comes first: the third photo's slot, then the second's.
        assertEquals(Arrays.asList(String.valueOf(third), String.valueOf(second)), p.ordered());
        // The rotated photo's slot has one revision.
        assertEquals(1, (int) p.revs.get(String.valueOf(second)));
        // The posted ad keeps the bucket's key.
        assertEquals(p.key, storedAd("Photographer for ads").riakKey);
    }

    // G6's rule: a removal that ends while the full-screen view is in the background still takes the photo away.
    @Test
    public void removalEndingInTheBackground() throws Exception {
        loginAnna();
        openFormFromHome();
        addThreePhotos();
        ((ViewGroup) view(R.id.photos_container)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
        ActivityController<NewAdPhotosActivity> c = Robolectric.buildActivity(NewAdPhotosActivity.class, started.intent).setup();
        idle();
        // AsyncTasks now queue on a paused executor, so the removal runs only when runAll is
        // called.
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        c.get().findViewById(R.id.remove).performClick();
        idle();
        // The full-screen activity pauses, saves its state and stops before the removal task has
        // run.
        c.pause().saveInstanceState(new Bundle()).stop();
        // The removal task runs here, with the activity in the background; idle() then delivers
        // its result.
        tasks.runAll();
        idle();
        c.restart().resume();
        c.get().onBackPressed();
        shadowOf(post).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        // Both the server bucket and the form have lost the removed photo.
        assertEquals(2, bucket().slots.size());
        assertEquals(2, photos().getPhotosList().size());
    }

    // G5's rule: photos left out of a new gallery pick are removed, even when that ends with the form in the background.
    @Test
    public void unpickedPhotosRemovedInTheBackground() throws Exception {
        loginAnna();
        openFormFromHome();
        addThreePhotos();
        // Only the first photo's path is kept for the new pick.
        ArrayList<String> kept = new ArrayList<>(Arrays.asList(photos().getPhotosList().get(0).getLocalPath()));
        view(R.id.photos_add_box).performClick();
        ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
        PausedExecutorService tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        // The form gets a new pick with one path, so the other two photos must be removed.
        shadowOf(post).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiPhotoChooseActivity.RESULT_IMAGE_PATH, kept));
        idle();
        // Stopping the form before the paused tasks run makes the removals end while it is in the
        // background.
        controller.pause().saveInstanceState(new Bundle()).stop();
        tasks.runAll();
        idle();
        controller.restart().resume();
        TestSupport.idleUntil(() -> photos().getPhotosList().size() == 1);
        // The server bucket also holds only the kept photo.
        assertEquals(1, bucket().slots.size());
    }

    // G3's rule: a parameter with several values chosen posts every one of them.
    @Test
    public void everyValueOfAParameterIsPosted() {
        // One ValueParameterField holds several values; buildPost spreads them over indexed keys.
        ValueParameterField rooms = new ValueParameterField("rooms", "rooms", "Rooms", null);
        rooms.value = new ArrayList<>(Arrays.asList("two", "three"));
        HashMap<String, ParameterField> fields = new HashMap<>();
        fields.put("rooms", rooms);
        Map<String, String> post = Postad.buildPost(fields);
        // The keys data[rooms][0] and data[rooms][1] keep the order the values were chosen in.
        assertEquals("two", post.get("data[rooms][0]"));
        assertEquals("three", post.get("data[rooms][1]"));
    }

    // G7: the preview shows the ad as it will look; its submit posts it.
    @Test
    public void previewThenSubmit() {
        loginAnna();
        openFormFromHome();
        fillJob("Android developer, preview");
        view(R.id.previewAdBtn).performClick();
        // peek leaves the intent in the queue, so the next line can still take it.
        TestSupport.idleUntil(() -> shadowOf(post).peekNextStartedActivityForResult().intent.getComponent().getClassName()
                .equals(AdPreviewActivity.class.getName()));
        ShadowActivity.IntentForResult started = shadowOf(post).getNextStartedActivityForResult();
        // Opening the preview stores nothing.
        assertEquals(null, storedAd("Android developer, preview"));
        AdPreviewActivity preview = Robolectric.buildActivity(AdPreviewActivity.class, started.intent).setup().get();
        idle();
        // The title is searched for as text anywhere in the preview's window.
        assertNotNull(find(preview.getWindow().getDecorView(), "Android developer, preview"));
        preview.findViewById(R.id.submit).performClick();
        // The preview's submit result goes back to the form, which then posts the ad.
        shadowOf(post).receiveResult(started.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        TestSupport.idleUntil(() -> shown() instanceof PostAdSuccessFragment);
        assertEquals("active", storedAd("Android developer, preview").status);
    }

    // G8: the category's promotions are listed with their prices; the chosen one leads to the payment
    // page, and paying there promotes the ad.
    @Test
    public void promotionAndPayment() throws Exception {
        loginAnna();
        openFormFromHome();
        fillJob("Team lead, promoted");
        // Promotions load after the category is picked, so the test waits for a known one to be
        // listed.
        TestSupport.idleUntil(() -> find(view(R.id.promotionContainer), "Top ad for 3 days") != null);
        // one promotion at a time: the total is the price of the one code that is sent
        tap(view(R.id.promotionContainer), "Highlight for 7 days");
        // The amount is the first word of the total's text.
        assertEquals("15.0", ((TextView) view(R.id.total)).getText().toString().split(" ")[0]);
        tap(view(R.id.promotionContainer), "Top ad for 3 days");
        // IT jobs cost three times the base price
        assertEquals("27.0", ((TextView) view(R.id.total)).getText().toString().split(" ")[0]);
        view(R.id.postAdBtn).performClick();
        // With a promotion chosen, the form closes after posting and opens the payment page.
        TestSupport.idleUntil(post::isFinishing);
        Intent web = shadowOf(post).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("URL");
        Store.Ad ad = storedAd("Team lead, promoted");
        // The payment URL names the stored ad's id and the single promotion code that was sent.
        assertTrue(url.contains("payment/?id=" + ad.id + "&code=topads_3"));
        // The payment page shows the same total, 27, in its own price format.
        assertTrue(http(url, "GET").contains("27,00 zł"));
        // Posting to the same URL pays, which sets the ad's top flag at the server.
        http(url, "POST");
        // The stored object is checked without being read again.
        assertTrue(ad.topAd);
    }

    // G9: an unfinished ad is kept when the form is left; the next form offers it back and restores it.
    @Test
    public void restoreUnfinishedDraft() {
        loginAnna();
        openFormFromHome();
        pickCategory("Jobs", "IT jobs");
        type(R.id.titleView, "Draft: QA engineer");
        // Destroying the activity while the form is unfinished keeps the draft.
        controller.pause().stop().destroy();

        // A plain intent, with no category or edit link, opens a new form that offers the draft
        // back.
        openForm(new Intent(RuntimeEnvironment.getApplication(), PostAdActivity.class));
        TestSupport.idleUntil(() -> dialog("retryDialog") != null && dialog("retryDialog").getView() != null);
        View ask = dialog("retryDialog").getView();
        // The offer shows the prompt string followed by the draft's title.
        assertNotNull(find(ask, post.getString(R.string.postad_you_stopped_adding_ad) + " Draft: QA engineer"));
        tap(ask, post.getString(R.string.postad_restore));
        // Restoring refills both the title and the picked category.
        assertEquals("Draft: QA engineer", ((InputTextEdit) view(R.id.titleView)).getValue());
        assertEquals("Jobs > IT jobs", chooserText(view(R.id.categoryChooser)));
    }

    // G10: the rules link opens the rules page in the in-app web view.
    @Test
    public void rulesPage() throws Exception {
        openFormFromHome();
        view(R.id.rulesLink).performClick();
        Intent web = shadowOf(post).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("URL");
        // The form opens the bare rules URL with no query.
        assertEquals(Config.getBaseUrl() + "rules", url);
        assertTrue(http(url, "GET").contains("<h1>Rules</h1>"));
        // The legal page is checked straight at the server.
        assertTrue(http(Config.getBaseUrl() + "legal", "GET").contains("<h1>Legal notice</h1>"));
    }

    // G11: after a post "post another in this category" opens a form for it; past the limit of active
    // ads the limit screen explains it and links to its page.
    @Test
    public void successThenLimitScreen() {
        loginAnna();
        // Seeds three more of the user's ads in category 42, so the next post succeeds and the one
        // after it is refused at the limit.
        for (int i = 0; i < 3; i++) {
            Store.Ad ad = new Store.Ad();
            ad.id = server.store().nextId("ads");
            ad.userId = 1001;
            ad.categoryId = "42";
            ad.title = "Sales job " + i;
            server.store().ads().put(String.valueOf(ad.id), ad);
        }
        openFormFromHome();
        fillJob("Fifth job ad");
        submit(PostAdSuccessFragment.class);
        assertEquals("Your ad is active: others can see it now.", ((TextView) view(R.id.postadSuccessConfirmation)).getText().toString());
        view(R.id.postNextInCategory).performClick();
        Intent again = shadowOf(post).getNextStartedActivity();
        // The intent for the next form carries the category just used, 41.
        assertEquals("41", again.getStringExtra(PostAdActivity.KEY_CATEGORY_ID));

        openForm(again);
        assertEquals("Jobs > IT jobs", chooserText(view(R.id.categoryChooser)));
        type(R.id.titleView, "Sixth job ad");
        type(R.id.descriptionView, "Remote work on a mobile app, full time.");
        view(R.id.rulesAggrementCheckbox).findViewById(R.id.checkbox).performClick();
        submit(PostAdLimitFragment.class);
        assertTrue(((TextView) view(R.id.messageBody)).getText().toString().contains("5 active ads"));
        view(R.id.openBrowser).performClick();
        Intent browser = shadowOf(post).getNextStartedActivity();
        // The limit page opens in the browser with category=4 in its query.
        assertEquals(Config.getBaseUrl() + "limit/?category=4", browser.getDataString());
        // The refused ad is not stored.
        assertEquals(null, storedAd("Sixth job ad"));
    }

    // G12: the owner edits an ad from its edit link: the form comes filled in with the ad's photo, the
    // change is stored and the photo stays.
    @Test
    public void editExistingAd() throws Exception {
        loginAnna();
        Store.Photos stored = new Store.Photos();
        stored.key = "c0ffee";
        // A one-photo bucket with its file on disk, linked to ad 5001 so the edit form loads it.
        stored.slots.put("1", "photos/c0ffee_1.jpg");
        picture(server.store().files().resolve("photos/c0ffee_1.jpg").toFile(), 64, 48);
        server.store().photos().put(stored.key, stored);
        server.store().ad("5001").riakKey = stored.key;

        startMain();
        // The edit link is the server's JSON edit URL for ad 5001.
        PostAdActivity.startEditAdActivity(main, Config.getBaseUrl() + "adding/edit/5001/?json=1");
        openForm(shadowOf(main).getNextStartedActivity());
        // The form is ready once the title is filled in and the one photo has been downloaded to a
        // non-empty local file.
        TestSupport.idleUntil(() -> "Toyota Corolla 1.6 petrol".equals(((InputTextEdit) view(R.id.titleView)).getValue())
                && photos().getPhotosList().size() == 1 && new File(photos().getPhotosList().get(0).getLocalPath()).length() > 0);
        // In edit mode the post button reads as an update.
        assertEquals(post.getString(R.string.post_update), ((Button) view(R.id.postAdBtn)).getText().toString());
        type(R.id.titleView, "Toyota Corolla 1.6, new tyres");
        submit(PostAdSuccessFragment.class);
        Store.Ad ad = server.store().ad("5001");
        // The title changed and the ad kept its photo bucket.
        assertEquals(Arrays.asList("Toyota Corolla 1.6, new tyres", "c0ffee"), Arrays.asList(ad.title, ad.riakKey));
        // Parameters the form did not touch keep their stored values.
        assertEquals(Arrays.asList("price", "32000"), ((List<?>) ad.params.get("price")).subList(0, 2));
        assertEquals("2014", ad.params.get("year"));
    }

    // A required parameter left empty (the phone's price) and a too short title: nothing is stored and
    // the form marks both fields.
    @Test
    public void missingRequiredFieldIsMarked() {
        loginAnna();
        openFormFromHome();
        pickCategory("Electronics", "Phones");
        // Three characters are too short for a title, so this field must be marked as well.
        type(R.id.titleView, "Nok");
        type(R.id.descriptionView, "Old but working phone with a charger.");
        view(R.id.rulesAggrementCheckbox).findViewById(R.id.checkbox).performClick();
        view(R.id.postAdBtn).performClick();
        // The price field is marked once the form has checked its fields after the click.
        TestSupport.idleUntil(() -> param("price").isError());
        assertTrue(((InputBase) view(R.id.titleView)).isError());
        assertEquals(post.getString(R.string.postad_error_global), ShadowToast.getTextOfLatestToast());
        // The store still holds 12 ads, the same count the assertion expects after this refused
        // post.
        assertEquals(12, server.store().ads().size());
    }

    // Someone else's ad can't be edited: the form says so and closes.
    @Test
    public void editingAnotherUsersAdIsRefused() {
        loginAnna();
        startMain();
        // Ad 5002 is not the logged user's ad.
        PostAdActivity.startEditAdActivity(main, Config.getBaseUrl() + "adding/edit/5002/?json=1");
        controller = Robolectric.buildActivity(PostAdActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        post = controller.get();
        runStartedService(ParametersService.class);
        // The activity finishes by itself after the refusal, and a toast gives the reason.
        TestSupport.idleUntil(post::isFinishing);
        assertEquals("You can't edit this ad", ShadowToast.getTextOfLatestToast());
    }
}
