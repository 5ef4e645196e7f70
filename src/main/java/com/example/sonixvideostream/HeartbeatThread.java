/*
 * Sends a two-byte keep-alive datagram to the device once a second for as long as running stays
 * true. run first writes the fixed bytes into heartbeatPacket, then resolves the host and binds
 * localPort, so setLocalPort must come before start. setHeartbeatData only takes effect once run
 * has begun; after that, each round rebuilds the packet from the shared array and picks up the
 * change. A failed send only sets errorState to 2, and the loop keeps going.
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

public class HeartbeatThread extends Thread{
	
	DatagramSocket socket;

	DatagramPacket packet;
	public int localPort = 30863;
	public final int remotePort = 30864;
	public final int typeCode128 = 128;
	public final int typeCode129 = 129;
	public final int typeCode64 = 64;
	public final int typeCode65 = 65;
	public final int typeCode66 = 66;
	public final int cmdOne = 1;
	public final int cmdTwo = 2;
	public final int cmdThree = 3;
	public final int cmdFour = 4;
	public final int cmdFive = 5;
	public final int cmdSix = 6;
	public final int stateZero = 0;
	public final int stateOne = 1;
	public final int stateTwo = 2;
	public final int stateThree = 3;
	public final int stateFour = 4;
	
	public boolean running = false;
	public int status;

	Handler handler = null;

	String label = null;
	int index = 0;
	byte[] deviceDataBuffer  = new byte[17];
	int bufferSize = 17;
	int errorState = 0;
	int counter = 0;
	boolean sendPending = false;
	boolean ackReceived = false;
	InetAddress hostAddress = null;
	byte[] heartbeatPacket = new byte[2];	
	byte[] dummyBuffer = new byte[1];

	HeartbeatThread(Handler h)
	{
		super();
		handler = h;
	}

	/**
	 * Posts what 5 with "Status" and the bytes under "CMD"; the handler must not be null.
	 */
	public void sendStatusWithData(int status, byte[] b)
	{
		Message message = handler.obtainMessage(5);

		Bundle bun = new Bundle();
		bun.putInt("Status",status);
		bun.putByteArray("CMD", b);
		message.setData(bun);

		handler.sendMessage(message);
	}

	/**
	 * Copies just the first two bytes, so packet needs at least two.
	 */
	public void setHeartbeatData(boolean isPending, byte[] packet)
	{
		sendPending = isPending;

		for (index=0; index<2; index++)
			heartbeatPacket[index] = packet[index];
	}
	
	public void setRunning(boolean isRun){
		running = isRun;
	}
	
	public void setLocalPort(int port){
		localPort = port;
	}
	
	@Override
	public void run()
	{
		heartbeatPacket[0] = (byte)0x41;
		heartbeatPacket[1] = (byte) 0x70; 
		try {
			hostAddress = InetAddress.getByName("192.168.123.1");
			System.out.println("Host Ip: " + hostAddress.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			errorState = 1;
		}
		
		try {
			socket = new DatagramSocket(localPort);
			socket.setSoTimeout(500);
		}
		catch(SocketException e)
		{
			e.printStackTrace();
			// Returns without posting any message, so the thread simply ends.
			return;
		}
		
		while(running)
		{
			packet = new DatagramPacket(heartbeatPacket,heartbeatPacket.length ,hostAddress,remotePort);

			if (packet != null)
			{
				try 
				{
					socket.send(packet);
					sendPending = false;
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					errorState = 2;
				}
			}

			try {
				// Sets the one-second rate, so a setRunning(false) is noticed up to a second
				// later. An interrupt only cuts one wait short.
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (socket != null)
			socket.close();
	}
}
