package com.ixlerel.dev291430.app1170589;

/**
 * State that the screens share while the app runs.
 */
public final class AppSettings {
    /** Whether the next screen opened restores its saved state. */
    public static boolean restoreState;
    /** The list position that the next screen opened starts at. */
    public static int lastPosition;

    private AppSettings() {
    }
}
