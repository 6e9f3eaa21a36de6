/*
 * Streams audio chunks from the shared AudioDataQueue to a native recognition client on its own
 * thread. run creates the client, resolves or takes the server host, applies the configuration and
 * calls start; a failed start marks the session finished and cancelled. Each chunk goes through
 * recognize, whose return code signals an error, a partial result or a timeout. Results become
 * TextHolder entries in the shared result list, parsed from JSON when the result format is 1.
 * After the loop, finishCode chooses between stop with a final result and cancel, and release
 * happens only after a successful start.
 */
package com.quararex.voice.recognition.worker;

import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.quararex.input.AppUtil;
import com.quararex.speech.AsrConfig;
import com.quararex.speech.SpeechException;
import com.quararex.speech.TextHolder;
import com.quararex.version.Version;
import com.quararex.vii.nativeAsrClient;
import com.quararex.voice.recognition.callback.UiListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecognitionThread extends Thread
{
    private AudioDataQueue audioQueue;
    private nativeAsrClient asrClient;
    /**
     * Set only when start succeeded, and it guards each release call.
     */
    private boolean initialized;
    private UiListener listener;
    private AsrConfig config;
    private ArrayList resultList;
    private int partialCount;
    /**
     * Ends the chunk loop; set when start fails, or when recording has finished and the queue is
     * empty.
     */
    private boolean finished;
    /**
     * Set to 1 in the constructor and never changed; finishCode is compared with it to pick the
     * cancel path.
     */
    private int cancelCode;
    /**
     * Written by AudioRecordThread.requestStop from the recording thread and here on errors; 0
     * ends with stop() and the final result, any other value with cancel().
     */
    public int finishCode;
    
    public RecognitionThread(UiListener listener, AudioDataQueue audioQueue, AsrConfig config, ArrayList resultList)
    {
        super();
        this.asrClient = null;
        this.partialCount = 0;
        this.cancelCode = 1;
        this.initialized = false;
        this.listener = listener;
        this.audioQueue = audioQueue;
        this.resultList = resultList;
        this.config = config;
    }
    
    /**
     * Appends one TextHolder per sentence to resultList and returns whether any was added. The
     * JSON needs sentence_number as a numeric string and a sentences array; each sentence needs
     * words, words_in_sentence, time_stamp and end_time_stamp, and a missing key or bad index
     * throws JSONException. Parsing stops at the first sentence with zero words, and any later
     * sentences are left unread.
     */
    private boolean parseResult(String json)
        throws JSONException
    {
        boolean found = false;
        if (Version.debugEnabled) {
            System.out.println("json result is " + json);
        }
        if (!TextUtils.isEmpty(json)) {
            JSONObject root = new JSONObject(json);
            JSONArray sentences = root.optJSONArray("sentences");
            int sentenceCount = Integer.valueOf(root.getString("sentence_number"));
            if (Version.debugEnabled) {
                System.out.println("sentence_number is " + sentenceCount);
            }
            int index = 0;
            while (sentenceCount > index) {
                JSONObject sentence = sentences.getJSONObject(index);
                String endTime = sentence.getString("end_time_stamp");
                String timeStamp = sentence.getString("time_stamp");
                JSONArray words = sentence.getJSONArray("words");
                // Keeps the text before the first comma and drops its first character, e.g.
                // "[120,450]" becomes "120".
                String startTime = timeStamp.split(",")[0].substring(1);
                int wordCount = sentence.getInt("words_in_sentence");
                if (Version.debugEnabled) {
                    System.out.println("words_number is " + wordCount);
                }
                if (wordCount == 0) {
                    break;
                }
                StringBuilder text = new StringBuilder();
                int wordIndex = 0;
                // Only the first words_in_sentence entries are joined, with no separator, e.g.
                // ["hel","lo"] gives "hello".
                while (wordIndex < wordCount) {
                    String word = words.getString(wordIndex);
                    if (Version.debugEnabled) {
                        System.out.println("word is " + word);
                    }
                    text.append(word);
                    wordIndex += 1;
                }
                if (Version.debugEnabled) {
                    System.out.println("text is " + text);
                    System.out.println("endtime_stamp in setences is " + endTime);
                    System.out.println("starttime_stamp in setences is " + startTime);
                }
                // the timestamps have to parse as integers but are not kept
                Integer.valueOf(startTime).intValue();
                Integer.valueOf(endTime).intValue();
                this.resultList.add(new TextHolder(text.toString()));
                found = true;
                index += 1;
            }
        }
        return found;
    }
    
    /**
     * Returns the numeric address for host through a blocking lookup, or an empty string on
     * failure. When finishCode is still at its initial 0, or is 1, a failure returns silently;
     * error 2 goes to the listener only for other finishCode values.
     */
    private String resolveHost(String host)
    {
        System.out.println("getIpAddressByDomain in...");
        String address = "";
        try {
            InetAddress inetAddress = InetAddress.getByName(host);
            System.out.println("ip address  is " + inetAddress.getHostAddress());
            address = inetAddress.getHostAddress();
        }
        catch (UnknownHostException e) {
            System.out.println(e.toString());
            e.printStackTrace();
            if (this.finishCode == 0 || this.finishCode == 1) {
                return address;
            }
            if (this.listener != null) {
                this.listener.onError(new SpeechException(2, 0));
            }
        }
        System.out.println("getIpAddressByDomain out...");
        return address;
    }
    
    public final void run()
    {
        String host;
        if (this.initialized) {
        } else {
            System.out.println("nac init in.... ");
            this.asrClient = new nativeAsrClient();
            host = "";
            if (TextUtils.isEmpty(this.config.getExtra())) {
                // One lookup of the default server. A failed lookup leaves host empty, so start()
                // below fails and reports the error.
                host = this.resolveHost(android.net.Uri.parse(AppUtil.serverUrl("http://asr.example")).getHost());
            } else {
                // A non-empty extra value is used directly as the host, with no lookup.
                host = this.config.getExtra();
            }
            // init comes first. String options 100 to 103 get the password, app id, user and
            // device model. Int options 0, 1, 2, 4, 5, 8 and 9 get the config values. All are set
            // before start.
            this.asrClient.init(host, this.config.getPort(), 16000);
            this.asrClient.setValueString(101, this.config.getAppId());
            this.asrClient.setValueString(102, this.config.getUser());
            this.asrClient.setValueString(100, this.config.getPassword());
            this.asrClient.setValueString(103, Build.MODEL);
            this.asrClient.setValueInt(0, this.config.getSpeechDetection());
            this.asrClient.setValueInt(1, this.config.getDetectionTimeout());
            this.asrClient.setValueInt(2, this.config.getMaxSpeechLength());
            this.asrClient.setValueInt(5, this.config.getResultFormat());
            this.asrClient.setValueInt(4, this.config.getWaitingResultTimeout());
            this.asrClient.setValueInt(8, this.config.getConnectTimeout());
            this.asrClient.setValueInt(9, this.config.getDataTransTimeout());
            if (Version.isDebugEnabled()) {
                System.out.println("client ip is " + host);
                System.out.println("client port is " + this.config.getPort());
                System.out.println("ASR_WAITING_RESULT_TIMEOUT_ID has setted to " + this.config.getWaitingResultTimeout() + " s");
                System.out.println("ASR_CONNECT_TIMEOUT_ID has setted to " + this.config.getConnectTimeout() + " s");
                System.out.println("ASR_DATATRANS_TIMEOUT_ID has setted to " + this.config.getDataTransTimeout() + " s");
            }
            System.out.println("nac.start()... ");
            int startResult = this.asrClient.start();
            System.out.println("asrclient start return back value is " + startResult);
            // A start result of -2 reports error 2, -1 reports error 8 and -8 reports error 9;
            // each sets the cancel code and finished, so the loop is skipped and cancel runs
            // without release. Any other value counts as success.
            if (!(startResult == -2)) {
                if (!(startResult == -1)) {
                    if (startResult == -8) {
                        if (this.listener != null) {
                            this.listener.onError(new SpeechException(9, 1));
                        }
                        this.finishCode = this.cancelCode;
                        this.finished = true;
                    } else {
                        this.initialized = true;
                    }
                } else {
                    if (this.listener != null) {
                        this.listener.onError(new SpeechException(8, 0));
                    }
                    this.finishCode = this.cancelCode;
                    this.finished = true;
                }
            } else {
                if (this.listener != null) {
                    this.listener.onError(new SpeechException(2, 0));
                }
                this.finishCode = this.cancelCode;
                this.finished = true;
            }
        }
        // Runs until recording is finished and drained, or until recognize returns an error or
        // timeout code; a finishCode from requestStop does not end the loop by itself, but the
        // recorder then stops and signals finish.
        while (!this.finished) {
            byte[] data = this.audioQueue.takeData();
            if (data != null) {
                // Each chunk holds the bytes of one recorder read, at most 640.
                int recognizeResult = this.asrClient.recognize(data, data.length);
                // -2 and -1 report errors 2 and 8 and end the loop as a cancel.
                if (recognizeResult == -2) {
                    if (this.listener != null) {
                        this.listener.onError(new SpeechException(2, 0));
                    }
                    this.finishCode = this.cancelCode;
                    break;
                }
                if (recognizeResult == -1) {
                    if (this.listener != null) {
                        this.listener.onError(new SpeechException(8, 0));
                    }
                    this.finishCode = this.cancelCode;
                    break;
                }
                // 2 means a partial result is ready; it goes into the same resultList that later
                // gets the final text, and the listener gets a what=3 message with false.
                if (recognizeResult == 2) {
                    String partialResult = this.asrClient.getResult();
                    if (Version.debugEnabled) {
                        System.out.println("partial result = " + partialResult);
                    }
                    if (this.config.getResultFormat() == 1) {
                        try {
                            // The return value is unused; a JSONException reports error 4 and the
                            // loop continues.
                            this.parseResult(partialResult);
                        }
                        catch (JSONException e) {
                            if (this.listener != null) {
                                this.listener.onError(new SpeechException(4, 0));
                            }
                        }
                    } else {
                        this.resultList.add(new TextHolder(partialResult));
                    }
                    System.out.println("mInitialed = " + this.initialized);
                    Message partialMessage = new Message();
                    partialMessage.what = 3;
                    partialMessage.arg1 = 0;
                    if (this.listener != null) {
                        this.listener.onMessage(partialMessage, false);
                    }
                } else {
                    // -7 and -6 send a what=2 message with arg1 0 or 1 and a fixed text, then
                    // leave the loop without changing finishCode, so with finishCode 0 the client
                    // is still stopped and its final result fetched.
                    if (recognizeResult == -7) {
                        Message timeoutMessage = new Message();
                        timeoutMessage.what = 2;
                        timeoutMessage.arg1 = 0;
                        timeoutMessage.obj = "\u7aef\u70b9\u68c0\u6d4b\u8d85\u65f6";
                        if (this.listener != null) {
                            this.listener.onMessage(timeoutMessage);
                        }
                        break;
                    }
                    if (recognizeResult == -6) {
                        Message timeoutMessage = new Message();
                        timeoutMessage.what = 2;
                        timeoutMessage.arg1 = 1;
                        timeoutMessage.obj = "\u5f55\u97f3\u65f6\u957f\u8d85\u65f6";
                        if (this.listener != null) {
                            this.listener.onMessage(timeoutMessage);
                        }
                        break;
                    }
                }
            }
            // Finishes only when the recorder has signalled finish and nothing is queued; a chunk
            // that arrives in between keeps the loop going.
            if (!this.finished) {
                if (this.audioQueue.isRecordFinished()) {
                    int remaining = this.audioQueue.size();
                    if (remaining == 0) {
                        this.audioQueue.clear();
                        this.finished = true;
                    }
                }
            }
        }
        // Both non-zero branches call cancel and differ only in their debug output.
        if (this.finishCode != 0) {
            if (this.finishCode == this.cancelCode) {
                if (Version.debugEnabled) {
                    System.out.println("mFinishCode == CODE_CANCEL in>>> ");
                }
                this.asrClient.cancel();
                if (Version.debugEnabled) {
                    System.out.println("mFinishCode == CODE_CANCEL out <<< ");
                }
            } else {
                this.asrClient.cancel();
                if (Version.debugEnabled) {
                    System.out.println("mFinishCode == niether in>>> ");
                }
            }
        } else {
            if (Version.debugEnabled) {
                System.out.println("mFinishCode == CODE_FINISH ");
            }
            // A stop result of 1 reports error 5 and 0 fetches the final result; any other value
            // leads to no callback and no message.
            int stopResult = this.asrClient.stop();
            if (stopResult == 1) {
                if (this.listener != null) {
                    this.listener.onError(new SpeechException(5, 0));
                }
            } else if (stopResult == 0) {
                String lastResult = this.asrClient.getResult();
                if (Version.debugEnabled) {
                    System.out.println("last result = " + lastResult);
                }
                if (this.config.getResultFormat() == 1) {
                    try {
                        this.parseResult(lastResult);
                    }
                    catch (JSONException e) {
                        if (this.listener != null) {
                            this.listener.onError(new SpeechException(4, 0));
                        }
                        // A malformed final result gets the same queue clearing and release as the
                        // end of run, then returns early, so no what=4 message is sent.
                        if (this.audioQueue != null) {
                            if (this.audioQueue.size() != 0) {
                                this.audioQueue.clear();
                            }
                        }
                        if (this.initialized) {
                            this.asrClient.release();
                        }
                        return;
                    }
                } else {
                    this.resultList.add(new TextHolder(lastResult));
                }
                // what=4 with arg1 1, sent through onMessage with true, carries the final result.
                Message finalMessage = new Message();
                finalMessage.what = 4;
                finalMessage.arg1 = 1;
                if (this.listener != null) {
                    this.listener.onMessage(finalMessage, true);
                }
            }
        }
        // Chunks are left over when the loop broke on an error or timeout code; they are discarded
        // here.
        if (this.audioQueue != null) {
            if (this.audioQueue.size() != 0) {
                this.audioQueue.clear();
            }
        }
        // release is paired with a successful start only.
        if (this.initialized) {
            this.asrClient.release();
        }
    }
}
