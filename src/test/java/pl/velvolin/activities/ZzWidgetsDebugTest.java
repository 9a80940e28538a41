package pl.velvolin.activities;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzWidgetsDebugTest {
    @Test
    public void dump() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("MENU " + shadowOf(activity).getOptionsMenu());
        dump(activity.getWindow().getDecorView(), "");
    }
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getName() + " id=" + v.getId() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + " cd=" + v.getContentDescription());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
