/*
 * Measures named durations and queues finished timings for sending off the UI thread. start puts a
 * new Timer into activeTimers under its name. stop ends that timer, moves it to queuedTimers and
 * schedules pushTimers on a two-thread executor. pushTimers drains the queue into JSON strings
 * under the class lock and hands them, with the session id, to postTimers.
 */
package pl.velvolin.profiler;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import pl.velvolin.helpers.Helpers;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.JacksonConverter;

/**
 * The class can be used to collect timers and queue them for sending.
 * 
 * <p>
 * Example usage:
 * 
 * <pre>
 * <ul>
 * <li>Start timer:</li>
 * <p>
 * <p>Profiler.start("someName");</p>
 * <p>&nbsp;</p>
 * <li>Stop timer</li>
 * <p>Profiler.stop("someName")<p>
 * </ul>
 * </pre>
 */
public class Profiler {

    /**
     * Keyed by timer name, so starting a name that is already running replaces the earlier timer.
     */
    protected static HashMap<String, Timer>  activeTimers;
    protected static List<Timer>             queuedTimers   = new ArrayList<Timer>();
    /**
     * Random 40-character session id; while it is null the profiler counts as not initialized.
     */
    protected static String                  id;
    protected static Context                 context;
    private static ExecutorService           executor       = Executors.newFixedThreadPool(2);
    
    /**
     * Creates the session id and timer collections on first use.
     */
    public static void initialize() {
        if (id == null) {
            id = Helpers.randomString(40);
            queuedTimers = new ArrayList<Timer>();
            activeTimers = new HashMap<String, Timer>();
        }
    }

    public static void start(String name) {
        initialize();
        activeTimers.put(name, new Timer(name));
    }

    /**
     * Returns the elapsed milliseconds, or -1 when no timer of this name is running, for example
     * on a second stop of the same name.
     */
    public static long stop(String name) {
        initialize();
        Timer timer = activeTimers.get(name);
        long stop = -1;
        if (timer != null) {
            stop = timer.stop();
            // The queue is shared with pushTimers on executor threads, so both adding and draining
            // hold the class lock.
            synchronized (Profiler.class) {
                queuedTimers.add(timer);
            }
            activeTimers.remove(name);

            Log.d("Tab::Timer ", "["+name+": "+stop+"ms]");
            
            if (queuedTimers.size() > 0) {
                pushTimersAsync();
            }
        }
        return stop;
    }

    /**
     * Submits pushing of the queued timers to the executor.
     */
    protected static void pushTimersAsync() {
        
     // create new thread
        Thread localThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on an executor thread; the surrounding Thread object is only submitted as a
                // Runnable and never started itself.
                pushTimers();
            }
        });
     // get or create the executor
        ExecutorService localExecutorService = getExecutor();
        
     // submit the task
        if (localThread != null && localExecutorService != null)
            localExecutorService.submit(localThread);
  
        
        }

    protected static void pushTimers() {
        ArrayList<String> params = new ArrayList<String>();
        // The queue is copied and cleared inside the lock, and sending happens after the lock is
        // released, so stop is not blocked during the send.
        synchronized (Profiler.class) {
            if (queuedTimers.size() > 0) {
                for (Timer t : queuedTimers) {
                    params.add(createJSONFromTimer(t));
                }
                queuedTimers.clear();
            }
        }
        if (params.size() > 0) {
            // Send failures are swallowed, and drained timers are not put back in the queue.
            try {
                postTimers(id, params);
            } catch (Exception e) {
            }
        }
    }

    protected static String createJSONFromTimer(Timer t) {
        JSONObject json = new JSONObject();
        // If a put fails, the string is returned as initialized rather than as partial JSON.
        String s = "";
        try {
            json.put("name", t.name);
            json.put("start", t.start);
            json.put("stop", t.stop);
            json.put("time", t.time);
            s = json.toString();
        } catch (Exception e) {
        }
        return s;
    }
    
    /**
     * Rebuilds the pool only if the field was set to null; otherwise returns the one created at
     * class load.
     */
    private static ExecutorService getExecutor()
    {
     try {
      if (executor == null) 
       executor = Executors.newFixedThreadPool(2);
     
      return executor;
     } finally {
          }
    }
    
    public static void postTimers(final String id,
            final ArrayList<String> fields) throws RetrofitError, Exception {
     
        restAdapterGen();
    }
    
    /**
     * Builds a Jackson-backed Retrofit client for ProfilerService with full request and response
     * logging.
     */
    public static ProfilerService restAdapterGen() {        
        String baseUrl = "http://profiler.example/androidprofiller/";
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(baseUrl);
        builder.setConverter(new JacksonConverter());
        RestAdapter restAdapter = builder.build();
        restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);

        return restAdapter.create(ProfilerService.class);
    }
}
