package com.ixlerel.dev291430.app1170589;

/**
 * Work that another thread may ask to stop; the work checks isCancelled as it goes.
 */
public interface CancelableTask {
    void cancel();

    boolean isCancelled();
}
