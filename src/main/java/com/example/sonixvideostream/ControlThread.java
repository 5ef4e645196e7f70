/*
 * Carries out one command exchange with the device over UDP: it either sends a prepared command or
 * waits for the device's reply, then reports to the handler. Before start, the caller calls
 * setRunning(true) and, for a send, prepareSend. run resolves SonixVideoStreamActivity.deviceHost,
 * binds localPort with a 500 ms receive timeout and enters the loop. Results reach the handler as
 * messages with what 4 (ErrorCode), 5 (Status) or 7 (DeviceData). A socket failure or a long run
 * of failed receives ends the thread with an error code.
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

public class ControlThread extends Thread{
	DatagramSocket socket;

	DatagramPacket packet;
	public int localPort = 13398;
	public final int remotePort = 30863;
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
	public final int stateZero = 0;
	public final int stateOne = 1;
	public final int stateTwo = 2;
	public final int stateThree = 3;
	public final int stateFour = 4;
	public static final int ERROR_SOCKET = 15;
	public static final int ERROR_TIMEOUT = 16;	
	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;
	public volatile boolean running = false;
	public int lastStatus;

	public static final int STATUS_ACK_200 = 7;
	public static final int STATUS_ACK_201 = 12;
	public static final int STATUS_DEVICE_DATA = 10;

	Handler handler = null;

	String label = null;
	int index = 0;
	byte[] recvBuffer  = new byte[17];
	int recvBufferSize = 17;
	int sendState = 0;
	int counter = 0;
	boolean sendPending = false;
	boolean gotReply = false;
	InetAddress hostAddress = null;
	byte[] sendData = null;	
	byte[] dummyBuffer = new byte[1];
	boolean repeatSend = false;
	int receiveFailures = 0;

	ControlThread(Handler h)
	{
		super();
		lastStatus = STATE_IDLE;
		handler = h;
	}

	/**
	 * Posts what 5 with the status under "Status" and drops it when there is no handler, unlike
	 * sendErrorCode and sendDeviceData, which need one.
	 */
	public void sendStatus(int status)
	{
		if(handler != null)
		{
			Message message = handler.obtainMessage(5);

			Bundle b = new Bundle();
			b.putInt("Status",status);
			message.setData(b);
			handler.sendMessage(message);
		}
	}

	/**
	 * Copies data, which must not be null, into a new array; sendPending and repeatSend choose
	 * which branch run takes on its next pass.
	 */
	public void prepareSend(boolean sendP, boolean repeat, byte[] data)
	{
		sendPending = sendP;
		repeatSend = repeat;
		sendData = new byte[data.length];
		for (index=0; index<sendData.length; index++)
		{
			sendData[index] = data[index];
		}
	}
	
	public void setRunning(boolean isrun){
		running = isrun;
	}
	
	public void setSendPending(boolean isSend){
		sendPending = isSend;
	}

	public void sendErrorCode(int code)
    {
    	Message message = handler.obtainMessage(4);

        Bundle b = new Bundle();
        b.putInt("ErrorCode", code);
        message.setData(b);
        handler.sendMessage(message);
    }
    
    public void sendDeviceData(byte[] data)
    {
    	Message message = handler.obtainMessage(7);

        Bundle b = new Bundle();
        b.putByteArray("DeviceData", data);
        message.setData(b);
        handler.sendMessage(message);
    }
	@Override
	public void run()
	{
		int i = 0;
		byte[] rcvBuf = new byte[64];
		
		try {
			hostAddress = InetAddress.getByName(SonixVideoStreamActivity.deviceHost);
			System.out.println("Host Ip: " + hostAddress.toString());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		try {
			socket = new DatagramSocket(localPort);
			socket.setSoTimeout(500);
		}
		catch(SocketException e)
		{
			e.printStackTrace();
			sendErrorCode(ERROR_SOCKET);
			return;
		}
		
		while(running)
		{
			gotReply = false;
			
			if(sendPending)
			{
				packet = new DatagramPacket(sendData,sendData.length,hostAddress,remotePort);
				
				if (repeatSend == true)
				{
					// Sends the same packet five times, 50 ms apart, whether or not each send
					// succeeds; afterwards the loop ends without waiting for a reply.
					for (; i<5; i++)
					{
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
								sendState = stateTwo;
							}
						}
						
						try 
						{
							sleep(50);
						} 
						catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
					}	//end for(;;)
				}
				else
				{
					if (packet == null)
					{
						continue;
					}

					try 
					{
						socket.send(packet);
						sendPending = false;
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
						sendState = stateTwo;
					}
					
					// Only a command whose second byte is 0x64 ends the loop straight after
					// sending. For any other command the loop goes on to wait for the reply, or
					// sends again if this send failed and sendPending is still set.
					if ((sendData[1]&0xff)!=0x64)
					{
						continue;
					}
				}
			}
			else
			{
				packet = new DatagramPacket(rcvBuf, rcvBuf.length);
				
				if (packet == null)
				{
					continue;
				}

				try 
				{
					socket.receive(packet);
					receiveFailures = 0;
					// getData returns rcvBuf itself, so device data is handed on as the whole
					// 64-byte buffer, not trimmed to the received length.
					byte[] rcv = packet.getData();
					if (((rcv[0]&0xff) == 67) && ((rcv[1]&0xff) == 200))
					{
						sendStatus(STATUS_ACK_200);
					}
					else if (((rcv[0]&0xff) == 67) && ((rcv[1]&0xff) == 201))
					{
						sendStatus(STATUS_ACK_201);
					}
					else if ((rcv[0]&0xff) == 32)
					{
						sendDeviceData(rcv);
					}
					else if (((rcv[0]&0xff) == 67) && (((rcv[1]&0xff) == 16)))
					{
						// Replies 67,16 and 67,17 are reported as error codes 1 and 0.
						gotReply = true;
						sendErrorCode(0x01);
					}
					else if (((rcv[0]&0xff) == 67) && (((rcv[1]&0xff) == 17)))
					{
						gotReply = false;
						sendErrorCode(0x00);
					}
					else
					{
						// An unrecognised datagram does not end the exchange, and the loop keeps
						// listening.
						continue;
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					// Timeouts are IOExceptions too. With the 500 ms timeout, the seventh failure
					// in a row, about 3.5 s of silence, sends ERROR_TIMEOUT and stops; any
					// received datagram resets the count.
					receiveFailures++;
					if (receiveFailures > 6)
					{
						sendErrorCode(ERROR_TIMEOUT);
						break;
					}
					continue;
				}
			}
			// A finished send or a recognised reply ends the loop
			break;
		}//End while
		if (socket != null)
		{
			socket.close();
		}
	}
}
