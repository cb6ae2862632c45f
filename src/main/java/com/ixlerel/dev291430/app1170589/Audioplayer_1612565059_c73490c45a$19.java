/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, filling no info
 * fields and opening no dialog.
 */
package com.ixlerel.dev291430.app1170589;

import android.widget.Toast;

final class Audioplayer_1612565059_c73490c45a$19 implements Runnable {
  final Audioplayer_1612565059_c73490c45a outer;
   Audioplayer_1612565059_c73490c45a$19(Audioplayer_1612565059_c73490c45a paramoutter) {outer = paramoutter;}
   @Override
   public final void run() {
     outer.removeDialog(3) ;
     Toast.makeText( outer , R.string.unable_to_get_track_info , Toast.LENGTH_LONG).show() ;
   }
 }
