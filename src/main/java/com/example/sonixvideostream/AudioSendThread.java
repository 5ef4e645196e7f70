/*
 * Streams audio chunks to the device as UDP datagrams. A producer hands each chunk to
 * setAudioData, which stores a copy and raises sendPending. run, started after setRunning(true),
 * opens the socket through openSocket and then polls the flag, sending the newest chunk once per
 * raise. Both run and openSocket stop as soon as running is false, so setRunning(false) ends the
 * thread and closes the socket. Failures are only printed or logged, and nothing here reports them
 * to the handler.
 */
package com.example.sonixvideostream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.swudp.UDPSendAudio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class AudioSendThread extends Thread{
	private AudioRecord audioRecord;	
	private static int SAMPLE_RATE = 8000;	
	private static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;	
	private static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;	
	DatagramSocket socket;
	DatagramPacket packet;
	public final int localPort = 30866;
	public final int remotePort = 30866;
	public final int typeCode128 = 128;
	public final int typeCode129 = 129;
	public final int typeCode64 = 64;
	public final int typeCode65 = 65;

	/**
	 * Volatile because setRunning, setAudioData and run are called on different threads, and run
	 * polls these flags in a loop.
	 */
	public volatile boolean running = false;
	public volatile boolean sendPending = false;

	Handler handler = null;

	String tag = null;
	InetAddress localAddress = null;
	InetAddress hostAddress = null;
	String hostName = "192.168.123.1";
	long lastSendTime = 0;
	boolean ready = false;
	int sendCount = 0;
	int failCount = 0;
	int retryCount = 0;
	int bufferCount = 0;
	private int streamMode = 1;
	private int streamIndex = 0;

	byte[] header = {(byte) 0x00, (byte) 15, (byte) 0x00, (byte) 0x00, (byte) 176, (byte) 0x00, (byte) 0x50, (byte) 52, (byte) 128, (byte) 62, (byte) 185, (byte) 19, (byte) 118, (byte) 168, (byte) 169, (byte) 87	};
	volatile byte[] audioData = null;
	byte[] buffer = new byte[2 * 320];
	int offset = 0;

	UDPSendAudio audioSender = new UDPSendAudio();

	AudioSendThread(Handler h)
	{
		super();
		handler = h;
	}

	/**
	 * Posts an empty message whose what is threadError; the handler given to the constructor must
	 * not be null.
	 */
	public void sendMessage(int threadError)
	{
		Message message = handler.obtainMessage(threadError);
		handler.sendMessage(message);
	}	

	public void setRunning(boolean isRun)
	{
		running = isRun;
	}

	/**
	 * Copies soundData, so the caller may reuse its buffer; it must not be null. A newer call
	 * replaces data that has not been sent yet. The copy is in place before the flag is raised.
	 */
	public synchronized void setAudioData(boolean isSend, byte[] soundData)
	{
		byte[] copy = new byte[soundData.length];

		System.arraycopy(soundData, 0, copy,0,copy.length);	
		audioData = copy;
		sendPending = isSend;
	}

	/**
	 * Makes up to three attempts, each resolving hostName and then binding localPort; a failure in
	 * either step waits 50 ms and counts as one attempt. Returns true on the first bound socket,
	 * and false after three failures or at once when running is false.
	 */
	public boolean openSocket()
	{
		for (int i=0; i<3; i++)
		{
			if(running)
			{
				try 
				{
					hostAddress = InetAddress.getByName(hostName);
				} 
				catch (UnknownHostException e) 
				{
					e.printStackTrace();
					try 
					{
						sleep(50);
					} 
					catch (InterruptedException e1) 
					{
						e1.printStackTrace();
					}
					continue;
				}

				try 
				{	
					socket = new DatagramSocket(localPort);
					// The 25 ms timeout only bounds receive calls, and this thread only calls
					// send.
					socket.setSoTimeout(25);
					socket.getSendBufferSize();
					socket.setSendBufferSize(32*1024);	
					socket.getSendBufferSize();
					return true;
				}
				catch(SocketException e)
				{
					e.printStackTrace();
					try 
					{
						sleep(50);
					} 
					catch (InterruptedException e1) 
					{
						e1.printStackTrace();
					}
				}
			}
			else
			{
				break;
			}
		}
		
		Log.d("AudioSend","Connection send audio is fail fail fail fail fail!!");
		return false;
	}


	@Override
	public void run()
	{
		if ( openSocket() == true)
		{
				while (running)
				{
					if(sendPending)
					{
						// The volatile field is read once, so the packet and the identity check
						// below use the same array even if setAudioData replaces it meanwhile.
						byte[] chunk = audioData;

						if ( chunk != null )
						{
							packet = new DatagramPacket(chunk, chunk.length ,hostAddress,remotePort);
							if (packet != null)
							{
								try 
								{	
									socket.send(packet);
									lastSendTime = System.currentTimeMillis();
								}
								catch (IOException e) 
								{
									e.printStackTrace();
								}
							}
							// Cleared even when the send failed, so a failed chunk is not retried; a
							// chunk handed in meanwhile stays pending.
							synchronized (this) {
								if (audioData == chunk)
									sendPending = false;
							}
						}	

					}

				}
				
				// Reached once running is false, after which the thread ends.
				if (socket != null)
					socket.close();
		}
		else 
		{
			Log.d("AudioSend","Connection send audio is fail --> RETURE!!");
			return ;
		}
	}

}
