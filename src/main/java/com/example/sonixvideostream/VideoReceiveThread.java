/*
 * Receives the device's video stream over UDP and passes what StreamPacketParser.parsePacket makes
 * of each datagram to the handler. Before start, the caller calls setRunning(true), and
 * setSaveEnabled if wanted. run opens the socket through openSocket and then loops on blocking
 * receives. A result longer than one byte is posted as what 7 under "JEPGBuffer", while codes go
 * out as what 4 under "ErrorCode". A run of empty or failed receives posts 0x06 and ends the
 * thread.
 */
package com.example.sonixvideostream;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.android.swudp.UDPGetImage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class VideoReceiveThread extends Thread{	
	public static long NANOS_PER_SECOND = 1000000000L;

	DatagramSocket socket;
	DatagramPacket sendPacket;
	DatagramPacket receivePacket;
	long startTime;
	long endTime;
	int packetIndex;
	
	InetAddress hostAddress;
	public int localPort = 30865;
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
	public final int cmdSeven = 7;
	public final int cmdEight = 8;
	public final int stateZero = 0;
	public final int stateOne = 1;
	public final int stateTwo = 2;
	public final int stateThree = 3;
	public final int stateFour = 4;
	public final int stateSix = 6;
	public final int stateNine = 9;

	public volatile boolean running = false;

	private String storageDir = Environment.getExternalStorageDirectory()+"/Download/";

	Handler handler = null;
	Handler secondaryHandler = null;
	
	/**
	 * Replaces the target of every message; each send method drops its message while the handler
	 * is null.
	 */
	public void setHandler(Handler h)
	{
		handler = h;
	}

	String label = null;
	int bytesRead = 0;
	byte[] deviceDataBuffer  = new byte[17];
	int bufferSize = 17;
	int packetCount = 0;
	int frameNumber = 0;
	boolean frameComplete = false;
	int sequence = 0;
	int lastSequence = 0;
	int lostCount = 0;
	boolean stopped = false;
	boolean saveEnabled = false;
	byte[] frameBuffer = new byte[512*1024];
	int frameLength = 0;
	int maxFrameSize = 589;
	int writeOffset = 0;
	int readOffset = 0;
	int timeoutCount = 0;
	int emptyPacketCount = 0;
	boolean timedOut = false;
	int retryCount = 0;
	int startSequence = 0;
	int packetLength = 0;
	
	UDPGetImage imageDecoder = new UDPGetImage();
	boolean decoding = false;

	String tag;	
	
	public int errorCount = 0;
	
	VideoReceiveThread(Handler h)
	{
		super();
		handler = h;
	}

	public void sendErrorCode(int code)
	{
		if(handler != null)
		{
			Message message = handler.obtainMessage(4);
			Bundle b = new Bundle();
			b.putInt("ErrorCode", code);
			message.setData(b);
			handler.sendMessage(message);
		}
	}
	
	public void sendErrorIndex(byte[] errorIndex)
	{
		if(handler != null)
		{
			Message message = handler.obtainMessage(9);
			Bundle b = new Bundle();
			b.putByteArray("ErrorIndex", errorIndex);
			message.setData(b);
			handler.sendMessage(message);
		}
	}
	
	public void sendFrame(byte[] frameBuffer)
	{
		if(handler != null)
		{
			Message message = handler.obtainMessage(7);
			Bundle b = new Bundle();
			b.putByteArray("JEPGBuffer", frameBuffer);
			message.setData(b);
			handler.sendMessage(message);
		}
	}
	
	public void setRunning(boolean isRun){
		running = isRun;
	}
	
	public void setSaveEnabled(boolean isEnable){
		saveEnabled = isEnable;
	}
	
	/**
	 * Resolves the fixed host and binds localPort with a 256 KiB receive buffer and a 500 ms
	 * timeout. receivePacket, with its 1460-byte buffer, is made once here and reused by every
	 * receive. Returns false on either failure, and run then ends.
	 */
	public boolean openSocket()
	{
		final int PACKET_SIZE = 1024 + 436;
		byte[] recvBuffer  = new byte[PACKET_SIZE];
		
		try {
			hostAddress = InetAddress.getByName("192.168.123.1");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			receivePacket = new DatagramPacket(recvBuffer,recvBuffer.length);
			socket = new DatagramSocket(localPort);
			socket.setReceiveBufferSize(256*1024);
            socket.getReceiveBufferSize();
			socket.setSoTimeout(500);	
			return true;
		}
		catch(SocketException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public void run()
	{
		// The save setting is handed over once, so setSaveEnabled after start does not reach this
		// parser.
		StreamPacketParser packetParser = new StreamPacketParser();
		packetParser.setSaveEnabled(saveEnabled);
	
		frameLength = 0;
		sequence = 0;
		
		if ( openSocket() == true )  //Extract to open socket
		{
			while (running)
			{	
				try 
				{
					socket.receive(receivePacket);
					packetLength = receivePacket.getLength();		
					if (packetLength > 0)
					{
						emptyPacketCount = 0;
						// getData is the reused receive buffer, so packetLength limits parsing to
						// this datagram's bytes.
						byte[] tempArray = StreamPacketParser.parsePacket(receivePacket.getData(), packetLength);
						// A one-byte result is posted as an error index (what 9) and does not
						// count as a frame; a null result posts nothing.
						if ((tempArray != null) && (tempArray.length == 1))
						{
							//Send Error Packet.
							sendErrorIndex(tempArray);
	
							continue;
						}
						else if (tempArray != null)
						{
							// sequence counts forwarded frames from zero in each run. The first
							// frame makes it 1, so code 0x02 is posted just before that frame.
							sequence++;
							if (sequence == 1)
								sendErrorCode(0x02);
							sendFrame(tempArray);
						}
					}
					else
					{
						// Empty datagrams and timeouts share this count, and any non-empty
						// datagram resets it. Six in a row (about 3 s of timeouts) stop the thread
						// with code 0x06, unless it is being stopped already: then the loop just
						// ends, and no stale code tears down the link that replaces it.
						emptyPacketCount++;
						if (emptyPacketCount <= 5 || !running)
						{
							continue;
						}
						else
						{
							running = false;
							sendErrorCode(0x06);
							break;	
						}
					}
				}
				catch (IOException e) 
				{
					e.printStackTrace();
					emptyPacketCount++;
					if (emptyPacketCount <= 5 || !running)
					{
						continue;
					}
					else
					{
						running = false;
						sendErrorCode(0x06);
						break;	
					}
				}	
			}
		
			// Reached after either a stop through setRunning(false) or the 0x06 path.
			socket.close();
		}
		else
		{
			// A failed open ends the thread without posting an error code.
			running = false;
		}
	}
}
