package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1612635784_9fef050407 {
    public void runIntent(Context context) {
        // One store sublink resource is reused for every market, and each branch builds its own
        // URL from it.
        String sublink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1612635784_9fef050407_sublink);
        if (MarketLauncher.isAmazon()) {
            String marketId = MarketLauncher.resolveMarketId(sublink);
            // An empty resolved id leaves no link to open, so a short toast is shown instead.
            if (marketId.length() > 0) {
                MarketLauncher.openLink(context, new StringBuilder("amzn://apps/").append(marketId).toString(), new StringBuilder("http://www.amazon.com/gp/mas/dl/").append(marketId).toString());
                return;
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (MarketLauncher.isOtherMarket()) {
            String storeUrl = MarketLauncher.resolveStoreUrl(context, sublink);
            // A null or empty store URL makes this a silent no-op.
            if (storeUrl != null && !storeUrl.equals("")) {
                MarketLauncher.openLink(context, storeUrl, storeUrl);
                return;
            }
            return;
        } else {
            MarketLauncher.openLink(context, new StringBuilder("market://").append(sublink).toString(), ((sublink.startsWith("details?") || sublink.startsWith("developer?")) ? "http://play.google.com/store/apps/" : sublink.startsWith("dev?") ? "https://play.google.com/store/apps/" : "http://play.google.com/store/") + sublink);
            return;
        }
    }
}
