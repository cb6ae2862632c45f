/*
 * Callback bound to one outer Audioplayer_1612565025_38557527df instance and one AudioItem: load
 * results go with that item to the outer access$3300, and status updates with code -3 or -1 store
 * the new URL in the outer resolvedUrl.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612565025_38557527df$16 implements com.ixlerel.dev291430.app1170589.ResolveCallback.Callback {
    final Audioplayer_1612565025_38557527df this$0;
    final com.ixlerel.dev291430.app1170589.AudioItem val$item;

     Audioplayer_1612565025_38557527df$16(Audioplayer_1612565025_38557527df outer, com.ixlerel.dev291430.app1170589.AudioItem item) {
        this.this$0 = outer;
        this.val$item = item;
        
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        Audioplayer_1612565025_38557527df.access$3300(this.this$0, this.val$item, loadResult);
    }

    @Override
    public final void onStatus(String newUrl, int httpStatusCode) {
        // Any other code leaves resolvedUrl unchanged.
        if (httpStatusCode == -3 || httpStatusCode == -1) {
            this.this$0.resolvedUrl = newUrl;
        }
    }
}
