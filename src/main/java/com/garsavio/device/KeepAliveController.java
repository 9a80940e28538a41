/*
 * Runs a KeepAliveTask on a daemon thread. Start first stops any task already running, so at most
 * one task is kept referenced.
 */
package com.garsavio.device;

public class KeepAliveController {

    public void Start() {
        if (keepAliveTask != null) {
            keepAliveTask.Stop();
        }
        keepAliveTask = new KeepAliveTask(this);
        Thread t = new Thread(keepAliveTask);
        t.setDaemon(true);
        t.start();
    }

    public void Stop() {
        keepAliveTask.Stop();
    }
    
    /**
     * Static, so it is shared by every controller: Start on one instance stops the task another
     * instance started.
     */
    private static KeepAliveTask keepAliveTask;
    
}
