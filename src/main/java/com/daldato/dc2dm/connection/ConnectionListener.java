package com.daldato.dc2dm.connection;

import com.daldato.dc2dm.packet.Packet;

import java.security.PublicKey;

/**
 * What a PushConnection reports.
 */
public interface ConnectionListener {
    /** Network error. */
    public void onNetworkError(PushConnection c, String msg);

    /** Internal error. */
    public void onInternalError(PushConnection c, String msg);

    /** Server or protocol error. */
    public void onServerError(PushConnection c, String msg);

    /** The package is registered (response code 3). */
    public void onRegistered(PushConnection c, String pkgName);

    /** Registration failed: 1 bad api key, 2 bad package, 3 server error, 4 unsent, 6 internal. */
    public void onRegisterFailed(PushConnection c, String pkgName, int status);

    /** First cipher error: the handshake should be tried again. */
    public void onCipherError(PushConnection c);

    /** Socket up: time to log in. */
    public void onConnected(PushConnection c);

    /** The server gave a new session id. */
    public void onSessionChanged(PushConnection c, byte[] session);

    /** The server's public key, or null when it was dropped. */
    public void onServerKeyChanged(PushConnection c, PublicKey key, String keyId);

    /** Authorized: packets now travel encrypted. */
    public void onAuthorized(PushConnection c);

    /** No reply to this packet in time. */
    public void onReplyTimeout(PushConnection c, Packet packet);

    /** A pushed message for a package. */
    public void onMessage(PushConnection c, String msgId, String pkgName, String data);

    /** A keep-alive was sent. */
    public void onKeepAliveSent(PushConnection c);

    /** Unregistered (response code 11), with the unregister packet's id. */
    public void onUnregistered(PushConnection c, String id);

    /** Unregister failed (response code 12), with the unregister packet's id. */
    public void onUnregisterFailed(PushConnection c, String id);

    /** Device info checked (response code 13). */
    public void onDeviceChecked(PushConnection c);

    /** Disconnected. */
    public void onDisconnected(PushConnection c);

    /** Connecting. */
    public void onConnecting(PushConnection c);

    /** A connect attempt or handshake has ended. */
    public void onInitFinished(PushConnection c);
}
