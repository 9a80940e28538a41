package com.garsavio;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import backend.BackendServer;
import pl.velvolin.R;
import pl.velvolin.StartApp;
import pl.velvolin.TestSupport;
import pl.velvolin.activities.MainActivity;

/**
 * The README's start command for the agent (not a test; surefire runs it only when named with -Dtest=StartAgent):
 * does the instrumenting host's part for the app's launcher activity (run against the backend replacement):
 * hooks it, answers the port request as the device service, connects one loopback peer and prints the port
 * and the element tree GetFullHierachy serves: its windows, and its shown views that have a text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAgent {

    @Test
    public void start() throws Exception {
        BackendServer server = TestSupport.startBackend();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            AgentTestBase.hook(activity);
            Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
            TestSupport.idleUntil(() -> StartApp.countersShown(home));
            Map tree = (Map) AgentTestBase.call("GetFullHierachy");
            StringBuilder out = new StringBuilder("\n=== Garsavio agent on port " + AgentTestBase.port
                    + ": GetFullHierachy from a loopback peer ===\n");
            int count = print(tree, out);
            out.append("Elements: ").append(count).append('\n');
            System.out.println(out);
        } finally {
            server.stop();
        }
    }

    /** Prints the node if it is a window (or above) or a shown view with a text; gives the number of elements. */
    static int print(Map node, StringBuilder out) {
        String kind = node.containsKey("Brand") ? "Device" : node.containsKey("FormType") ? (String) node.get("FormType")
                : "android.app.Activity".equals(node.get("Classname")) ? "Activity" : "View";
        Object text = node.containsKey("Text") ? node.get("Text") : node.getOrDefault("Title", node.get("Device"));
        if (!kind.equals("View") || Boolean.TRUE.equals(node.get("Visible")) && text != null && !"".equals(text)) {
            out.append(String.format("  %-8s %-46s %s%n", kind, node.getOrDefault("Classname", node.get("Manufacturer")), text));
        }
        int count = 1;
        for (Object child : (List) node.get("Children")) {
            count += print((Map) child, out);
        }
        return count;
    }
}
