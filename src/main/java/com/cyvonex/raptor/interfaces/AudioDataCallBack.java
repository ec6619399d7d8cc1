package com.cyvonex.raptor.interfaces;

import com.cyvonex.seminole.ISAudioFrame;

/**
 * Remote audio frames and remote audio volume, each with the id of the user they belong to.
 */
public interface AudioDataCallBack {

    void onRemoteAudioFrame(String uid, ISAudioFrame audioFrame);

    void onRemoteAudioVolume(String uid, int volume);
}
