/*
 * Android service that hosts the native input engine. Its static initializer loads the JNI
 * library, trying a second library name if the first fails. onCreate makes the user dictionary
 * folder, copies the symbol dictionary into it, and then hands the packaged dictionaries to native
 * code as descriptor ranges. The class also declares the integer codes and bit flags for the
 * engine calls, along with the static native entry points. onBind returns one binder built with
 * the service, and onDestroy closes the native engine.
 */
package com.quararex.input;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import com.quararex.input.hwr.HwrPoint;
import com.quararex.input.log.Logger;
import com.quararex.input.trace.TraceKey;
import com.quararex.input.trace.TracePoint;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IMEService extends Service {
    public static final int PARAMETER_NONE = 0;
    public static final int PARAMETER_INPUT_LENGTH = 1;
    public static final int PARAMETER_FUZZYPINYIN = 2;
    public static final int PARAMETER_SPELLING_CORRECTION = 3;
    public static final int PARAMETER_SPELLING_COMPLETION = 4;
    public static final int PARAMETER_NONE_CANDIDATE_ALLOWED = 5;
    public static final int PARAMETER_QWERTY_CORRECTION = 6;
    public static final int PARAMETER_TRACE_COMPLETION = 7;
    public static final int PARAMETER_TRACE_COMPLETION_MIN_LENGTH = 8;
    public static final int PARAMETER_CURSOR = 9;
    public static final int PARAMETER_EDITING = 10;
    public static final int PARAMETER_FOCUSED_CAND_WORD = 11;
    public static final int PARAMETER_FOCUSED_COMP_WORD = 12;
    public static final int PARAMETER_LATIN_ADD_SPELLING = 13;
    public static final int PARAMETER_CONVERTER_TYPE = 14;
    public static final int PARAMETER_CONVERTER_LATIN_CASE = 15;
    public static final int PARAMETER_PINYIN_MODE = 16;
    
    public static final int CAND_INFO_TYPE_NONE = 0;
    public static final int CAND_INFO_TYPE_LATIN = 1;
    public static final int CAND_INFO_TYPE_PINYIN = 2;
    public static final int CAND_INFO_TYPE_MIXINPUT = 3;
    public static final int CAND_INFO_TYPE_NUMBER = 4;
    public static final int CAND_INFO_TYPE_TRACE = 5;
    
    public static final int CAND_INFO_WORD_TYPE = 2;
    public static final int CAND_INFO_WORD_DICT = 1;
    
    /**
     * Each dictionary code is a single distinct bit (1, 2, 4, 8, 64). Codes can therefore be
     * OR-ed, as in USER | CONTACT = 10, and tested one at a time with AND.
     */
    public static final int CAND_INFO_DICT_NONE = 0;
    public static final int CAND_INFO_DICT_SYSTEM = 1;
    public static final int CAND_INFO_DICT_USER = 2;
    public static final int CAND_INFO_DICT_HOT = 4;
    public static final int CAND_INFO_DICT_CONTACT = 8;
    public static final int CAND_INFO_DICT_HWR = 64;
    public static final int CHOOSE_TYPE_NONE = 0;
    public static final int CHOOSE_TYPE_MARS = 1;
    public static final int CHOOSE_TYPE_CHT = 2;
    public static final int CHOOSE_TYPE_CHS = 3;
    
    public static final int SCORE_DEFINITE = 0;
    public static final int SCORE_PERFECT = 1;
    public static final int SCORE_L_CONFUSED = 2;
    public static final int SCORE_R_CONFUSED = 3;
    public static final int INFO_CURSOR = 1;
    public static final int INFO_LENGTH = 2;
    public static final int INFO_FIXED_LENGTH = 3;
    public static final int INFO_DECODED_LENGTH = 4;
    public static final int INFO_FIXED_SPELLING_LENGTH = 5;
    public static final int INPUT_TYPE_NONE = 0;
    public static final int INPUT_TYPE_LATIN = 1;
    public static final int INPUT_TYPE_PINYIN = 2;
    public static final int INPUT_TYPE_MIXINPUT = 3;
    public static final int INPUT_TYPE_NUMBER = 4;
    public static final int INPUT_TYPE_HWR = 6;
    public static final int LATINCASE_NONE = 0;
    public static final int LATINCASE_DEFAULT = 1;
    public static final int LATINCASE_LOWER = 2;
    public static final int LATINCASE_UPPER = 3;
    public static final int LATINCASE_CAPITALIZE = 4;
    
    public static final int PINYIN_MODE_CHS = 1;
    public static final int PINYIN_MODE_CHT = 2;
    public static final int PINYIN_MODE_MARS = 3;
    
    /**
     * The single-bit character-set flags run from 0x1 to 0x10. HWR_ALL is 0x3F, which also sets
     * bit 0x20; no flag of its own uses that bit.
     */
    public static final int HWR_GB2312 = 0x1;
    public static final int HWR_LETTER = 0x2;
    public static final int HWR_DIGIT = 0x4;
    public static final int HWR_FULLSYMBOL = 0x8;
    public static final int HWR_HALFSYMBOL = 0x10;
    public static final int HWR_ALL = 0x3F;

    /**
     * 0x3F | 0x40 gives 0x7F, which adds the same bit as HWR_GB_NO_RADICAL to HWR_ALL.
     */
    public static final int HWR_DEFAULT = HWR_ALL | 0x40;

    /**
     * 0x21 is the HWR_GB2312 bit plus bit 0x20.
     */
    public static final int HWR_GBK = 0x21;
    public static final int HWR_GB_NO_RADICAL = 0x40;
    
    public static final int CORRECTION_NONE = 0x0;
    public static final int CORRECTION_J_JI = 0x1;
    public static final int CORRECTION_Q_QI = 0x2;
    public static final int CORRECTION_X_XI = 0x4;
    public static final int CORRECTION_YI_Y = 0x10;
    public static final int CORRECTION_WU_W = 0x20;
    public static final int CORRECTION_V_U = 0x100;
    /**
     * 0x7100 is V_U 0x100 | IOU_IU 0x1000 | UEN_UN 0x2000 | UEI_UI 0x4000.
     */
    public static final int CORRECTION_COMMON = 0x7100;
    public static final int CORRECTION_IOU_IU = 0x1000;
    public static final int CORRECTION_UEN_UN = 0x2000;
    public static final int CORRECTION_UEI_UI = 0x4000;
    public static final int CORRECTION_IING_ING = 0x40000;
    public static final int CORRECTION_MG_NG = 0x20000;
    public static final int CORRECTION_GN_NG = 0x10000;
    /**
     * As an int, 0xffffffff is -1, with all 32 bits set.
     */
    public static final int CORRECTION_ALL = 0xffffffff;
    /**
     * 0x10000 | 0x20000 gives 0x30000.
     */
    public static final int CORRECTION_QWERTY_ONLY = CORRECTION_GN_NG | CORRECTION_MG_NG;

    public static final int FUZZY_NONE = 0;
    public static final int FUZZY_C_CH = 0x1;
    public static final int FUZZY_S_SH = 0x2;
    public static final int FUZZY_Z_ZH = 0x4;
    public static final int FUZZY_K_G = 0x8;
    public static final int FUZZY_L_N = 0x10;
    /**
     * The bits are set by value, not by the order of declaration: F_H is 0x40 and R_L is 0x20.
     */
    public static final int FUZZY_F_H = 0x40;
    public static final int FUZZY_R_L = 0x20;
    public static final int FUZZY_F_HU = 0x80;
    /**
     * 0xff covers all eight initial flags, from C_CH 0x1 to F_HU 0x80.
     */
    public static final int FUZZY_INITIALS = 0xff;
    public static final int FUZZY_AN_ANG = 0x100;
    public static final int FUZZY_EN_ENG = 0x200;
    public static final int FUZZY_IN_ING = 0x400;
    public static final int FUZZY_IAN_IANG = 0x800;
    public static final int FUZZY_UAN_UANG = 0x1000;
    /**
     * Evaluates to 0x1F00, the five final-pair bits from 0x100 to 0x1000.
     */
    public static final int FUZZY_FINALS = FUZZY_AN_ANG | FUZZY_EN_ENG | FUZZY_IN_ING | FUZZY_IAN_IANG | FUZZY_UAN_UANG;
    public static final int FUZZY_FULL_SYLLABLE = 0x10000;
    /**
     * OR-ing with 0 leaves 0x10000, so this equals FUZZY_FULL_SYLLABLE.
     */
    public static final int FUZZY_WANG_HUANG = FUZZY_FULL_SYLLABLE | 0x0000;
    public static final int FUZZY_ALL = 0xffffffff;
    
    /**
     * Created once per service instance and returned from every onBind call.
     */
    private final IIMEServiceStub mBinder = new NativeImeEngine(this);
    private static final int BUFFER_SIZE = 8192;
    /**
     * Size of the byte buffer that holds the user path. The path plus its terminating zero must
     * fit, so at most 99 characters.
     */
    private static final int MAX_PATH_FILE_LENGTH = 100;
    private static final int SYMBOL_DICT_ID = R.raw.symbol;
    private static final String SYMBOL_DICT_NAME = "symbol.dat";
    private String mUserDictPath;
    /**
     * Static, so it reflects the single library load done by the class initializer.
     */
    private static boolean loaded = false;
    /**
     * Parallel to DICT_FILE_NAME: initEngine uses one index for both, so the two arrays must keep
     * the same length and order.
     */
    private static final int[] DICT_RES_ID = {
        R.raw.py,
        R.raw.dict_single,
        R.raw.dict_word,
        R.raw.en,
        R.raw.tpy,
        R.raw.name,
        R.raw.mars,
        R.raw.en_pred,
        R.raw.chs_cht_map,
        R.raw.hwr1,
        R.raw.hwr2,
        R.raw.hwr3,
    };
    private static final String[] DICT_FILE_NAME = {
        "py.dat",
        "dict_single.dat",
        "dict_word.dat",
        "en.dat",
        "tpy.dat",
        "name.dat",
        "mars.dat",
        "en_pred.dat",
        "chs_cht_map.dat",
        "hwr1.dat",
        "hwr2.dat",
        "hwr3.dat",
    };

    static {
        // Runs once when the class is first loaded, before any native method can be called.
        try {
            System.loadLibrary("jni_sndaime");
            loaded = true;
        } catch (UnsatisfiedLinkError ule) {
            Logger.error("WARNING: Could not load jni_sndaime natives");
            // The second library is tried only when the first fails to link. If both fail, loaded
            // stays false, and any later native call throws UnsatisfiedLinkError.
            try {
                System.loadLibrary("jni_sndaime_oem");
                loaded = true;
            } catch (UnsatisfiedLinkError ule2) {
                Logger.error("WARNING: Could not load jni_sndaime_oem natives");
                Logger.error("WARNING: Please Re-Install Example Keyboard.");
                loaded = false;
            }
        }
    }
    
    /**
     * Lets callers check whether the natives linked before using the engine.
     */
    public static boolean isLoaded() {
        return loaded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The trailing slash lets file names be appended directly, as initSymbolDict does.
        mUserDictPath = getFilesDir().getAbsolutePath() + "/userword/";
        File userDict = new File(mUserDictPath);
        if (!userDict.exists()) {
            userDict.mkdir();
        }
        
        // The folder must exist before the symbol file is written into it, and before its path is
        // handed to the engine.
        initSymbolDict();
        initEngine();
    }
    
    @Override
    public void onDestroy() {
        // The native engine is closed before the service itself is torn down.
        nativeClose();
        super.onDestroy();
    }

    /**
     * Static natives bound by whichever library the initializer loaded.
     */
    static native boolean nativeOpen(byte[] dictPath, byte[] usrDictPath);
    static native boolean nativeClose();
    static native void nativeReset();
    static native int nativeCompose(char keyCode, int composeAction);
    static native int nativeChoose(int candIndex, int type);
    static native String nativeGetInput();
    static native String nativeGetCommitted();
    static native String nativeGetOriCommitted();
    static native int nativeGetCandidateNum(int begin);
    static native String nativeGetCandidate(int candIndex, int begin);
    static native void nativeSetParameter(int type, int value);
    static native int nativeGetParameter(int type);
    static native int nativeGetCandidateInformation(int candIndex, int infoType);
    static native int nativeRecognize(char keyCode, TracePoint[] trace, int length, int type);
    static native int nativeComposeSyllable(String str);
    static native String nativeGetComposing();
    static native int nativeGetComposingInformation(int infoType);
    static native int nativeRemoveWord(int candIndex);
    static native int nativeAssociate(String str);
    static native int nativeUpdateHotWord(String word);
    static native void nativeSetInputType(int type);
    static native int nativeGetCandidateSpellingNum();
    static native String nativeGetCandidateSpelling(int index);
    static native String nativeGetFormatedString(int fixedLength, int composingType);
    static native String[] nativeGetMostFrequentWords(int type, int length, int topk);
    static native int nativeLearnContactWord(String word, String spelling);
    static native int nativeGetTotalContactWordNum();
    static native int nativeGetTotalHotWordNum();
    static native void nativeResetContactDict();
    static native int nativeRemoveLastLearnedWord();
    static native boolean nativeSyncBegin(byte[] dictpath, byte[] usrpath);
    static native boolean nativeSyncEnd();
    static native int nativeSyncGetData(byte[] data);
    static native int nativeSyncPutData(byte[] data);
    static native int nativeChooseSpelling(int index);
    static native int nativeHWRSkewAngle(float accx, float accy, float accz);
    static native int nativeCreateUserPred(String word);
    static native boolean nativeOpenResource(AssetFileResource[] each, byte[] usr_path);
    static native void nativeSetTraceLayout(short width, short height, TraceKey[] keys, byte key_num);
    static native void nativeSetTraceKeyboardLayout(int keyboard_type, short width, short height, TraceKey[] keys, byte key_num);
    static native void nativeHWRClear();
    static native void nativeHWRAdd(HwrPoint[] points, int int_len);
    static native int nativeHWRRec(int compose_action, int num);
    static native void nativeHWRSetCharSet(int set);
    static native String nativeHWRRecognize(int set, int algo);
    static native void nativeDelUserDict();
    
    /**
     * Writes mUserDictPath into buffer as a zero-terminated byte string and returns true; a null
     * buffer returns false. For example, a 40-character path fills indexes 0 to 39 and puts 0 at
     * index 40, so buffer needs length + 1 bytes.
     */
    final boolean getUsrDictPath(byte[] buffer)
    {
        if(null != buffer)
        {
            int i;
            
            for (i = 0; i < mUserDictPath.length(); i++)
            {
                // The cast keeps only the low 8 bits of each char.
                buffer[i] = (byte)mUserDictPath.charAt(i);
            }
            
            // The terminating zero marks the end of the path for the native side.
            buffer[i] = 0;
            return true;
        }
        
        return false;
    }
    
    /**
     * Opens every packaged dictionary as a descriptor range, passes them all to nativeOpenResource
     * with the user path, sets pinyin input, and then closes the descriptors.
     */
    private void initEngine() 
    {
        int count = 0;
        AssetFileDescriptor[] each = null;
        Resources resources = null;
        AssetFileResource[] aLoad = null;
        
        byte[] usrPathAscii = new byte[MAX_PATH_FILE_LENGTH]; 

        try {
            resources = getResources();
            count = DICT_RES_ID.length;

            aLoad = new AssetFileResource[count];
            each = new AssetFileDescriptor[count];

            // Opening stops at the first missing dictionary: the exception skips the native open
            // and goes to the outer catch.
            for (int ii = 0; ii < count; ++ii) {
                // Load each dict in sequence.
                each[ii] = resources.openRawResourceFd(DICT_RES_ID[ii]);
                if (each[ii] != null) {
                    aLoad[ii] = new AssetFileResource();
                    // Each record carries the descriptor plus the start offset and length of the
                    // dictionary inside the package file.
                    aLoad[ii].fd = each[ii].getFileDescriptor();
                    aLoad[ii].offset = each[ii].getStartOffset();
                    aLoad[ii].length = each[ii].getLength();
                    aLoad[ii].name = DICT_FILE_NAME[ii];
                    Log.d("foo", "Dict: " + aLoad[ii].name + ", start="
                            + each[ii].getStartOffset() + ", length="
                            + each[ii].getLength() + ", fd=" + each[ii].getParcelFileDescriptor());
                } else {
                    throw new Resources.NotFoundException(
                            "AssetFileDescriptor of " + DICT_FILE_NAME[ii] + "does NOT exist");
                }
            }
            
            // The engine is opened, and pinyin input set, only when the user path was written into
            // the buffer.
            if(this.getUsrDictPath(usrPathAscii))
            {
                nativeOpenResource(aLoad, usrPathAscii);
                this.nativeSetInputType(INPUT_TYPE_PINYIN);
            }

            // Descriptors stay open until nativeOpenResource has returned, and only then are
            // closed.
            for (int ii = 0; ii < count; ++ii) {
                try {
                    each[ii].close();
                } catch (IOException e) {
                    Logger.error(e.toString());
                } finally {
                    // The slot is cleared whether or not close succeeded.
                    each[ii] = null;
                }
            }
        } catch (Resources.NotFoundException e) {
            // A missing dictionary is only logged; the service keeps running with no native open.
            Logger.error(e.toString());
        }
    }
    
    /**
     * Static copy buffer shared by every instance of the service.
     */
    private static byte[] buf = new byte[BUFFER_SIZE];

    /**
     * Copies the raw symbol resource to symbol.dat in the user folder, replacing any existing
     * file, in blocks of up to 8192 bytes.
     */
    private void initSymbolDict() {
        InputStream input = getResources().openRawResource(SYMBOL_DICT_ID);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(mUserDictPath + SYMBOL_DICT_NAME);
            BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_SIZE);
            int numread = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((numread = input.read(buf, 0, BUFFER_SIZE)) > 0) {
                bos.write(buf, 0, numread);
            }
            // The buffered stream is flushed and closed before the underlying file stream.
            bos.flush();
            bos.close();
            fos.close();
            input.close();
        } catch (Exception e) {
            // Any failure is logged, and onCreate still goes on to initEngine.
            Logger.error("initSymbolDict -- " + e.toString());
        }
    }
}
