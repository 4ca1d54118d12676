/*
 * Immutable pairing of a Runnable with its tag; queue code matches entries by tag, and the runner
 * executes the Runnable.
 */
package com.pritavex.utilities.networkcontrol;

// a queued operation together with its tag
public class QueuedOperation {
    private final Runnable networkObject;
    private final String tag;

    public QueuedOperation(Runnable run, String name) {
        networkObject = run;
        tag = name;
    }

    protected String getTag() {
        return tag;
    }

    protected Runnable getOperation() {
        return networkObject;
    }
}
