/*
 * Callbacks for the engine's peer, server, peering-mode, segment and error events.
 * TeleportSDK.setEventsListener hands an implementation on to the engine.
 */
package com.dorsaren.sdk.events;

import com.dorsaren.sdk.model.PeeringMode;
import com.dorsaren.sdk.model.stat.DownloadStatSegment;
import com.dorsaren.sdk.model.stat.UploadStatSegment;

/**
 * The engine's events; any argument may be null.
 */
public interface TeleportEvents {
    void onPeerConnected(String userId);

    void onPeerDisconnected(String userId);

    void onPeeringModeChanged(PeeringMode peeringMode);

    void onServerConnected(String peerId);

    void onSegmentLoaded(DownloadStatSegment stat);

    void onSegmentUploaded(UploadStatSegment stat);

    void onError(Throwable error);
}
