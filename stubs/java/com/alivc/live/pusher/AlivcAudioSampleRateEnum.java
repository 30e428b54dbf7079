// Stand-in for the Alivc live push SDK: the enum AlivcAudioSampleRateEnum, with the constants the app uses.
package com.alivc.live.pusher;

public enum AlivcAudioSampleRateEnum {
    AUDIO_SAMPLE_RATE_44100
}
