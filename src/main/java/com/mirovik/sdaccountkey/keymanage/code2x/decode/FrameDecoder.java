/*
 * Runs on the looper it is given and decodes each DECODE message, whose obj holds the preview
 * bytes and arg1 and arg2 the frame width and height, after cropping the scan square through
 * CameraManager.get(). One MultiFormatReader, set up once with the hints, serves every frame. A
 * decoded frame is answered to owner with DECODE_SUCCEEDED and the Result, an unreadable one with
 * DECODE_FAILED.
 */
package com.mirovik.sdaccountkey.keymanage.code2x.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mirovik.sdaccountkey.keymanage.code2x.camera.CameraManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes preview frames on the decode thread and reports each outcome to the DecodeHandler.
 */
final class FrameDecoder extends Handler {
    private final Handler owner;
    private final MultiFormatReader reader;

    FrameDecoder(Looper looper, Handler owner, Vector formats, String characterSet) {
        super(looper);
        this.owner = owner;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // An empty formats vector adds no format hint, so the reader tries all formats it
        // supports.
        if (formats != null && !formats.isEmpty())
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null)
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader = new MultiFormatReader();
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != DecodeHandler.DECODE)
            return;
        byte[] data = (byte[]) message.obj;
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, message.arg1, message.arg2)));
            // decodeWithState keeps the hints set in the constructor, whereas plain decode(bitmap)
            // would reset them.
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException e) {
            // Nothing readable in this frame.
        } finally {
            // Runs in finally, so state from one frame's attempt is cleared before the next frame.
            reader.reset();
        }
        if (result != null)
            owner.obtainMessage(DecodeHandler.DECODE_SUCCEEDED, result).sendToTarget();
        else
            owner.sendEmptyMessage(DecodeHandler.DECODE_FAILED);
    }
}
