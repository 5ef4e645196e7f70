/*
 * Sends one fixed byte packet over UDP to a fixed address, again and again on its own thread, and
 * tells a Handler when it stops. The constructor stores a copy of the packet and the delay between
 * sends. Call setRunning(true) before start(), because run() loops only while running is true.
 * setRunning(false) ends the loop after the current sleep, and then the socket is closed and a
 * closing status is posted.
 */
package com.example.sonixvideostream;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UdpSender extends Thread {

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_STREAMING = 2;
    public static final int STATE_STOPPED = 3;
    public static final int MODE_LOW = 0;
    public static final int MODE_HIGH = 1;
    public static final int STATUS_CLOSED = 16;
    /**
     * The socket binds this local port, so a second bind of the same port while one is open throws
     * SocketException and run() returns.
     */
    public final int localPort = 13398;
    public final int remotePort = 30864;

    public final int packetTypeA = 0x80;
    public final int packetTypeB = 0x81;
    public final int packetTypeC = 0x40;
    public final int packetTypeD = 0x41;

    public final int packetKindOne = 0x01;
    public final int packetKindTwo = 0x02;
    public final int packetKindThree = 0x03;
    public final int packetKindFour = 0x04;
    public final int packetKindFive = 0x05;
    String label = null;
    InetAddress fallbackAddress = null;
    InetAddress hostAddress = null;
    DatagramSocket socket;
    DatagramPacket packet;

    Handler handler = null;
    String hostName = null;
    byte[] packetData = null;
    int intervalMs;
    boolean running = false, connected = false, sent = false;
    int sentCount = 0, timeoutCount = 0, errorCode = 0;

    /**
     * prepare to send pkt
     *
     * @param messageHandler handler that receives status messages
     * @param data packet to send repeatedly
     * @param millisecond delay between two sends
     */
    UdpSender(Handler messageHandler, byte[] data, int millisecond) {
        handler = messageHandler;
        // The bytes are copied, so later changes to the caller's array never reach the packets
        // being sent.
        packetData = new byte[data.length];
        System.arraycopy(data, 0, packetData, 0, packetData.length);
        intervalMs = millisecond;
    }

    public void setRunning(boolean flag) {
        this.running = flag;
    }

    public void sendStatus(int info) {
        if (handler == null) return;
        // Message code 5 carries the status in its bundle under the key "Status". Nothing is
        // posted when no handler was given.
        Message message = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putInt("Status", info);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void run() {
        //getting Host IP

        try {
            hostAddress = InetAddress.getByName("192.168.123.1");
            System.out.println("Host Ip: " + hostAddress.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // errorCode marks which step failed: 1 for this lookup and 2 for a failed send.
            errorCode = 1;
        }

        //Preparing Socket

        try {
            socket = new DatagramSocket(localPort);
            // The 500 ms timeout bounds receive calls only, and this thread only sends.
            socket.setSoTimeout(500);
        } catch (SocketException e) {
            e.printStackTrace();

            // Returning here skips the closing status message, so the handler hears nothing when
            // the bind fails.
            return;
        }

        //Let's send

        while (running) {
            sent = false;
            // Each pass builds a new packet from the same copied bytes, so every send carries
            // identical data.
            packet = new DatagramPacket(packetData, packetData.length, hostAddress, remotePort);
            if (packet != null) {
                try {
                    socket.send(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorCode = 2;
                }
            }
            try {
                sleep(intervalMs);
            } catch (InterruptedException e) {
                // An interrupt cuts the sleep short but does not end the loop. Only running going
                // false does.
                e.printStackTrace();
            }
        }
        if (socket != null) {
            // The status goes out before the socket closes, and only when the socket was opened.
            sendStatus(STATUS_CLOSED);
            socket.close();
        }
    }
}
