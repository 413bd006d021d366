// Stand-in for DKPlayer's PlayerFactory (com.dueeeke DKPlayer is not served): makes the media
// player a VideoView plays with.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class PlayerFactory {
    public abstract MediaPlayer createPlayer(Context context);
}
