package com.quararex.amrencode;

/**
 * Bindings to the native AMR-WB encoder in libamrencode.so. The library must be loaded before any
 * method here is called.
 */
public class amrEncode
{
    /** Returns an encoder handle, 0 when no encoder could be made. */
    public native long init();

    /** Encodes one 640-byte PCM frame into out in the given mode and returns the bytes written. */
    public native int encode(long handle, int mode, byte[] pcmIn, byte[] out, int flag);

    public native void release(long handle);
}
