/*
 * Uncaught-exception handler that swallows two kinds of SecurityException coming from Play
 * Services analytics and ads code, logging a Crashlytics marker instead, and forwards every other
 * throwable to the handler it wraps.
 */
package pl.velvolin.helpers;

import com.crashlytics.android.Crashlytics;

public class ErrorHandler implements Thread.UncaughtExceptionHandler{

    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * The wrapped handler must not be null, since every unmatched throwable is forwarded to it.
     */
    public ErrorHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        super();
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(ex instanceof RuntimeException){

            if(ex instanceof SecurityException){

                // A SecurityException is dropped when any frame of its stack trace belongs to the
                // analytics package.
                StackTraceElement[] stackTraceList = ex.getStackTrace();


                if(stackTraceList != null) {
                    for (StackTraceElement trace : stackTraceList) {
                        if (trace.getClassName().contains("com.google.android.gms.analytics")) {
                            Crashlytics.log("com.google.android.gms.analytics.handled");
                            return;
                        }
                    }
                }

            }

            // Otherwise a RuntimeException is dropped when its direct cause is a SecurityException
            // whose message mentions the ads package; deeper causes are not examined.
            Throwable cause = ex.getCause();

            if(cause != null && cause instanceof SecurityException){

                String causeMessage = cause.getMessage();

                if(causeMessage != null && causeMessage.contains("com.google.android.gms.ads")){

                    Crashlytics.log("com.google.android.gms.ads.handled");
                    return;
                }
            }
        }
        defaultHandler.uncaughtException(thread, ex);
    }
}
