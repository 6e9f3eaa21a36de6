/*
 * Caches the input method's settings in static fields and mirrors changes into one
 * SharedPreferences instance. acquire binds that instance and, on the first call, loads all
 * settings with their defaults. release counts callers down and drops the instance at zero, while
 * the cached values and the preferences stay in the static fields. Getters read only the cache,
 * and setters update the cache and then commit the key when preferences are bound. Account names
 * pass through NetworkHelper's encrypt and decrypt calls, and setImeVersion tracks the current and
 * previous version, zeroing three check timestamps on a first record or an upgrade.
 */
package com.quararex.input.setting;

import android.content.SharedPreferences;

import com.quararex.input.lexicon.NetworkHelper;

/** 系统设置配置存储 */
public class SettingStore {
    /**
     * Set by the first acquire and cleared when the count of outstanding acquires falls to zero.
     */
    private static SettingStore s = null;
    /**
     * Counts acquire calls not yet matched by release. It is not floored at zero, so acquire and
     * release calls must pair.
     */
    private static int s_refcount = 0;
    
    /**
     * Bound by the constructor and never cleared, so the static setters keep persisting after
     * release. Before the first acquire it is null, so setters change only the cache, clear
     * methods do nothing and clearAllPreferences throws NullPointerException.
     */
    private static SharedPreferences sp = null;
    // 检查升级时间控制
    private static long upgradeLastTime;
    // 联网同步线上词库时间控制
    private static long syncingLastTime;
    // 热词词库更新时间控制
    private static long hotwordLastTime;
    
    /** 是否第一次使用引导应用 */
    private static boolean firstUse;
    /** 第一次使用语音界面 */
    private static boolean firstVoice;
    /** 第一次使用手写界面 */
    private static boolean firstHandwriting;
    /** 第一次使用Aeviou界面 */
    private static boolean firstAeviou;
    /** 是否创建了桌面快捷方式 */
    private static boolean hasShortcut;
    
    /** 是否第一次升级输入法 */
    private static boolean firstUpgrade;

    /** 填写的用户名 */
    private static String username;
    /** 填写的账户名 */
    private static String nameAccount;
    /** 上次与服务器同步线上词库时间 */
    private static String syncTime;
    /** 热词词库更新时间 */
    private static String hotwordUpdateTime;
    /** 热词词库增加词条数 */
    private static int hotwordUpdateNum;
    /** 热词词库总词条数 */
    private static int hotwordTotalNum;
    /** 手机中的联系人词库状态：是否启用 */
    private static boolean contactLexiconEnabled;
    /** 手机中的联系人词库加载联系人时间 */
    private static String loadContactTime;
    /** 手机中的联系人词库加载联系人数目 */
    private static int loadContactNumber;
    
    /** current当前版本，last上次的版本 */
    private static String imeCurrentVersion;
    /**
     * Loaded from storage, cleared when setImeVersion records a first version, and set to the
     * replaced version when setImeVersion sees an upgrade.
     */
    private static String imeLastVersion;
    
    /** 输入法的状态：是否纠错*/
    private static boolean skbCorrect;

    /** 输入法 的状态：夜间模式 */
    private static boolean nightMode;
    
    /** 输入法的状态：是否空格选择时预测*/
    private static boolean spaceSelectPrediction;
	
    /** 输入法的状态：是否混输*/
    private static boolean mixInputEnabled;
	
   /** 英文词库的状态：已保存的是否开启英文联想 */
    private static boolean englibEnabledFallback;
    /** 英文词库的状态：是否开启英文联想 */
    private static boolean englibEnabled;
    
    /** 英文Swype的状态：是否开启英文Swype*/
    private static boolean engSwypeEnabled;
	
    /** 中文Swype的状态：是否开启中文Swype*/
    private static boolean chnSwypeEnabled;
    
    /** 是否开启英文词库增加空格*/
    private static boolean addSpaceEnabled;
	
    /** 中文Swype类型*/
    private static int chnSwypeType;	
    
    /** 中文输出模式*/
    private static int chnOutputType;
	    
