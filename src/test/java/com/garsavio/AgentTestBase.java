package com.garsavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.communication.MessageReader;
import com.garsavio.rpc.RpcMessage;
import com.garsavio.rpc.RpcMethodCall;
import com.garsavio.rpc.RpcMethodResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import pl.velvolin.TestSupport;

/**
 * Host side of the agent under Robolectric: a plain activity with a small view tree is hooked with
 * GarsavioAndroidAutomation.Hook; the test plays the device service that hands out the channel's
 * port, and a peer socket on loopback drives the agent one message a line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class AgentTestBase {
    /** Port the device service assigns (one channel per sandbox), and every request it got. */
    static int port;
    static final List<String> serviceLog = new CopyOnWriteArrayList<>();
    static final ComponentName SERVICE = new ComponentName("com.garsavio.services.deviceservice",
            "com.garsavio.services.deviceservice.GarsavioIntentService");

    protected HostActivity activity;
    protected Button button, far;
    protected EditText edit;
    protected SeekBar seek;
    protected Spinner spinner;
    protected ListView list;
    protected ScrollView scroll;
    protected Probe probe;
    protected int clicks;
    /** Run on the main thread while waiting for a reply (a test can play a web page here). */
    static Runnable onPump = () -> { };

    /** The host activity. */
    public static class HostActivity extends Activity {
    }

    /** A custom view: records the touches it gets and has a field of its own. */
    public static class Probe extends View {
        String label = "probe";
        final List<MotionEvent> events = new ArrayList<>();

        public Probe(android.content.Context context) {
            super(context);
            setOnTouchListener((v, e) -> events.add(MotionEvent.obtain(e)));
        }
    }

    @Before
    public void hook() throws Exception {
        onPump = () -> { };
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        button = add(root, new Button(activity), 50);
        button.setText("OK");
        button.setOnClickListener(v -> clicks++);
        edit = add(root, new EditText(activity), 50);
        edit.setText("hello");
        seek = add(root, new SeekBar(activity), 30);
        spinner = add(root, new Spinner(activity), 40);
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list = add(root, new ListView(activity), 80);
        String[] rows = new String[40];
        Arrays.setAll(rows, i -> "row " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        probe = add(root, new Probe(activity), 30);
        scroll = add(root, new ScrollView(activity), 60);
        LinearLayout inner = new LinearLayout(activity);
        inner.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(inner);
        add(inner, new View(activity), 200);
        far = add(inner, new Button(activity), 40);
        far.setText("Far");
        activity.setContentView(root);
        hook(activity);
        call("GetFullHierachy");
    }

    /** The instrumenting host's part: hooks the activity and, as the device service, hands the agent its port. */
    static void hook(Activity activity) throws Exception {
        GarsavioAndroidAutomation.initialize();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addServiceIfNotPresent(SERVICE);
        pm.addIntentFilterForService(SERVICE, new IntentFilter(SERVICE.getClassName()));
        GarsavioAndroidAutomation.Hook(activity);
        TestSupport.idleUntil(() -> serveDeviceService());
    }

    @After
    public void stopCapture() {
        GarsavioAndroidAutomation.getEventCapture().stopCapture();
    }

    static <T extends View> T add(ViewGroup parent, T view, int height) {
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    /**
     * The device service: answers a port request by broadcast and logs each request. True once
     * the hooked activity was reported running.
     */
    static boolean serveDeviceService() {
        boolean running = false;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent request; (request = shadowOf(app).getNextStartedService()) != null; ) {
            if (!SERVICE.equals(request.getComponent())) {
                continue;
            }
            String action = request.getStringExtra("action");
            serviceLog.add(action + " " + request.getStringExtra("param0") + " " + request.getStringExtra("param1"));
            if (action.equals("GetAssignedPort")) {
                if (port == 0) {
                    port = freePort();
                }
                app.sendBroadcast(new Intent("GarsavioServiceResponce")
                        .addCategory(Intent.CATEGORY_DEFAULT).putExtra("response", "" + port));
            }
            running |= "running".equals(request.getStringExtra("param1"));
        }
        return running;
    }

    static int freePort() {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** One call from the peer on its own connection; the main looper runs until the reply is in. */
    static Object call(String method, Object... args) throws Exception {
        RpcMethodCall request = new RpcMethodCall(method);
        request.params.addAll(Arrays.asList(args));
        FutureTask<RpcMessage> reply = new FutureTask<>(() -> {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                PrintWriter out = new PrintWriter(socket.getOutputStream());
                out.println(request.toXml());
                out.flush();
                return new MessageReader(socket.getInputStream()).ReadIncomingMessage();
            }
        });
        new Thread(reply).start();
        TestSupport.idleUntil(() -> {
            onPump.run();
            return reply.isDone();
        });
        List params = ((RpcMethodResponse) reply.get()).params;
        return params.isEmpty() ? null : params.get(0);
    }

    /** The element id the agent gave a view (the tree must have been dumped). */
    protected static int id(View view) {
        return GarsavioAndroidAutomation.getElementCache().findElement(view).getId();
    }

    protected static int[] center(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** First node of the tree whose property key has the value. */
    protected static Map find(Map node, String key, Object value) {
        if (value.equals(node.get(key))) {
            return node;
        }
        for (Object child : (List) node.get("Children")) {
            Map found = find((Map) child, key, value);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user's touch on the window, as the framework delivers it. */
    protected void touch(int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
    }
}
