// Stand-in for DKPlayer's VideoViewConfig (DKPlayer is not served).
package com.dueeeke.videoplayer.player;

public class VideoViewConfig {
    final PlayerFactory mPlayerFactory;
    /**
     * Nothing here reads this flag, while in DKPlayer it turns on the player's debug logging.
     */
    final boolean mIsEnableLog;

    private VideoViewConfig(Builder builder) {
        mPlayerFactory = builder.playerFactory;
        mIsEnableLog = builder.enableLog;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PlayerFactory playerFactory;
        private boolean enableLog;

        public Builder setPlayerFactory(PlayerFactory factory) {
            playerFactory = factory;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            enableLog = enabled;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
