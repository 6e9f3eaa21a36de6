package com.mirovik.sdaccountkey.keymanage.code2x.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera for the scan screen: opens it on the preview surface, runs the preview, hands
 * single preview frames and auto-focus results to a handler, and cuts the scan area out of a frame.
 */
public final class CameraManager implements Camera.PreviewCallback, Camera.AutoFocusCallback {
    private static CameraManager cameraManager;
    private final Context context;
    private Camera camera;
    private Point screenSize;
    private Point previewSize;
    private Rect framingRect;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler focusHandler;
    private int focusMessage;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null)
            cameraManager = new CameraManager(context);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera on the surface and picks the supported preview size nearest the screen's.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera != null)
            return;
        camera = Camera.open();
        if (camera == null)
            throw new IOException("no camera");
        camera.setPreviewDisplay(holder);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize = new Point(metrics.widthPixels, metrics.heightPixels);
        // The camera delivers landscape frames; a portrait screen shows them turned a quarter.
        if (screenSize.x < screenSize.y)
            camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            long screenArea = (long) screenSize.x * screenSize.y;
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs((long) size.width * size.height - screenArea)
                        < Math.abs((long) best.width * best.height - screenArea))
                    best = size;
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
            best = camera.getParameters().getPreviewSize();
            previewSize = new Point(best.width, best.height);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
        focusHandler = null;
    }

    /**
     * The next preview frame goes to handler as message what, with the frame's width and height in
     * arg1 and arg2 and its NV21 bytes in obj.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = previewHandler;
        previewHandler = null;
        if (handler != null && previewSize != null)
            handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
    }

    /**
     * Starts one auto-focus; handler gets message what 1.5 s after it ends, to focus again.
     */
    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            focusHandler = handler;
            focusMessage = what;
            try {
                camera.autoFocus(this);
            } catch (RuntimeException e) {
                // A camera without auto-focus keeps its fixed focus.
                focusHandler = null;
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Handler handler = focusHandler;
        focusHandler = null;
        if (handler != null)
            handler.sendMessageDelayed(handler.obtainMessage(focusMessage, success), 1500L);
    }

    /**
     * The scan area on screen: a centred square of three quarters of the shorter screen side.
     */
    public Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 3 / 4;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The luminance of the frame's centred square of three quarters of its shorter side, the part
     * of the picture that the viewfinder frame marks.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        int side = Math.min(width, height) * 3 / 4;
        return new PlanarYUVLuminanceSource(data, width, height, (width - side) / 2,
                (height - side) / 2, side, side, false);
    }
}
