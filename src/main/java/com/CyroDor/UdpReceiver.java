package com.CyroDor;

import java.net.DatagramSocket;

final class UdpReceiver {
    DatagramSocket socket;

    public void startReceiver() {
        if (this.socket != null && !this.socket.isClosed()) {
            return;
        }
        System.out.println("UDP receiver starting...");
        try {
            // Binds to the shared server port; broadcast is enabled so broadcast datagrams are
            // accepted.
            this.socket = new DatagramSocket(CyroDor.serverPort);
            this.socket.setBroadcast(true);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        // The receive thread starts even if socket creation failed above, in which case
        // SocketReceiver gets a null socket and ends at once.
        Thread receive = new Thread(new SocketReceiver(this.socket));
        receive.start();
        System.out.println("UDP receiver started.");
    }

    /**
     * Closing the socket ends the receive thread.
     */
    public void stopReceiver() {
        if (this.socket != null) {
            this.socket.close();
        }
    }
}