    /** 中文模糊音切换开关: 关闭/开启(false:关闭 true:开启)*/
    private static boolean mohuSwitch;
    
    /** 中文模糊音选项 */
    private static int mohuItems;

    /** 键盘尺寸*/
    private static int skbSize;
    
    /** 选键盘皮肤*/
    private static int skbTheme; 

    /** 声音 开关*/
    private static boolean soundEnabled;
    
    /** 声音 强度*/
    private static int soundLevel;
    
    /** 震动 开关*/
    private static boolean vibrateEnabled;
    
    /** 震动 强度*/
    private static int vibrateLevel;
    
    /** 语音布局 开关*/
    private static boolean voiceLayout;

    /** 按键样式 开关*/
    private static boolean keyStyle;
    
    /** 数字优先布局 开关*/
    private static boolean numberAdapter;
    
	/** 长按时间参数*/
	private static int timeLongpress;
    
    /** 手写设置参数 */
    private static int handwritingColor;
    /**
     * Like handwritingColor, these are stored as given by their setters with no range check.
     */
    private static int handwritingSpeed;
    private static int handwritingStrokeWidth;
    private static boolean handwritingAdaptDirection;
    
    /** 引导式键盘 键盘方式设置项*/
    private static int guideKbStyle;
	
    /** 是否显示Aeviou提示 */
    private static boolean aeviouHint;
    /** 引导页的当前页（五页编号） */
    public static int guidePage;
    /** 键盘尺寸已改，输入法需重建键盘 */
    public static boolean skbSizeChanged;
    
    /** 未发送的反馈草稿 */
    public static String feedbackDraft;
    
    /**
     * Private so that instances come only from acquire. It binds the static preferences before
     * loading, because loadPreferences reads through them.
     */
    private SettingStore(SharedPreferences trueSP) {
        sp = trueSP;
        loadPreferences();
    }
    
    /**
     * Returns the shared instance. It creates the instance and loads all settings only on the
     * first call, or on the first call after the count fell to zero. Later calls reuse the cached
     * values and do not reload from the argument. Each call adds one to the count that release
     * removes.
     */
    public static SettingStore acquire(final SharedPreferences trueSP) {
        if (s == null) {
            s = new SettingStore(trueSP);
        }
        // This is checked only when Java assertions are enabled. Callers must pass the same
        // preferences every time, because a different object is otherwise ignored.
        assert trueSP == sp;
        s_refcount++;
        return s;
    }
    
    /**
     * Drops the instance when the last acquirer releases. The static values and the bound
     * preferences remain, and the next acquire reloads from storage.
     */
    public static void release() {
        s_refcount--;
        if (s_refcount == 0) {
            s = null;
        }
    }
    
    /**
     * Removes the user-facing keys listed below and reloads, so those settings fall back to their
     * defaults in the cache. Keys not listed keep their values, among them the version, sync,
     * hotword and contact-load keys, the three timestamps, the shortcut and upgrade flags, the
     * sound and vibrate levels, voice layout and the Aeviou hint. It needs a prior acquire.
     */
    public static void clearAllPreferences() {
        SharedPreferences.Editor editor = sp.edit();
        
        // clear stored preferences, then reload
        
        editor.remove("first_use");
        editor.remove("first_voice");
        editor.remove("username");
        editor.remove("nameAccount");
        
        editor.remove("input_skbcorrect");
        editor.remove("night_mode");
        // chn_prediction has no cached field in this class, so removing it changes storage only.
        editor.remove("chn_prediction");
        editor.remove("spaceselect_prediction");
        editor.remove("mixinput_enabled");
        editor.remove("englib_enabled");
        editor.remove("engswype_enabled");
	 editor.remove("chnswype_enabled");
        editor.remove("chnswype_type");
	 editor.remove("chnoutput_type");
        editor.remove("addspace_enabled");
        editor.remove("mohu_switch");
        editor.remove("mohu_items");
        editor.remove("skb_size");
        editor.remove("skb_theme");
        editor.remove("Sound");
        editor.remove("Vibrate");
		
        editor.remove("contact_lexicon_enabled");  
        editor.remove("key_style");
        editor.remove("number_adapter");
        editor.remove("time_longpress");
        editor.remove("handwriting_color");
        editor.remove("handwriting_speed");
        editor.remove("handwriting_strokewidth");
        editor.remove("handwriting_adaptdirection");
        editor.remove("guide_kbstyle");
        editor.remove("first_handwriting");
        editor.remove("first_aeviou");
        // The commit must finish before the reload below, or loadPreferences would read the old
        // values back into the cache.
        editor.commit();
        
        loadPreferences();
    }
    
