/*
 * Stand-in for the vendor's native UDP audio sender (com.android.swudp.UDPSendAudio), which is
 * not to be had. The app only constructs it.
 */
package com.android.swudp;

public class UDPSendAudio {
}
