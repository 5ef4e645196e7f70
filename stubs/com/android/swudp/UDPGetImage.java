/*
 * Stand-in for the vendor's native UDP image receiver (com.android.swudp.UDPGetImage), which is
 * not to be had. The app only constructs it; the frames come through VideoReceiveThread.
 */
package com.android.swudp;

public class UDPGetImage {
}