    /**
     * Reads every cached setting from the bound preferences, using each call's default when a key
     * is absent. It assumes sp is set.
     */
    private static void loadPreferences()
    {
        firstUse = sp.getBoolean("first_use", true);
        hasShortcut = sp.getBoolean("has_shortcut", false);
        firstVoice = sp.getBoolean("first_voice", true);
        
        firstUpgrade = sp.getBoolean("first_upgrade", false);
        firstHandwriting = sp.getBoolean("first_handwriting", true);
        firstAeviou = sp.getBoolean("first_aeviou", true);
        
        try{
        	// A missing key yields null. Both decryptions share one try, so an exception on the
        	// username skips the account name, which keeps its earlier value.
        	String storedUsername = sp.getString("username", null);
        	String storedNameAccount = sp.getString("nameAccount", null);
        	if (storedUsername != null)
                username = NetworkHelper.decryptAes(storedUsername);
            else
                username =  null;
        	if(storedNameAccount!=null)
        		nameAccount = NetworkHelper.decryptAes(storedNameAccount);
        	else
        		nameAccount =  null;
        } catch (Exception e) {
            // Failures are only printed, and loading continues with the remaining keys.
            e.printStackTrace();
        }
		
        syncTime = sp.getString("sync_time", null);
        
        hotwordUpdateTime = sp.getString("updatetime_hotword", "2012-01-01 00:00:00");
        
        hotwordUpdateNum = sp.getInt("update_num_hotword", 0);
        
        hotwordTotalNum = sp.getInt("updatetime_totalnum_hotword", 0);
        
        contactLexiconEnabled = sp.getBoolean("contact_lexicon_enabled", true);
        
        loadContactTime = sp.getString("load_contact_time", null);
		
        loadContactNumber = sp.getInt("load_contact_number", 0);
        
        imeCurrentVersion = sp.getString("ime_current_version", null);
		
        imeLastVersion = sp.getString("ime_last_version", null);
        
        skbCorrect = sp.getBoolean("input_skbcorrect", false); // correct at last exit
		        
		nightMode = sp.getBoolean("night_mode", false); // night mode at last exit
        
        spaceSelectPrediction = sp.getBoolean("spaceselect_prediction", false); // auto predict at last exit
		
        mixInputEnabled = sp.getBoolean("mixinput_enabled", false); // mixinput at last exit
        
        englibEnabled = sp.getBoolean("englib_enabled", false); // eng enabled at last exit
        
        // The live and the saved English-lexicon flags both start from the stored value, and
        // setEnglibEnabled can later move the live one alone.
        englibEnabledFallback = englibEnabled; // eng fallback
        
        engSwypeEnabled = sp.getBoolean("engswype_enabled", false); // english swype at last exit
        
        chnSwypeEnabled = sp.getBoolean("chnswype_enabled", false);
        
        chnSwypeType = sp.getInt("chnswype_type", 0);
        
        chnOutputType = sp.getInt("chnoutput_type", 0);
          
        addSpaceEnabled = sp.getBoolean("addspace_enabled", false); // Add space at last exit
        
        mohuSwitch = sp.getBoolean("mohu_switch", false); // 模糊音开关: 关闭/开启
        
        // The stored int keeps only its low 16 bits, read as a signed short, so 65535 becomes -1.
        // The default 1799 is below 32768 and passes through unchanged.
        int items = sp.getInt("mohu_items", 1799);
        mohuItems = (short)(items & 0xffff);
		
        skbSize = sp.getInt("skb_size", 5);
        
        skbTheme = sp.getInt("skb_theme", 0);
		
        soundEnabled = sp.getBoolean("Sound", false);
		
        soundLevel = sp.getInt("Sound_level", 4);
		
        vibrateEnabled = sp.getBoolean("Vibrate", false);
		
        vibrateLevel = sp.getInt("Vibrate_level", 4);
		
        voiceLayout = sp.getBoolean("voice_layout", true);
        
        keyStyle = sp.getBoolean("key_style", false);
        
        numberAdapter = sp.getBoolean("number_adapter", true);
        
		timeLongpress = sp.getInt("time_longpress", 3);
        
        handwritingColor = sp.getInt("handwriting_color", 3);
        
        handwritingSpeed = sp.getInt("handwriting_speed", 6);
        
        handwritingStrokeWidth = sp.getInt("handwriting_strokewidth", 2);
        
        handwritingAdaptDirection = sp.getBoolean("handwriting_adaptdirection", true);

        guideKbStyle = sp.getInt("guide_kbstyle", 0);
        
        aeviouHint = sp.getBoolean("aeviou_hint", true);
        
        // Timestamps default to 0 when absent, which matches the 0 that the clear methods put in
        // the cache after removing the keys.
        upgradeLastTime = sp.getLong("upgrade_lasttime", 0L);
        
        syncingLastTime = sp.getLong("syncing_lasttime", 0L);
        
        hotwordLastTime = sp.getLong("hotword_lasttime", 0L); 
        
        // The draft is not persisted and is dropped on every load, including the one after
        // clearAllPreferences.
        feedbackDraft = null;
    }

