/*
 * Builds the demo activity under Robolectric, finds its search view by walking the window's view
 * tree, then types into the search field and fires the keyboard's search action. It checks the
 * toasts Robolectric records: first the typed text, then a second toast for an empty query.
 */
package pl.velvolin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.velvolin.R;
import pl.velvolin.widgets.search.SearchView;

/** The search view demo screen echoes the submitted query in a toast (job O1). */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    // O1
    @Test
    public void submittedQueryIsEchoed() {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window, so the action bar's views are part of the decor view tree searched below.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().visible().get();
        // Runs any work still queued on the main looper after setup, so the views exist before the
        // tree is searched.
        shadowOf(Looper.getMainLooper()).idle();
        SearchView searchView = find(activity.getWindow().getDecorView());
        assertNotNull("search view in the action bar", searchView);
        // Looking the field up inside the search view keeps a view with the same id elsewhere in
        // the window from being picked.
        SearchView.SearchAutoComplete field = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

        field.setText("rower");
        // Calling onEditorAction with IME_ACTION_SEARCH does what pressing the keyboard's search
        // key would do.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("rower", ShadowToast.getTextOfLatestToast());

        // acceptEmptySubmit(true): an empty query is submitted too
        field.setText("");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // shownToastCount counts every toast shown so far in the test, so 2 means the empty submit
        // made its own toast rather than being dropped.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search over the children in index order, the root included; returns the first
     * SearchView it meets, or null when the tree holds none.
     */
    private static SearchView find(View view) {
        if (view instanceof SearchView) {
            return (SearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SearchView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
