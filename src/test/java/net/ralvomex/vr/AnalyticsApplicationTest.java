/*
 * Robolectric tests of crash reporting. An uncaught exception on a background thread must be
 * logged under tag Analytics as a fatal exception hit, and it must still reach the handler
 * installed before the application started. Hits stop once the privacy preference turns sharing
 * off. A second test pins the exact description ErrorReporter builds, with and without a stack
 * frame.
 */
package net.ralvomex.vr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.ErrorReporter;

/** The application's tracker, crash reports through ErrorReporter, and the opt-out preference. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {

    /**
     * Throwing on a fresh thread named crasher runs the default uncaught-exception chain. join
     * returns only after that thread's handler has finished, so the assertions see its effects.
     */
    private static Throwable crash(String message) throws InterruptedException {
        IllegalStateException e = new IllegalStateException(message);
        Thread thread = new Thread(() -> { throw e; }, "crasher");
        thread.start();
        thread.join();
        return e;
    }

    /**
     * Collects the messages Robolectric captured under the Analytics tag. Each one is one hit.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) hits.add(item.msg);
        return hits;
    }

    @Test
    public void uncaughtExceptionIsSentAsFatalHitAndReachesPreviousHandlerUntilOptedOut() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        List<Throwable> reached = new ArrayList<>();
        // Installed before the application's onCreate, so the application's handler wraps this one
        // and must pass every crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> reached.add(e));
        try {
            // The process starts: Android creates the application named in the manifest.
            RuntimeEnvironment.getApplication().onCreate();
            Throwable first = crash("boom");
            assertEquals(List.of(first), reached);
            assertEquals(1, hits().size());
            String hit = hits().get(0);
            // t=exception with exf=1 is the fatal exception hit the test name refers to. The text
            // "dry run, not sent" shows it was only logged.
            assertTrue(hit, hit.contains("dry run, not sent") && hit.contains("&t=exception") && hit.contains("&exf=1"));
            // The description holds the thread name and the throwable, then the first stack frame.
            // That frame is the lambda in this test class.
            assertTrue(hit, hit.contains("&exd=Thread: crasher, Exception: java.lang.IllegalStateException: boom, at "
                    + getClass().getName()));

            // Sharing switched off in the preferences, heard by the running menu.
            Robolectric.buildActivity(MenuActivity.class).setup();
            prefs.edit().putBoolean("pref_privacy_ga", false).commit();
            Throwable second = crash("dropped");
            // The earlier handler still receives the second crash, but the hit count stays at one.
            assertEquals(List.of(first, second), reached);
            assertEquals(1, hits().size());
        } finally {
            prefs.edit().putBoolean("pref_privacy_ga", true).commit(); // the stand-in's opt-out outlives the test
            // Putting the original default handler back keeps the recording lambda from catching
            // crashes in later tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void errorReporterNamesThreadThrowableFrameAndApp() {
        ErrorReporter reporter = new ErrorReporter(RuntimeEnvironment.getApplication());
        Exception e = new IllegalStateException("bad state");
        // One synthetic frame fixes the "at class.method:line" part. The empty trace set below
        // must print "at unknown" instead.
        e.setStackTrace(new StackTraceElement[]{new StackTraceElement("a.B", "run", "B.java", 42)});
        assertEquals("Thread: main, Exception: java.lang.IllegalStateException: bad state, at a.B.run:42, App: net.ralvomex.vr 1.0",
                reporter.getDescription("main", e));
        e.setStackTrace(new StackTraceElement[0]);
        assertEquals("Thread: t, Exception: java.lang.IllegalStateException: bad state, at unknown, App: net.ralvomex.vr 1.0",
                reporter.getDescription("t", e));
    }
}
