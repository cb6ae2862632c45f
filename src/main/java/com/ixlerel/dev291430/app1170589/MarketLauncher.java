package com.ixlerel.dev291430.app1170589;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store links for the store that the app is published in (the store setting). A link that
 * no app on the device can open falls back to its web address.
 */
public final class MarketLauncher {
    /** The store setting: "google", "amazon" or "other" (whose web address is other_store_url). */
    public static String store = "google";

    private MarketLauncher() {
    }

    public static boolean isAmazon() {
        return "amazon".equals(store);
    }

    public static boolean isOtherMarket() {
        return "other".equals(store);
    }

    /** The Amazon id of an app page sublink ("details?id=PACKAGE"); "" for any other sublink. */
    public static String resolveMarketId(String sublink) {
        return sublink.startsWith("details?id=") ? "android?p=" + sublink.substring("details?id=".length()) : "";
    }

    /** The other store's web address for the sublink; null when the app names none. */
    public static String resolveStoreUrl(Context context, String sublink) {
        String base = context.getString(R.string.other_store_url);
        return base.isEmpty() ? null : base + sublink;
    }

    public static void openLink(Context context, String link, String webAddress) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress)));
        }
    }
}
