package com.ixlerel.dev291430.app1170589;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1612635784_9fef050407 {
    public void runIntent(Context context) {
        // One store sublink resource is reused for every market, and each branch builds its own
        // URL from it.
        String string = context.getApplicationContext().getResources().getString(R.string.Googleplay_1612635784_9fef050407_sublink);
        if (MarketLauncher.isAmazon()) {
            String marketId = MarketLauncher.resolveMarketId(string);
            // An empty resolved id leaves no link to open, so a short toast is shown instead.
            if (marketId.length() > 0) {
                MarketLauncher.openLink(context, new StringBuilder("amzn://apps/").append(marketId).toString(), new StringBuilder("http://www.amazon.com/gp/mas/dl/").append(marketId).toString());
                return;
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link, 0).show();
                return;
            }
        } else if (MarketLauncher.isOtherMarket()) {
            string = MarketLauncher.resolveStoreUrl(context, string);
            // A null or empty store URL makes this a silent no-op.
            if (string != null && !string.equals("")) {
                MarketLauncher.openLink(context, string, string);
                return;
            }
            return;
        } else {
            MarketLauncher.openLink(context, new StringBuilder("market://").append(string).toString(), ((string.startsWith("details?") || string.startsWith("developer?")) ? "http://play.google.com/store/apps/" : string.startsWith("dev?") ? "https://play.google.com/store/apps/" : "http://play.google.com/store/") + string);
            return;
        }
    }
}
