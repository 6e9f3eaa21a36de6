/*
 * Declares the native recognition client that RecognitionThread drives in order: init, keyed
 * setValue calls, start, recognize per audio chunk, then stop or cancel, and release.
 */
package com.quararex.vii;

public class nativeAsrClient
{
    public nativeAsrClient()
    {
    }
    
    public native int cancel();
    
    public native String getResult();
    
    public native int init(String host, short port, int sampleRate);
    
    public native int recognize(byte[] data, int length);
    
    public native void release();
    
    public native int setValueInt(int key, int value);
    
    public native int setValueString(int key, String value);
    
    public native int start();
    
    public native int stop();
}
