/*
 * Callback for resolving one AudioItem: results go to the outer object's access$3300 together with
 * that item, and some error messages are kept as the outer trackErrorMessage.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612565059_c73490c45a$16 implements ResolveCallback.Callback {
  final Audioplayer_1612565059_c73490c45a outer;
final AudioItem item;
   Audioplayer_1612565059_c73490c45a$16(Audioplayer_1612565059_c73490c45a paramoutter,AudioItem paramitem)
 {
outer = paramoutter;
item = paramitem;
}
  @Override
  public final void onResult(com.ixlerel.dev291430.app1170589. LoadResult results) {
    Audioplayer_1612565059_c73490c45a.access$3300(outer,item, results) ;
  }

  @Override
  public final void onError(String string, int n) {
    // only error codes -3 and -1 keep their message
    if (n == -3 ||  n == -1) {
      // Other codes leave any earlier message in place.
      outer.trackErrorMessage = string ;
    }
  }}
