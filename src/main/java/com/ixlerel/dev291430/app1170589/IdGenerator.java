package com.ixlerel.dev291430.app1170589;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request codes that differ from each other for the life of the process.
 */
public final class IdGenerator {
    private static final AtomicInteger lastId = new AtomicInteger();

    private IdGenerator() {
    }

    public static int next() {
        return lastId.incrementAndGet();
    }
}
