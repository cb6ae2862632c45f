package com.ixlerel.dev291430.app1170589;

/**
 * A CancelableTask that is only a flag, set on one thread and read on another.
 */
public class CancelSignal implements CancelableTask {
    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
