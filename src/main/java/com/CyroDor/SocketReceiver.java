package com.CyroDor;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

class SocketReceiver implements Runnable {

    DatagramSocket socket;

    SocketReceiver(DatagramSocket sock) {
        this.socket = sock;
    }

    @Override
    public void run() {
        System.out.println("Receiver Started");
        // Holds up to 2056 bytes per datagram; longer datagrams are cut off at that length.
        byte[] packetData = new byte[2056];
        DatagramPacket packet = new DatagramPacket(packetData, packetData.length);
        while (this.socket != null && !this.socket.isClosed()) {
            try {
                // Loops until the socket is closed; a receive error is logged and the loop
                // continues.
                this.socket.receive(packet);
                // Decoded with the platform default charset, and only getLength bytes are used, so
                // stale bytes from earlier packets are ignored.
                CyroDor.dmxState.enqueueCommand(new String(packet.getData(), 0, packet.getLength()));
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
    }
}
