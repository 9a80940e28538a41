/*
 * Starts the in-process backend, launches MainActivity and waits until every category row on the
 * home screen has its counter. It then prints the title, the city header, each category with its
 * counter, the post button's visibility and the side menu's entries. Last, it draws the window
 * into a bitmap and saves it as a PNG. A finally block stops the backend whether or not these
 * steps succeed.
 */
package pl.velvolin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;
import pl.velvolin.activities.MainActivity;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.fragments.NavigationDrawerFragment;
import pl.velvolin.fragments.categories.CategoryListFragment;

/**
 * The README's start command (not a test; surefire runs it only when named with -Dtest=StartApp):
 * starts the backend replacement, launches the app's launcher activity under Robolectric and prints
 * what the home screen shows; it also saves a picture of the window as target/home.png (or the file -Dvelvolin.png names).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // startBackend also points the app at this server, so it must run before the activity is
        // built.
        BackendServer server = TestSupport.startBackend();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
            // The counters arrive from background requests; idleUntil polls countersShown until
            // every row has one, or fails after 15 s.
            TestSupport.idleUntil(() -> countersShown(home));
            // One more idle runs main-thread work queued after the condition first held, so the
            // printed views are up to date.
            shadowOf(Looper.getMainLooper()).idle();

            StringBuilder out = new StringBuilder();
            out.append("\n=== Velvolin home screen (backend ").append(pl.velvolin.config.Config.getDomain()).append(") ===\n");
            out.append("Title: ").append(activity.getSupportActionBar().getTitle()).append('\n');
            ListView list = list(home).getListView();
            // The header is only searched for once the list has child views; before layout there
            // would be nothing to find.
            View header = list.getChildCount() > 0 ? list.findViewById(R.id.cityLabel) : null;
            if (header != null) {
                out.append("City: ").append(((TextView) header).getText()).append('\n');
            }
            out.append("Categories (ads):\n");
            // Adapter positions count header rows too, so the loop starts after them and stops at
            // getCount.
            for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
                // A null convertView makes the adapter inflate a fresh row, independent of what
                // the list currently shows.
                View row = list.getAdapter().getView(i, null, list);
                out.append(String.format("  %-32s %s%n", ((TextView) row.findViewById(R.id.name)).getText(),
                        ((TextView) row.findViewById(R.id.counter)).getText()));
            }
            View post = activity.findViewById(R.id.postAdButton);
            out.append("Post ad button: ").append(post.getVisibility() == View.VISIBLE ? "shown" : "hidden").append('\n');
            NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            // The drawer fragment's root view is cast to a ListView; each entry's text sits under
            // R.id.text.
            ListView menu = (ListView) drawer.getView();
            out.append("Side menu:");
            for (int i = 0; i < menu.getCount(); i++) {
                View row = menu.getAdapter().getView(i, null, menu);
                out.append(i == 0 ? " " : " | ").append(((TextView) row.findViewById(R.id.text)).getText());
            }
            out.append('\n');

            View window = activity.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so a window not yet measured still gets
            // a 1×1 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The velvolin.png property overrides the output path; without it the file goes to
            // target/home.png.
            File png = new File(System.getProperty("velvolin.png", "target/home.png"));
            png.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            out.append("Window picture: ").append(png.getAbsolutePath()).append('\n');
            System.out.println(out);
        } finally {
            server.stop();
        }
    }

    /**
     * Returns the fragment in the home fragment's R.id.container, or null when none has been added
     * yet.
     */
    private static CategoryListFragment list(Fragment home) {
        return (CategoryListFragment) home.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** True once the home screen shows its categories with their counters. */
    public static boolean countersShown(Fragment home) {
        CategoryListFragment list = list(home);
        // Before the child fragment exists or has created its view there is no adapter to read, so
        // the check answers false.
        ListAdapter adapter = list == null || list.getView() == null ? null : list.getListAdapter();
        // An empty adapter also counts as not shown, so the wait cannot pass before the categories
        // load.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A single row whose counter is still null keeps the wait going.
            if (((SimpleCategory) adapter.getItem(i)).counter == null) {
                return false;
            }
        }
        return true;
    }
}
