/*
 * Captures 16-bit mono microphone audio on its own thread and pushes each read of up to 640 bytes
 * into the shared AudioDataQueue for the RecognitionThread it creates. Per chunk it can also
 * append the audio to a file named by timestamp, as raw PCM or AMR frames, and it reports a 0-to-1
 * volume. requestStop ends the capture loop. The finally block then marks the queue finished so
 * the recognizer drains it, and frees the recorder, streams and encoder.
 */
package com.quararex.voice.recognition.worker;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.quararex.amrencode.amrEncode;
import com.quararex.speech.AsrConfig;
import com.quararex.speech.SpeechException;
import com.quararex.voice.recognition.callback.UiListener;
import com.quararex.voice.recognition.ui.VolumeView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public final class AudioRecordThread extends Thread
{
    private static int audioFormat;
    private static int channelConfig;
    private AudioDataQueue audioQueue;
    private AsrConfig config;
    private int sampleRate;
    private File recordDir;
    private volatile boolean stopRequested;
    private AudioRecord audioRecord;
    private int bufferSize;
    private float volume;
    private RecognitionThread recognizer;
    private VolumeView volumeView;
    private UiListener listener;
    private amrEncode encoder;
    
    static {
        AudioRecordThread.channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        AudioRecordThread.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    }
    
    /**
     * Creates the record directory if it is absent and builds the RecognitionThread on the same
     * listener, queue, config and result list; that thread is started only in run.
     */
    public AudioRecordThread(UiListener listener, AudioDataQueue audioQueue, AsrConfig config, ArrayList resultList, VolumeView volumeView)
        throws FileNotFoundException, SpeechException
    {
        super();
        this.stopRequested = false;
        this.audioRecord = null;
        this.volume = 0;
        this.encoder = null;
        this.listener = listener;
        this.config = config;
        this.sampleRate = config.getSamplingRate();
        this.recordDir = new File(config.getFilePath());
        if (this.recordDir != null && !this.recordDir.exists()) {
            this.recordDir.mkdirs();
        }
        this.audioQueue = audioQueue;
        this.volumeView = volumeView;
        this.recognizer = new RecognitionThread(this.listener, this.audioQueue, config, resultList);
    }
    
    public final boolean isStopRequested()
    {
        return this.stopRequested;
    }
    
    /**
     * The flag is checked before each read, so the current chunk completes first; code becomes the
     * recognizer's finishCode, where 0 leads to stop and a final result and any other value to
     * cancel.
     */
    public final void requestStop(int code)
    {
        this.stopRequested = true;
        if (this.recognizer != null) {
            this.recognizer.finishCode = code;
        }
    }
    
    public final void run()
    {
        super.run();
        long encoderHandle;
        // encoderHandle stays 0 for non-AMR formats; the encoder that uses it exists only on the
        // amr path.
        if (this.config.getFormat().equals("amr")) {
            System.out.println("amr encode init in...");
            this.encoder = new amrEncode();
            encoderHandle = this.encoder.init();
        } else {
            encoderHandle = 0;
        }
        // Started before the recorder exists; once its client is set up it blocks in takeData
        // until the first chunk or the finish signal arrives.
        if (this.recognizer != null) {
            this.recognizer.start();
        }
        int recordBufferSize = 6400;
        this.bufferSize = AudioRecord.getMinBufferSize(this.sampleRate, AudioRecordThread.channelConfig, AudioRecordThread.audioFormat);
        System.out.println("bufferSize = " + this.bufferSize);
        // The recorder buffer is 6400 bytes unless the platform minimum is larger: a minimum of
        // 1280 keeps 6400, while 8192 is used as is; a negative error result also keeps 6400.
        if (6400 < this.bufferSize) {
            recordBufferSize = this.bufferSize;
        }
        System.out.println("ref_len = " + recordBufferSize);
        ByteArrayOutputStream chunkStream = new ByteArrayOutputStream();
        BufferedOutputStream pcmStream = null;
        FileOutputStream fileStream = null;
        try {
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, AudioRecordThread.channelConfig, AudioRecordThread.audioFormat, recordBufferSize);
            // An uninitialized recorder reports error 10 and skips capture; the finally block
            // still marks the queue finished.
            if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                this.listener.onError(new SpeechException(10, 1));
            } else {
                long now = System.currentTimeMillis();
                // The file name is the current time in milliseconds plus the format as extension,
                // e.g. 12345.pcm.
                if (this.config.getSaving().equals("yes")) {
                    fileStream = new FileOutputStream(new File(this.recordDir, new StringBuilder(String.valueOf(now)).append(".").append(this.config.getFormat()).toString()));
                    // For pcm a buffered stream wraps the file, and for amr the header and encoded
                    // frames go straight to fileStream; any other format opens the file but writes
                    // nothing to it.
                    if (this.config.getFormat().equals("pcm")) {
                        pcmStream = new BufferedOutputStream(fileStream);
                    } else if (this.config.getFormat().equals("amr")) {
                        System.out.println("amr encode add head in...");
                        // AMR-WB file header "#!AMR-WB\n"
                        fileStream.write(new byte[]{35, 33, 65, 77, 82, 45, 87, 66, 10});
                        fileStream.flush();
                    }
                }
                byte[] pcmBuffer = new byte[640];
                byte[] encodedBuffer = new byte[640];
                this.audioRecord.startRecording();
                while (!this.stopRequested) {
                    int readCount = this.audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
                    if (readCount > 0) {
                        if (this.config.getSaving().equals("yes")) {
                            if (this.config.getFormat().equals("pcm")) {
                                pcmStream.write(pcmBuffer, 0, readCount);
                                pcmStream.flush();
                            } else if (this.config.getFormat().equals("amr")) {
                                System.out.println("encode start...");
                                // The value returned by encode is taken as the number of valid
                                // bytes in encodedBuffer to append.
                                int encodedLength = this.encoder.encode(encoderHandle, 8, pcmBuffer, encodedBuffer, 0);
                                Log.e("", "len:" + readCount + ";encodeLength:" + encodedLength);
                                System.out.println("encode end...");
                                fileStream.write(encodedBuffer, 0, encodedLength);
                                fileStream.flush();
                            }
                        }
                        // Copying through chunkStream gives each queued chunk its own array of
                        // exactly readCount bytes, so the next read into pcmBuffer cannot change
                        // data still in the queue.
                        chunkStream.write(pcmBuffer, 0, readCount);
                        this.audioQueue.addData(chunkStream.toByteArray());
                        chunkStream.reset();
                        // sum of absolute 16-bit little-endian sample values, scaled to a 0..1 level
                        float amplitudeSum = 0.0F;
                        int sampleIndex = 0;
                        while (sampleIndex < readCount) {
                            // Two bytes combine little-endian into 0..65535; values from 32768 up
                            // are negative samples folded to 65535 - value, e.g. bytes 0x00,0x80
                            // give 32767.
                            int sample = ((pcmBuffer[sampleIndex] & 255) + ((pcmBuffer[(sampleIndex + 1)] & 255) << 8));
                            if (sample >= 32768) {
                                sample = 65535 - sample;
                            }
                            amplitudeSum += Math.abs(sample);
                            sampleIndex += 2;
                        }
                        // 2 * sum / readCount is the mean magnitude over readCount / 2 samples; a
                        // mean of 4096 gives 4096 / 32768 * 8 = 1.0. volume is capped at 1.0, but
                        // volumeView receives the uncapped level.
                        float level = 2.0F * amplitudeSum / readCount / 32768.0F * 8.0F;
                        if (level <= 1.0F) {
                            this.volume = level;
                        } else {
                            this.volume = 1.0F;
                        }
                        if (this.listener != null) {
                            this.listener.onVolumeChanged(this.volume);
                        }
                        if (this.volumeView != null) {
                            this.volumeView.setVolume(level);
                            this.volumeView.postInvalidate();
                        }
                    }
                }
            }
        }
        catch (IllegalArgumentException e) {
            // The AudioRecord constructor throws this for unsupported parameters, and it is
            // reported like an uninitialized recorder.
            this.listener.onError(new SpeechException(10, 1));
        }
        catch (FileNotFoundException e) {
            // A record file that cannot be opened reports error 11, and recording does not start.
            e.printStackTrace();
            this.listener.onError(new SpeechException(11, 1));
        }
        catch (IOException e) {
            this.listener.onError(new SpeechException(11, 1));
        }
        finally {
            // Signals the queue first so the recognizer stops waiting even if stopping the
            // recorder below throws.
            this.audioQueue.addRecordFinish();
            if (this.audioRecord != null) {
                // AudioRecord.stop throws IllegalStateException on an uninitialized recorder, so
                // that state is skipped.
                if (this.audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
                    this.audioRecord.stop();
                    this.audioRecord.release();
                    this.audioRecord = null;
                }
            }
            try {
                // Closing pcmStream also closes the fileStream it wraps, so the later close of
                // fileStream has no further effect.
                chunkStream.close();
                if (pcmStream != null) {
                    pcmStream.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            if (this.encoder != null) {
                this.encoder.release(encoderHandle);
            }
        }
    }
}
