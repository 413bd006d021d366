// Stand-in for the Unisound TTS SDK's listener (not on Maven).
package com.unisound.client;

public interface SpeechSynthesizerListener {
    void onEvent(int type);

    void onError(int type, String errorMSG);
}
