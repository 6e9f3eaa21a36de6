package com.mirovik.sdaccountkey.keymanage.code2x.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.Result;
import com.mirovik.sdaccountkey.keymanage.code2x.Code2xScan;
import com.mirovik.sdaccountkey.keymanage.code2x.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan on the main thread: starts the preview, keeps the camera focusing, sends preview
 * frames to a decode thread and hands the first decoded result to the scan screen.
 */
public final class DecodeHandler extends Handler {
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;

    private final Code2xScan activity;
    private final HandlerThread decodeThread;
    private final FrameDecoder decoder;
    private boolean scanning;

    /**
     * formats (BarcodeFormat values) and characterSet may be null: then every format is tried
     * with the default character set.
     */
    public DecodeHandler(Code2xScan activity, Vector formats, String characterSet) {
        super();
        this.activity = activity;
        decodeThread = new HandlerThread("code2x-decode");
        decodeThread.start();
        decoder = new FrameDecoder(decodeThread.getLooper(), this, formats, characterSet);
        scanning = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decoder, DECODE);
        CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case AUTO_FOCUS:
            if (scanning)
                CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            break;
        case DECODE_SUCCEEDED:
            // One result per scan: no further frames are asked for.
            if (scanning) {
                scanning = false;
                activity.handleDecode((Result) message.obj);
            }
            break;
        case DECODE_FAILED:
            if (scanning)
                CameraManager.get().requestPreviewFrame(decoder, DECODE);
            break;
        default:
            break;
        }
    }

    /**
     * Stops the preview and the decode thread and drops pending messages.
     */
    public void stop() {
        scanning = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // The thread ends on its own once its queue is quit.
        }
        removeMessages(AUTO_FOCUS);
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
