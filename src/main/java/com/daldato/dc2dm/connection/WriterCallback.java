/*
 * Receives the packet writer's events for one connection. After each write it queues the packet
 * for reply-timeout tracking and wakes the TimeoutChecker. A null packet counts as a keep-alive:
 * the listener is told, and a locally made HeartbeatPacket is queued with its id kept so the
 * server's HEARTBEAT_NORMAL can clear it. Dropped or failed RegisterPackets become per-package
 * register failures. Write errors also clear the connection flags and are reported by their code.
 */
package com.daldato.dc2dm.connection;

import com.daldato.dc2dm.packet.CheckMessagePacket;
import com.daldato.dc2dm.packet.HeartbeatPacket;
import com.daldato.dc2dm.packet.Packet;
import com.daldato.dc2dm.packet.RegisterPacket;
import com.daldato.dc2dm.packet.ResponsePacket;

class WriterCallback implements WriterListener {
    final PushConnection owner;

    WriterCallback(PushConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onPacketWritten(Packet packet) {
        if (packet == null) {
            owner.notifyKeepAliveSent();
        } else if (packet instanceof RegisterPacket) {
            RegisterPacket rp = (RegisterPacket) packet;
            // Maps the id to the package name, so REG_* responses in onPacket can name the
            // package.
            owner.packageNames.put(rp.id, rp.pkg_name);
        }

        if (packet != null) {
            // Responses and check-message requests get no reply of their own, so queuing them
            // would only produce false timeouts.
            if (packet instanceof ResponsePacket
                    || packet instanceof CheckMessagePacket) {
                // 回复的数据包不校验结果
            } else {
                owner.queuePacket(packet, System.currentTimeMillis());
            }
        } else {
            // 为心跳记录一个待确认的包
            HeartbeatPacket heartbeatPacket = new HeartbeatPacket();
            // Each keep-alive replaces the remembered id; a heartbeat reply clears only the latest
            // one.
            owner.pendingHeartbeatId = heartbeatPacket.id;
            owner.queuePacket(heartbeatPacket, System.currentTimeMillis());
        }
        // Wakes a TimeoutChecker that is blocked because the queue was empty.
        synchronized (owner.waitLock) {
            owner.waitLock.notifyAll();
        }
    }

    @Override
    public void onPacketDropped(Packet packet, int resultCode) {
        if (packet instanceof RegisterPacket) {
            RegisterPacket rp = (RegisterPacket) packet;
            switch (resultCode) {
            // Only result code 65537 produces a callback, with status 4; other drop codes are
            // ignored.
            case 65537:
                owner.notifyRegisterFailed(rp.pkg_name, 4);
                break;
            }
        }
    }

    @Override
    public void onWriteError(Packet packet, int errorCode) {
        owner.setConnected(false);
        owner.setAuthorized(false);

        // For register packets, an unknown code throws here, before the general report and before
        // resetInitializing.
        if (packet instanceof RegisterPacket) {
            RegisterPacket rp = (RegisterPacket) packet;
            switch (errorCode) {
            case 196612:
                owner.notifyRegisterFailed(rp.pkg_name, 3);
                break;
            case 196609:
                owner.notifyRegisterFailed(rp.pkg_name, 6);
                break;
            case 131073:
                owner.notifyRegisterFailed(rp.pkg_name, 3);
                break;
            default:
                throw new IllegalStateException(
                        "Unknown error code for packet reader callback:"
                                + errorCode);
            }
        }

        switch (errorCode) {
        case 196612:
            owner.notifyServerError("Server error from packet writer");
            break;
        case 196609:
            owner.notifyInternalError("Internal error from packet writer");
            break;
        case 131073:
            owner.notifyError("Packet writer IO error");
            break;
        default:
            throw new IllegalStateException(
                    "Unknown error code for packet reader callback:"
                            + errorCode);
        }
        owner.resetInitializing();
    }

}
