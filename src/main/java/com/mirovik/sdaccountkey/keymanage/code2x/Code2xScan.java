/*
 * Runs the camera scan screen. The camera opens once a preview surface exists, a DecodeHandler
 * created in initCamera drives decoding, and handleDecode receives each result. A decoded text
 * goes to Code2xResult, except in one case: if the screen was not opened as a shortcut and the
 * text starts with a fixed URL prefix, it goes to MqttManager together with a ScanHandler. The
 * camera and decode handler are released in onPause and rebuilt from onResume or surfaceCreated,
 * while the beep player lives until onDestroy.
 */
package com.mirovik.sdaccountkey.keymanage.code2x;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Button;

import com.google.zxing.Result;
import com.mirovik.sdaccountkey.keymanage.code2x.camera.CameraManager;
import com.mirovik.sdaccountkey.keymanage.code2x.decode.DecodeHandler;
import com.mirovik.sdaccountkey.keymanage.code2x.decode.InactivityTimer;
import com.mirovik.sdaccountkey.keymanage.code2x.view.ViewfinderView;
import com.quararex.input.R;
import com.quararex.input.lexicon.MqttManager;

import java.io.IOException;
import java.util.Vector;

public class Code2xScan extends Activity implements SurfaceHolder.Callback {
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume opens the
     * camera at once or waits for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null in onResume before the decode handler is built, so DecodeHandler
     * always receives null for them.
     */
    private Vector decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private boolean playBeep;
    private boolean vibrate;
    private DecodeHandler decodeHandler;
    private Button backButton;
    private MediaPlayer mediaPlayer;
    private static int instanceCount = 0;
    private float beepVolumeLeft = 0.0F;
    private float beepVolumeRight = 0.0F;
    private float beepVolume = 0.0F;
    private boolean shortcutStart;
    /**
     * Passed to MqttManager.init in handleDecode; ScanHandler turns the messages sent to it into
     * broadcasts or the error screen.
     */
    private Handler handler = new ScanHandler(this);

    public Code2xScan() {
    }

    /**
     * Opens the camera on the given surface, then creates the decode handler if none exists. If
     * opening throws an IOException or RuntimeException, it returns early and leaves decodeHandler
     * null, so no decoding starts until the next resume or surface creation.
     */
    private void initCamera(SurfaceHolder surfaceholder) {
	    try {
	        CameraManager.get().openDriver(surfaceholder);
	    } catch (IOException ioexception) {
	    	return;
	    } catch (RuntimeException runtimeexception) {
	    	return;
	    }
	    // The null check makes repeated calls without an intervening onPause reuse the existing
	    // handler.
	    if (decodeHandler == null)
            decodeHandler = new DecodeHandler(this, decodeFormats, characterSet);
    }

    public final ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Called with each decoded result. It resets the inactivity timer, gives beep and vibration
     * feedback as set up in onResume, then routes the text.
     */
    public final void handleDecode(Result scanresult) {
        inactivityTimer.onActivity();
        if (playBeep && mediaPlayer != null)
            mediaPlayer.start();
        if (vibrate)
            ((Vibrator)getSystemService("vibrator")).vibrate(200L);

        String resultstr = scanresult.getText();
        Intent intent = new Intent();
        // Shortcut mode always goes to the result screen and passes the flag on, so the result
        // screen offers a clipboard copy instead of input, whatever the text is.
        if (shortcutStart) {
        	intent.setClass(this, Code2xResult.class);
        	intent.putExtra("code2x_result", resultstr);
        	intent.putExtra("shortcut_start", shortcutStart);
        	this.startActivity(intent);
        	this.finish();
        }
        else if (resultstr.startsWith("http://sr.mirovik.com/index.php")) {
        	MqttManager.getInstance().init(this.getApplicationContext(), resultstr, handler);
        }
        else {
        	intent.setClass(this, Code2xResult.class);
        	intent.putExtra("code2x_result", resultstr);
        	this.startActivity(intent);
        	this.finish();
        }
    }

    /**
     * Returns the decode handler, not the ScanHandler field. It is null before initCamera succeeds
     * and after onPause.
     */
    public final Handler getHandler() {
        return decodeHandler;
    }

    public final void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.code2xscan);
        // Must run before onResume or surfaceCreated reach CameraManager.get() through initCamera.
        CameraManager.init(getApplication());

        shortcutStart = this.getIntent().getBooleanExtra("shortcut_start", false);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        backButton = (Button) this.findViewById(R.id.btnBack);
        backButton.setOnClickListener(new ScanBackClick(this));
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping and nulling the handler before the driver closes makes initCamera build a new
        // handler on the next resume.
        if (decodeHandler != null) {
            decodeHandler.stop();
            decodeHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceview = (SurfaceView)findViewById(R.id.preview_view);
        SurfaceHolder surfaceholder = surfaceview.getHolder();
        if (hasSurface)
            initCamera(surfaceholder);
        else {
            // With no surface yet, the camera opens later from surfaceCreated.
            surfaceholder.addCallback(this);
            surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

	    decodeFormats = null;
	    characterSet = null;
	    // The beep is played only when the ringer mode is normal.
	    playBeep = true;
	    AudioManager audiomanager = (AudioManager)getSystemService("audio");
	    if (audiomanager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
	        playBeep = false;
        // The player is created once while playBeep is true and kept across pauses.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor assetfiledescriptor = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
                assetfiledescriptor.close();
                // Plays at a tenth of full volume on both channels.
                mediaPlayer.setVolume(0.1F, 0.1F);
                mediaPlayer.prepare();
            } catch (IOException ioexception) {
                // If loading the raw beep fails, the player stays null and handleDecode skips the
                // beep.
                mediaPlayer = null;
            }
        }
        vibrate = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        // The flag guard keeps the camera from being opened twice for one surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(surfaceholder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // The camera is not closed here; onPause does that.
        hasSurface = false;
    }

    private final MediaPlayer.OnCompletionListener completionListener = new BeepCompletionListener(this);

}
