package com.tencent.mtt.miniqb.base.ui.network;

/**
 * An interface that allows objects to signify that they are eligible to receive
 * {@link Packet} objects.
 */
public interface PacketObserver {
    public void packetReceived(Packet packet);
    /**
     * Lets the observer decide, from the received length alone, whether it wants the packet.
     */
    public boolean shouldReceivePacketWithLength(int receivedLen);
}
