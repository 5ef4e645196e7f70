package com.example.sonixvideostream;

/**
 * The audio stream's listener thread; nothing starts it yet.
 */
class ListenThread extends Thread {
}
