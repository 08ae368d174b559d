/*
 * Computes the app label once in the constructor and appends it to every description.
 * getDescription reads only the throwable's own top frame, not the frames of its cause.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.ExceptionParser;

/**
 * Describes an exception for analytics as "thread, throwable, first stack frame, app": for example
 * "Thread: main, Exception: java.lang.IllegalStateException: bad state, at a.B.run:42, App:
 * net.ralvomex.vr 1.0".
 */
public final class ErrorReporter implements ExceptionParser {

    private final String app;

    public ErrorReporter(Context context) {
        String packageName = context.getPackageName();
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only printed; construction still completes.
            e.printStackTrace();
        }
        // Without a version name only the package is named.
        app = version == null ? packageName : packageName + " " + version;
    }

    @Override
    public final String getDescription(String threadName, Throwable t) {
        StackTraceElement[] trace = t.getStackTrace();
        // A throwable built without a stack trace has no frame to name.
        String where = trace.length == 0
                ? "unknown"
                : trace[0].getClassName() + "." + trace[0].getMethodName() + ":" + trace[0].getLineNumber();
        // A null message prints as the text null, and a frame without line information shows a
        // negative number after the colon.
        return "Thread: " + threadName
                + ", Exception: " + t.getClass().getName() + ": " + t.getMessage()
                + ", at " + where
                + ", App: " + app;
    }
}