    /**
     * Writes style 0 through the setter, so the reset is also persisted.
     */
    public static void resetGuideStyle() {
        setGuideKbStyle(0);
    }

    /**
     * Unlike the setters, this changes the cached value only when preferences are bound. Removing
     * the key makes the next load return null.
     */
    public static void clearSyncTime() {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("sync_time");
            editor.commit();
            syncTime = null;
        }
    }

    /**
     * ime_last_version为空时返回1，否则返回2
     */
    public static int getUpgradeState() {
        // Empty and null count alike. In this class only setImeVersion writes a last version, on a
        // version change, so 2 means an upgrade has been seen.
        if (imeLastVersion == null || imeLastVersion.equals("")) {
            return 1;
        } else {
            return 2;
        }
    }
    
    /**
     * Resets the upgrade-check timestamp by removing its key, so both the cache and a later load
     * see 0. Nothing happens without bound preferences.
     */
    private static void clearUpgradeLastTime() {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("upgrade_lasttime");
            editor.commit();
            upgradeLastTime = 0L;
        }
    }
    
    public static void clearSyncingLastTime() {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("syncing_lasttime");
            editor.commit();
            syncingLastTime = 0L;
        }
    }
    
    /**
     * Follows the same pattern as the two clears above, for the hotword timestamp.
     */
    private static void clearHotwordLastTime() {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("hotword_lasttime");
            editor.commit();
            hotwordLastTime = 0L;
        }
    }
    
    public static boolean isFirstUse() {
        return firstUse;
    }

    /**
     * The cached flag is set before persisting, so it reads false for the rest of the session even
     * with no preferences bound. The other mark methods work the same way.
     */
    public static void markFirstUseDone() {
        firstUse = false;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_use", firstUse);
            editor.commit();
        }
    }
    
    public static boolean hasShortcut() {
        return hasShortcut;
    }

    /**
     * Nothing here sets has_shortcut back to false, and clearAllPreferences keeps the key.
     */
    public static void markHasShortcut() {
        hasShortcut = true;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("has_shortcut", hasShortcut);
            editor.commit();
        }
    }
    
    public static boolean isFirstVoice() {
        return firstVoice;
    }

    public static void markFirstVoiceDone() {
        firstVoice = false;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_voice", firstVoice);
            editor.commit();
        }
    }

    public static boolean isFirstHandwriting() {
        return firstHandwriting;
    }

    public static void markFirstHandwritingDone() {
        firstHandwriting = false;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_handwriting", firstHandwriting);
            editor.commit();
        }
    }
    
    public static boolean isFirstAeviou() {
        return firstAeviou;
    }

    public static void markFirstAeviouDone() {
        firstAeviou = false;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_aeviou", firstAeviou);
            editor.commit();
        }
    }
    
    /** 是否第一次升级*/
    public static boolean isFirstUpgrade() {
        return firstUpgrade;
    }

    /**
     * first_upgrade is not among the keys clearAllPreferences removes.
     */
    public static void setFirstUpgrade(boolean isFirst) {
        firstUpgrade = isFirst;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("first_upgrade", firstUpgrade);
            editor.commit();
        }
    }
	
    public static String getUsername() {
        return username;
    }

    /**
     * The cache holds the plain name, while storage gets NetworkHelper.encryptAes of the name's
     * default-charset bytes. Null removes the key, so the next load yields null. If encryption
     * throws, the commit still runs with no username change, leaving the cache and storage out of
     * step until the next load.
     */
    public static void setUsername(String username) {
        SettingStore.username = username;
        if (sp != null) {
            // encode and store it
            SharedPreferences.Editor editor = sp.edit();
            try {
            	if (username != null)
            		editor.putString("username", NetworkHelper.encryptAes(SettingStore.username.getBytes()));
            	else
            		editor.remove("username");
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }
    
    public static String getNameAccount() {
        return nameAccount;
    }
    
    /**
     * Uses the same scheme as setUsername, under the nameAccount key.
     */
    public static void setNameAccount(String nameAccount) {
        SettingStore.nameAccount = nameAccount;
        if (sp != null) {
            // encode and store it
            SharedPreferences.Editor editor = sp.edit();
            try {
            	if (nameAccount != null)
            		editor.putString("nameAccount", NetworkHelper.encryptAes(SettingStore.nameAccount.getBytes()));
            	else
            		editor.remove("nameAccount");
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.commit();
        }
    }
    
    public static String getSyncTime() {
        return syncTime;
    }
    
    public static void setSyncTime(String time) {
        SettingStore.syncTime = time;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("sync_time", SettingStore.syncTime);
            editor.commit();
        }
    }
    
    public static String getHotwordUpdateTime() {
        return hotwordUpdateTime;
    }
    
    public static void setHotwordUpdateTime(String time) {
        SettingStore.hotwordUpdateTime = time;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("updatetime_hotword", SettingStore.hotwordUpdateTime);
            editor.commit();
        }
    }
	
    public static int getHotwordUpdateNum() {
        return hotwordUpdateNum;
    }
    
    public static void setHotwordUpdateNum(int num) {
        SettingStore.hotwordUpdateNum = num;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("update_num_hotword", SettingStore.hotwordUpdateNum);
            editor.commit();
        }
    }
    
    public static int getHotwordTotalNum() {
        return hotwordTotalNum;
    }
    
    /**
     * The total count lives under updatetime_totalnum_hotword, the same key loadPreferences reads,
     * so both places must change together.
     */
    public static void setHotwordTotalNum(int num) {
        SettingStore.hotwordTotalNum = num;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("updatetime_totalnum_hotword", SettingStore.hotwordTotalNum);
            editor.commit();
        }
    }
    
    public static boolean isContactLexiconEnabled() {
        return contactLexiconEnabled;
    }
    
    public static void setContactLexiconEnabled(boolean isEnabled) {
        SettingStore.contactLexiconEnabled = isEnabled;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("contact_lexicon_enabled", isEnabled);
            editor.commit();
        }
    }
    
    public static String getLoadContactTime() {
        return loadContactTime;
    }
    
    public static void setLoadContactTime(String time) {
        SettingStore.loadContactTime = time;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("load_contact_time", SettingStore.loadContactTime);
            editor.commit();
        }
    }
    
    public static int getLoadContactNumber() {
        return loadContactNumber;
    }
    
    public static void setLoadContactNumber(int number) {
        SettingStore.loadContactNumber = number;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("load_contact_number", SettingStore.loadContactNumber);
            editor.commit();
        }
    }
    
   /**
    * Records the running version, and a null argument does nothing. With no current version
    * stored, the call counts as a first record: it clears any last version, stores the argument
    * and zeroes the three timestamps. The same version again does nothing. A new version moves the
    * old current version into last, stores the new one and zeroes the timestamps. For example,
    * current 2.0 and last null, called with 2.1, ends with last 2.0 and current 2.1.
    */
   public static void setImeVersion(String current_version) {
        if (current_version == null) return;
        
        if(imeCurrentVersion == null){
            
        	// A leftover last version is cleared, so getUpgradeState reports 1 after a first
        	// record.
        	if(imeLastVersion!=null){
	        	imeLastVersion = null;
	            if (sp != null) {
	                SharedPreferences.Editor editor = sp.edit();
	                editor.remove("ime_last_version");
	                editor.commit();
	            }
        	}     	
        	
            imeCurrentVersion = current_version; // 首次安装，记录版本
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("ime_current_version", imeCurrentVersion);
                editor.commit();
            }

            clearUpgradeLastTime();
            clearSyncingLastTime();
            clearHotwordLastTime();
            
            return;
        }
        if(current_version.equals(imeCurrentVersion))return; // 未升级，不需记录
        
        // 升级，记录新版本
        if(imeLastVersion==null||!imeCurrentVersion.equals(imeLastVersion)){
        	imeLastVersion = imeCurrentVersion;
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("ime_last_version", imeLastVersion);
                editor.commit();
            }
        }       

        imeCurrentVersion = current_version; 
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ime_current_version", imeCurrentVersion);
            editor.commit();
        }      

        clearUpgradeLastTime();
        clearSyncingLastTime();
        clearHotwordLastTime();
    }
    
    public static boolean isSkbCorrect() {
        return skbCorrect;
    }
    
    public static void setSkbCorrect(boolean isCorrect) {
        SettingStore.skbCorrect = isCorrect;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("input_skbcorrect", isCorrect);
            editor.commit();
        }
    }

    public static boolean isNightMode() {
        return nightMode;
    }

    public static void setNightMode(boolean isNightMode) {
        SettingStore.nightMode = isNightMode;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("night_mode", isNightMode);
            editor.commit();
        }
    }
    
    public static boolean isSpaceSelectPrediction() {
        return spaceSelectPrediction;
    }

    public static void setSpaceSelectPrediction(boolean isAutoPredict) {
        SettingStore.spaceSelectPrediction = isAutoPredict;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("spaceselect_prediction", isAutoPredict);
            editor.commit();
        }
    }
	
    public static boolean isMixInputEnabled() {
        return mixInputEnabled;
    }
    
    public static void setMixInputEnabled(boolean isMixInput) {
        SettingStore.mixInputEnabled = isMixInput;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("mixinput_enabled", isMixInput);
            editor.commit();
        }
    }
    
    /**
     * true returns the live value, and false returns the value last saved by a non-fallback call
     * or loaded from storage.
     */
    public static boolean isEnglibEnabled(boolean wantFreshValue) {
        return wantFreshValue ? englibEnabled : englibEnabledFallback;
    }
    
    /**
     * With fallback true, only the live flag changes, in memory, while the saved flag and storage
     * keep their value. For example, stored true followed by a call with (false, true) gives
     * isEnglibEnabled(true) false and isEnglibEnabled(false) true, until a non-fallback call or a
     * reload sets both.
     */
    public static void setEnglibEnabled(boolean isEnabled, boolean fallback) {
        if(fallback){// fallback不更新preferences
            SettingStore.englibEnabled = isEnabled;
        }
        else{
            SettingStore.englibEnabled = isEnabled;
            SettingStore.englibEnabledFallback = isEnabled;
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("englib_enabled", isEnabled);
                editor.commit();
            }
        }
    }
    
    public static boolean isEngSwypeEnabled() {
        return engSwypeEnabled;
    }
    
    public static void setEngSwypeEnabled(boolean isEnabled) {
        SettingStore.engSwypeEnabled = isEnabled;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("engswype_enabled", isEnabled);
            editor.commit();
        }
    }
    
    public static boolean isChnSwypeEnabled() {
        return chnSwypeEnabled;
    }
    
    public static void setChnSwypeEnabled(boolean isEnabled) {
        SettingStore.chnSwypeEnabled = isEnabled;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("chnswype_enabled", isEnabled);
            editor.commit();
        }
    }
    
    public static boolean isAddSpaceEnabled() {
        return addSpaceEnabled;
    }
    
    public static void setAddSpaceEnabled(boolean isEnabled) {
        SettingStore.addSpaceEnabled = isEnabled;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("addspace_enabled", isEnabled);
            editor.commit();
        }
    }
    
    public static int getChnSwypeType() {
        return chnSwypeType;
    }
    
    public static void setChnSwypeType(int type) {
        chnSwypeType = type;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("chnswype_type", chnSwypeType);
            editor.commit();
        }
    }
    public static int getChnOutputType() {
        return chnOutputType;
    }
    
    public static void setChnOutputType(int type) {
    	chnOutputType = type;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("chnoutput_type", chnOutputType);
            editor.commit();
        }
    }
    
    public static boolean isMohuSwitch() {
        return mohuSwitch;
    }
    
    public static void setMohuSwitch(boolean isMohuSwitch) {
        mohuSwitch = isMohuSwitch;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("mohu_switch", mohuSwitch);
            editor.commit();
        }
    }

    public static int getMohuItems() {
        return mohuItems;
    }
    
    /**
     * The full int is cached and stored unmasked, but loadPreferences keeps only 16 bits. Setting
     * 70000 reads back as 70000 now, but after a reload it reads as 70000 & 0xffff = 4464.
     */
    public static void setMohuItems(int mohuItems) {
        SettingStore.mohuItems = mohuItems;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("mohu_items", mohuItems);
            editor.commit();
        }
    }    
    
    
    public static int getSkbSize() {
        return skbSize;
    }
    
    /**
     * Stores the size only and leaves the public skbSizeChanged flag untouched.
     */
    public static void setSkbSize(int skbSize) {
        SettingStore.skbSize = skbSize;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("skb_size", skbSize);
            editor.commit();
        }
    }
    
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
    
    public static void setSoundEnabled(boolean soundEnabled) {
        SettingStore.soundEnabled = soundEnabled;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("Sound", soundEnabled);
            editor.commit();
        }
    }
    
    public static int getSoundLevel() {
        return soundLevel;
    }
    
    /**
     * Levels of zero or below are ignored outright: neither the cache nor storage changes, so the
     * previous level stays.
     */
    public static void setSoundLevel(int soundLevel) {
        if(soundLevel > 0){
        	SettingStore.soundLevel = soundLevel;
	        if (sp != null) {
	            SharedPreferences.Editor editor = sp.edit();
	            editor.putInt("Sound_level", soundLevel);
	            editor.commit();
	        }
        }
    }
    
    public static boolean isVibrateEnabled() {
        return vibrateEnabled;
    }
    
    public static void setVibrateEnabled(boolean vibrateEnabled) {
        SettingStore.vibrateEnabled = vibrateEnabled;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("Vibrate", vibrateEnabled);
            editor.commit();
        }
    }
    
    public static int getVibrateLevel() {
        return vibrateLevel;
    }
    
    /**
     * Uses the same positive-only rule as setSoundLevel.
     */
    public static void setVibrateLevel(int vibrateLevel) {  
    	if(vibrateLevel > 0){	
	    	SettingStore.vibrateLevel = vibrateLevel;
	        if (sp != null) {
	            SharedPreferences.Editor editor = sp.edit();
	            editor.putInt("Vibrate_level", vibrateLevel);
	            editor.commit();
	        }
    	}
    }
    
    public static boolean isVoiceLayout() {
        return voiceLayout;
    }
    
    /**
     * voice_layout is not among the keys clearAllPreferences removes, so a reset keeps it.
     */
    public static void setVoiceLayout(boolean voiceLayout) {
        SettingStore.voiceLayout = voiceLayout;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("voice_layout", voiceLayout);
            editor.commit();
        }
    }   
    
    public static boolean isKeyStyle() {
        return keyStyle;
    }
	
    /**
     * Returns false whatever the stored settings are.
     */
    public static boolean isDisabledFeature() {
        return false;
    }
	
    public static void setKeyStyle(boolean keyStyle) {
        SettingStore.keyStyle = keyStyle;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("key_style", keyStyle);
            editor.commit();
        }
    }
    
	/**
	 * Returns 0 whatever the stored settings are.
	 */
	public static int getDefaultValue(){
		return 0;
	}
    
	public static int getHandwritingColor() {
	    return handwritingColor;
	}
	
	/**
	 * Any int is accepted, and the preference listener's string index is not converted here.
	 */
	public static void setHandwritingColor(int color) {
	    SettingStore.handwritingColor = color;
	    if (sp != null) {
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putInt("handwriting_color", color);
	        editor.commit();
	    }
	}
	
	public static int getHandwritingSpeed() {
	    return handwritingSpeed;
	}
	
	public static void setHandwritingSpeed(int speed) {
	    SettingStore.handwritingSpeed = speed;
	    if (sp != null) {
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putInt("handwriting_speed", speed);
	        editor.commit();
	    }
	}
	
	public static int getHandwritingStrokeWidth() {
	    return handwritingStrokeWidth;
	}
	
	public static void setHandwritingStrokeWidth(int strokeWidth) {
	    SettingStore.handwritingStrokeWidth = strokeWidth;
	    if (sp != null) {
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putInt("handwriting_strokewidth", strokeWidth);
	        editor.commit();
	    }
	}
	
	public static boolean isHandwritingAdaptDirection() {
	    return handwritingAdaptDirection;
	}
	
	public static void setHandwritingAdaptDirection(boolean adapt) {
	    SettingStore.handwritingAdaptDirection = adapt;
	    if (sp != null) {
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean("handwriting_adaptdirection", adapt);
	        editor.commit();
	    }
	}	
    
    public static int getGuideKbStyle() {
	    return guideKbStyle;
	}
		
	public static void setGuideKbStyle(int style) {
	    SettingStore.guideKbStyle = style;
	    if (sp != null) {
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putInt("guide_kbstyle", style);
	        editor.commit();
	    }
    }	
	
    public static boolean isAeviouHint() {
        return aeviouHint;
    }

    /**
     * aeviou_hint also survives clearAllPreferences.
     */
    public static void setAeviouHint(boolean isHint) {
        SettingStore.aeviouHint = isHint;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("aeviou_hint", isHint);
            editor.commit();
        }
    }

	public static long getUpgradeLastTime() {
        return upgradeLastTime;
    }
    
    /**
     * Stores the given time unchanged. setImeVersion and clearUpgradeLastTime are the paths that
     * reset it to 0.
     */
    public static void setUpgradeLastTime(long upgradeLastTime) {
        SettingStore.upgradeLastTime = upgradeLastTime;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("upgrade_lasttime", SettingStore.upgradeLastTime);
            editor.commit();
        }
    }
    
	public static long getSyncingLastTime() {
        return syncingLastTime;
    }
    
    public static void setSyncingLastTime(long syncingLastTime) {
        SettingStore.syncingLastTime = syncingLastTime;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("syncing_lasttime", SettingStore.syncingLastTime);
            editor.commit();
        }
    }
    
    public static long getHotwordLastTime() {
        return hotwordLastTime;
    }
    
    public static void setHotwordLastTime(long hotwordLastTime) {
        SettingStore.hotwordLastTime = hotwordLastTime;
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("hotword_lasttime", SettingStore.hotwordLastTime);
            editor.commit();
        }
    }

}
