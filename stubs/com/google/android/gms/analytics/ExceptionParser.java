// Stand-in for Google Analytics' ExceptionParser (com.google.android.gms.analytics), written from its
// callers: turns an uncaught exception into the description of its exception hit.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
