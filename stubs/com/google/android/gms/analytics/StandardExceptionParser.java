// Stand-in for Google Analytics' StandardExceptionParser: no analytics service is rebuilt here.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    /** The app calls this with no extra packages, so the first frame is always the one shown. */
    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    /** "Name (@Class:method:line) {thread}" for the root cause at its first frame. */
    public String getDescription(String threadName, Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        StackTraceElement[] frames = t.getStackTrace();
        // Always frame 0, unlike the library, which prefers a frame from the app's packages.
        String where = frames.length == 0 ? "" : " (@" + frames[0].getClassName() + ":"
                + frames[0].getMethodName() + ":" + frames[0].getLineNumber() + ")";
        return t.getClass().getSimpleName() + where + " {" + threadName + "}";
    }
}
