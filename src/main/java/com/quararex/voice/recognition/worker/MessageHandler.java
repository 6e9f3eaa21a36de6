/*
 * Forwards Android messages to a StateListener on the thread of this Handler's Looper. what values
 * 0 to 5 become onState calls with the same number, and any other value is dropped. Each call is
 * wrapped so an exception from the listener is printed instead of escaping handleMessage.
 */
package com.quararex.voice.recognition.worker;

import android.os.Handler;
import android.os.Message;

import com.quararex.voice.recognition.callback.StateListener;

public final class MessageHandler extends Handler
{
    private StateListener listener;
    
    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread, so it
     * must be created on a thread that has one, such as the main thread.
     */
    public MessageHandler(StateListener listener)
    {
        super();
        this.listener = listener;
    }
    
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                try {
                    this.listener.onState(0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                try {
                    this.listener.onState(1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 2:
                try {
                    this.listener.onState(2);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 3:
                try {
                    this.listener.onState(3);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 4:
                try {
                    this.listener.onState(4);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 5:
                try {
                    this.listener.onState(5);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
    }
}
