package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.content.Intent;

/**
 * Opens a dashboard entry by its class name: an activity of the manifest is started; any other
 * class is created and its runIntent(Context) called.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void open(Context context, String className) {
        Intent intent = new Intent().setClassName(context, className);
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
            return;
        }
        try {
            Class<?> type = Class.forName(className);
            type.getMethod("runIntent", Context.class).invoke(type.newInstance(), context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot open " + className, e);
        }
    }
}
