/*
 * Resolve callback holding a player and an AudioItem. A result is passed, together with both, to a
 * static method of Audioplayer_1612635513_9fe9303dfb; errors set the player's errorMessage only
 * for certain codes.
 */
package com.ixlerel.dev291430.app1170589;

final class Audioplayer_1612635513_9fe9303dfb$16 implements ResolveCallback.Callback {
    final Audioplayer_1612635513_9fe9303dfb player;
    final AudioItem item;

    Audioplayer_1612635513_9fe9303dfb$16(Audioplayer_1612635513_9fe9303dfb _player, AudioItem audioItem) {
        this.player = _player;
        this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult _loadResult) {
        Audioplayer_1612635513_9fe9303dfb.access$3300(this.player, this.item, _loadResult);
    }

    @Override
    public final void onError(String _message, int _errorCode) {
        // Only error codes -3 and -1 keep their message on the player; any other code is ignored
        // and errorMessage keeps its previous value.
        if (_errorCode == -3 || _errorCode == -1) {
            this.player.errorMessage = _message;
        }
    }
}
