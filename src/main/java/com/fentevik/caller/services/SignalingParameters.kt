package com.fentevik.caller.services

import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection

/**
 * Struct holding the signaling parameters of a peer connection.
 */
data class SignalingParameters(
        val iceServers: List<PeerConnection.IceServer>,
        val isInitiator: Boolean,
        val pcConstraints: MediaConstraints,
        val videoConstraints: MediaConstraints,
        val audioConstraints: MediaConstraints
)
