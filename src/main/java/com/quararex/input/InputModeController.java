/*
 * Tracks which soft keyboard layout is active and keeps per-orientation layout choices for the
 * input method. Layouts are integer codes with bit fields: the top nibble picks the group
 * (0x10000000 language, 0x20000000 symbol, 0x30000000 special), bits 0xff00000 the language, and
 * bits 0xf0 the style. Editor start-up (onStartEditing) and function keys (onKeyCode) choose a
 * code, pass it to the KeyboardLayoutRouter with lookup(code, true), and record it through
 * applyInputMode into two JSON mode sets, of which only the portrait set is saved to shared
 * preferences under input_mode. refreshKeyboardView then builds the panel, settles caps and toggle
 * rows, and calls refreshKeyboard to push the mode and trace keys to the engine. onInputStarted
 * and toggleLanguage separately keep a hardware-keyboard language value for the engine.
 */
package com.quararex.input;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.quararex.input.keyboard.KeyboardFactory;
import com.quararex.input.keyboard.KeyboardLayout;
import com.quararex.input.keyboard.SkbContainer;
import com.quararex.input.lexicon.MqttManager;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.trace.TraceKey;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class InputModeController {
    /**
     * English layouts without the English lexicon commit letters as they are typed.
     */
    public final boolean isLetterCommit() {
        return isEnglishItem() && !isSettingEnabled();
    }


    /**
     * Drawable id returned by the public entry points; after construction only toggleLanguage
     * changes it, alternating between the pinyin and English hardware-keyboard indicators.
     */
    int indicatorIcon;
    private Context appContext;
    private SndaInput sndaInput;
    private SharedPreferences prefs;
    /**
     * Portrait mode set, loaded from and written back to the input_mode preference. It uses the
     * keys eng_style, pinyin_style, symbol_style, eng_item, chn_item and currentInputMode; each
     * holds a layout code except symbol_style, which holds only the 0xf0 style bits (16 or 32).
     */
    private JSONObject primaryModes;
    /**
     * Landscape mode set; the constructor rebuilds it empty and it is never written to
     * preferences, so each new controller starts it from the restoreSecondaryModes defaults.
     */
    private JSONObject secondaryModes;
    /**
     * Layout code that refreshKeyboardView shows; applyInputMode keeps it equal to lastMode, but
     * the -2 symbol swap in onKeyCode sets it alone.
     */
    private int currentSkbMode;
    private KeyboardLayoutRouter keyboardStateMachine;
    private EditorInfo currentEditorInfo;
    /**
     * Toggle row ids put into inputState for email and URI fields on the English qwerty layout;
     * the constructor replaces these literals with resource values.
     */
    private int emailAddressRow;
    private int uriRow;
    /**
     * Last applied layout code, or 0 after restorePrimaryModes finds no currentInputMode;
     * onStartEditing reads 0 as pinyin phone (270545184) for a repeat edit in the same package.
     */
    private int lastMode;
    /**
     * Static, so every controller shares it; a change of package is what makes onStartEditing
     * reopen on the saved Chinese item instead of the previous mode.
     */
    public static String lastPackageName = null;
    /**
     * Caps type: 0 off, 1 shift, 2 caps lock, as cycled by key -4 and tested by updateCapsState
     * and refreshKeyboardView.
     */
    private InputModeState capsState;
    private ChoiceState inputState;
    /**
     * Set when caps is changed by hand, so the next refreshKeyboardView keeps that choice instead
     * of recomputing it from the cursor; cleared at the end of that refresh.
     */
    private boolean needsRefresh;
    /**
     * Hardware-keyboard language: 0x102000 gives the pinyin indicator and engine default mode 2,
     * 2097152 (0x200000) gives the English one with mode 0; onInputStarted can also copy lastMode
     * into it.
     */
    private int languageMode;
    /**
     * False for number, phone, date and email/password/URI fields. It picks which English lexicon
     * flag isSettingEnabled reads, and while it is false applyInputMode saves nothing.
     */
    private boolean textMode;

    public InputModeController(SndaInput in) {
        indicatorIcon = R.drawable.hardkb_pinyin_indicator;
        emailAddressRow = 2;
        uriRow = 3;
        capsState = new InputModeState();
        inputState = new ChoiceState();
        needsRefresh = false;
        textMode = true;
        sndaInput = in;
        Resources res = sndaInput.getResources();
        appContext = sndaInput.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        emailAddressRow = Integer.parseInt(res.getString(R.string.toggle_row_emailaddress));
        uriRow = Integer.parseInt(res.getString(R.string.toggle_row_uri));
        keyboardStateMachine = new KeyboardLayoutRouter(sndaInput);
        // Codes share bit fields. For example 269488400 = 0x10101110 has group 0x10000000,
        // language 0x100000 and style bits 0x10; its phone twin 269488416 = 0x10101120 differs
        // only in the 0xf0 bits (0x20).
        keyboardStateMachine.put(269488400, R.xml.skb_eng_qwerty);
        keyboardStateMachine.put(269488416, R.xml.skb_eng_phn);
        keyboardStateMachine.put(270545168, R.xml.skb_pinyin_qwerty);
        keyboardStateMachine.put(270545184, R.xml.skb_pinyin_phn);
        keyboardStateMachine.put(270549040, R.xml.skb_handwriting_half);
        keyboardStateMachine.put(270549056, R.xml.skb_handwriting_full);
        keyboardStateMachine.put(270553088, R.xml.skb_pinyin_aeviou);
        keyboardStateMachine.put(537919504, R.xml.skb_symbol_eng_qwerty);
        keyboardStateMachine.put(538968080, R.xml.skb_symbol_chn_qwerty);
        keyboardStateMachine.put(537919520, R.xml.skb_symbol_phn);
        keyboardStateMachine.put(538968096, R.xml.skb_symbol_phn);
        keyboardStateMachine.put(806354976, R.xml.skb_special_number);
        keyboardStateMachine.put(807403552, R.xml.skb_special_phone);
        try {
            String tmp = prefs.getString("input_mode", null);
            if (tmp != null) {
                primaryModes = new JSONObject(tmp);
            } else {
                primaryModes = new JSONObject();
            }
            secondaryModes = new JSONObject();
            // Each restore ends with lookups of its own set, so whichever runs last leaves the
            // router on that set's layouts; in portrait the landscape restore runs first, and in
            // landscape the portrait one does.
            if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                // On a first run primaryModes has no currentInputMode yet, so
                // restoreSecondaryModes hits a JSONException on getInt, catches it itself, and
                // skips only its currentInputMode step.
                restoreSecondaryModes();
                restorePrimaryModes();
            } else {
                restorePrimaryModes();
                restoreSecondaryModes();
            }
        } catch (JSONException e) {
            primaryModes = new JSONObject();
            secondaryModes = new JSONObject();
        }
    }

    /**
     * Maps the current layout to a numeric mode. Language layouts map directly, with pinyin phone
     * and any other language code giving 12. The two special layouts give 0. Symbol layouts report
     * the mode of whatever code advance() moves to, and the router is then sent back to the
     * starting code.
     */
    public final int getModeCode() {
        int currentMode = keyboardStateMachine.currentCode();
        if ((currentMode & 0xf0000000) == 0x10000000) {
            switch (currentMode) {
                case 269488400: 
                    return 13;

                case 269488416: 
                    return 14;

                case 270545168: 
                    return 11;

                case 270549040: 
                    return 20;

                case 270549056: 
                    return 16;

                case 270553088: 
                    return 19;

                default:
                    return 12;
            }
        }
        if (currentMode == 806354976 || currentMode == 807403552) {
            return 0;
        }
        int code;
        // Example: on a symbol layout, if advance() returns 270545168 the result is 11; a code not
        // listed, such as 270545184, gives 12.
        switch (keyboardStateMachine.advance()) {
            case 269488400: 
                code = 13;
                break;

            case 269488416: 
                code = 14;
                break;

            case 270545168: 
                code = 11;
                break;

            case 270549040: 
                code = 20;
                break;

            case 270549056: 
                code = 16;
                break;

            case 270553088: 
                code = 19;
                break;

            default:
                code = 12;
                break;
        }
        // Restore the keyboard that was active before advancing
        keyboardStateMachine.lookup(currentMode, true);
        return code;
    }

    /**
     * Fills in the landscape defaults and replays them into the router, styles first, then items,
     * then currentInputMode, so the last lookup is the mode to show. Landscape never keeps
     * phone-style English or pinyin codes: a 269488416 or 270545184 found in a key becomes its
     * qwerty twin 269488400 or 270545168, and missing keys get those qwerty codes.
     */
    public final void restoreSecondaryModes() {
        try {
            if (secondaryModes != null) {
                // symbol_style is kept only when it is 0x20; anything else, including a missing
                // value, is reset to 0x10. The style-one symbol pair is selected next in either
                // case.
                if (!secondaryModes.isNull("symbol_style") && secondaryModes.getInt("symbol_style") == 0x20) {
                } else {
                    secondaryModes.put("symbol_style", 0x10);
                }
                keyboardStateMachine.lookup(538968080, true);
                keyboardStateMachine.lookup(537919504, true);
                if (secondaryModes.isNull("eng_style") || secondaryModes.getInt("eng_style") == 269488416) {
                    secondaryModes.put("eng_style", 269488400);
                }
                keyboardStateMachine.lookup(secondaryModes.getInt("eng_style"), true);
                if (secondaryModes.isNull("pinyin_style") || secondaryModes.getInt("pinyin_style") == 270545184) {
                    secondaryModes.put("pinyin_style", 270545168);
                }
                keyboardStateMachine.lookup(secondaryModes.getInt("pinyin_style"), true);
                if (secondaryModes.isNull("eng_item") || secondaryModes.getInt("eng_item") == 269488416) {
                    secondaryModes.put("eng_item", 269488400);
                }
                keyboardStateMachine.lookup(secondaryModes.getInt("eng_item"), true);
                if (secondaryModes.isNull("chn_item") || secondaryModes.getInt("chn_item") == 270545184) {
                    secondaryModes.put("chn_item", 270545168);
                }
                keyboardStateMachine.lookup(secondaryModes.getInt("chn_item"), true);
                if (secondaryModes.isNull("currentInputMode")) {
                    // With no landscape current mode, the portrait one decides the language: a
                    // Chinese code (bits 0x200000) gives pinyin qwerty, and anything else gives
                    // English qwerty. A portrait set without currentInputMode throws here, and the
                    // catch skips this step.
                    if ((primaryModes.getInt("currentInputMode") & 0xff00000) == 0x200000) {
                        secondaryModes.put("currentInputMode", 270545168);
                    } else {
                        secondaryModes.put("currentInputMode", 269488400);
                    }
                    keyboardStateMachine.lookup(secondaryModes.getInt("currentInputMode"), true);
                } else {
                    if (secondaryModes.getInt("currentInputMode") == 270545184) {
                        secondaryModes.put("currentInputMode", 270545168);
                    } else if (secondaryModes.getInt("currentInputMode") == 269488416) {
                        secondaryModes.put("currentInputMode", 269488400);
                    }
                    keyboardStateMachine.lookup(secondaryModes.getInt("currentInputMode"), true);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the default mode passed to setDefaultMode and the candidate mode passed to
     * setTraceKeys. Chinese language layouts give 3 with mixed input and 2 without; English
     * gives 1; every other group gives 4.
     */
    private void refreshKeyboard() {
        int hk;
        int uicand;
        int defaultMode = keyboardStateMachine.currentCode();
        // Only the group and language bits are tested, so pinyin, handwriting and 270553088 all
        // take this branch. The candidate mode is 1 instead of 2 only when mixed input is on and
        // the Chinese swype type is non-zero.
        if ((defaultMode & 0xff00000) == 0x200000 && (defaultMode & 0xf0000000) == 0x10000000) {
            if (SettingStore.isMixInputEnabled()) {
                if (SettingStore.getChnSwypeType() == 0) {
                    uicand = 2;
                } else {
                    uicand = 1;
                }
                hk = 3;
            } else {
                uicand = 2;
                hk = 2;
            }
        } else if ((defaultMode & 0xff00000) == 0x100000 && (defaultMode & 0xf0000000) == 0x10000000) {
            uicand = 1;
            hk = 1;
        } else {
            uicand = 1;
            hk = 4;
        }
        // Bit 0x4000 is set in the handwriting codes (0x10204030, 0x10204040) and in 270553088
        // (0x10205000), so the handwriting character set is reset to HWR_DEFAULT for those layouts.
        if ((defaultMode & 0x4000) == 0x4000) {
            sndaInput.setDefaultHwrCharSet();
        }
        sndaInput.setDefaultMode(hk);
        KeyboardLayout currentKeyboard = sndaInput.getSkbContainer().currentPanel();
        if (currentKeyboard != null) {
            // Trace keys come from the panel that refreshKeyboardView just set. The first key's
            // width and height are passed for the whole list, and the list size is narrowed to a
            // byte.
            List keyList = currentKeyboard.getTraceKeys(isAeviouMode());
            sndaInput.setTraceKeys(uicand, ((TraceKey) keyList.get(0)).width, ((TraceKey) keyList.get(0)).height, keyList, (byte) keyList.size());
        }
        // When the engine state is non-zero, redecode() is called so the engine decodes again
        // under the new default mode and key list.
        if (sndaInput.getImeCore().getImeState() != 0) {
            sndaInput.getImeCore().redecode();
        }
    }

    /**
     * Sends the hardware-keyboard language to the engine as default mode 2 for 0x102000 and 0
     * otherwise; unlike refreshKeyboard, it ignores the soft layout code.
     */
    private void updateIndicator(){
        int hk;
        if (languageMode == 0x102000)
            hk = 2;
        else
            hk = 0;
        sndaInput.setDefaultMode(hk);
    }
    
    /**
     * Does nothing when the type is unchanged. Otherwise it marks caps as set by hand, so the
     * refresh it triggers does not overwrite the new type from the cursor.
     */
    public final void setCapsMode(int mode) {
        if (mode != capsState.getType()) {
            capsState.setMode(mode);
            needsRefresh = true;
            refreshKeyboardView();
        }
    }

    /**
     * Keeps shift in step with the editor's cursor caps mode on English layouts. Caps lock (2) is
     * never touched. With auto-capitalisation off, caps drop to 0. Otherwise only the changes 0 to
     * 1 and 1 to 0 are applied, each through setCapsMode and so through a full view refresh. A
     * missing connection or editor info counts as no caps.
     */
    public final void updateCapsState() {
        if (!isEnglishItem() || capsState.getType() == 2) {
            return;
        }
        if (!shouldAutoCapitalize()) {
            setCapsMode(0);
            return;
        }
        InputConnection ic = sndaInput.getCurrentInputConnection();
        EditorInfo ei = sndaInput.getCurrentInputEditorInfo();
        int cursorCaps;
        if (ic != null && ei != null) {
            cursorCaps = ic.getCursorCapsMode(ei.inputType);
        } else {
            cursorCaps = 0;
        }
        if (cursorCaps != 0 && capsState.getType() == 0) {
            setCapsMode(1);
        } else if (cursorCaps == 0 && capsState.getType() == 1) {
            setCapsMode(0);
        }
    }

    public final int getCapsMode() {
        return capsState.getType();
    }

    /**
     * Flips the hardware-keyboard language between 0x102000 and 2097152; any value other than
     * 0x102000, including a lastMode copied in by onInputStarted, becomes 0x102000. The candidates
     * indicator and the engine default mode are updated before the new icon is returned.
     */
    public final int toggleLanguage() {
        if (languageMode == 0x102000) {
            indicatorIcon = R.drawable.hardkb_en_indicator;
            languageMode = 2097152;
        } else {
            indicatorIcon = R.drawable.hardkb_pinyin_indicator;
            languageMode = 0x102000;
        }
        sndaInput.getCandidatesContainer().updateIndicator();
        updateIndicator();
        return indicatorIcon;
    }

    /**
     * Same test as isLetterCommit with the lexicon flag inverted: English layouts capitalise from
     * the cursor only when the English lexicon is on.
     */
    private boolean shouldAutoCapitalize() {
        return isEnglishItem() && isSettingEnabled();
    }

    public final boolean isAeviouMode() {
        return sndaInput.isInputViewShown() && keyboardStateMachine.currentCode() == 270553088;
    }

    public final boolean isEnglishPhone() {
        return keyboardStateMachine.currentCode() == 269488416 && !isSettingEnabled();
    }

    /**
     * True only while the input view is shown on a language or symbol layout other than
     * handwriting and 270553088; the special number and phone layouts are excluded as well.
     */
    public final boolean isPlainInputShown() {
        return sndaInput.isInputViewShown() && !isHandwritingShown() && !isAeviouMode() && !isSpecialGroup();
    }

    public final boolean isInLanguageGroup() {
        return (keyboardStateMachine.currentCode() & 0xf0000000) == 0x10000000;
    }

    public final boolean isSpecialGroup() {
        return (keyboardStateMachine.currentCode() & 0xf0000000) == 0x30000000;
    }

    public final boolean isSymbolGroup() {
        return (keyboardStateMachine.currentCode() & 0xf0000000) == 0x20000000;
    }

    public final boolean isPhoneKeyboard() {
        return keyboardStateMachine.currentCode() == 807403552;
    }

    /**
     * Style bits 0xf0 are 16 for qwerty-style codes such as 0x10101110 and 32 for phone-style ones
     * such as 0x10101120. Handwriting (0x30, 0x40) and 270553088 (0x00) match neither style.
     */
    public final boolean isSymbolStyleOne() {
        return (keyboardStateMachine.currentCode() & 0xf0) == 16;
    }

    public final boolean isSymbolStyleTwo() {
        return (keyboardStateMachine.currentCode() & 0xf0) == 32;
    }

    public final boolean isStyleOneInLanguage() {
        return isSymbolStyleOne() && isInLanguageGroup();
    }

    public final boolean isEnglishItem() {
        return isInLanguageGroup() && (keyboardStateMachine.currentCode() & 0xff00000) == 0x100000;
    }

    public final boolean isEnglishWithoutView() {
        return !sndaInput.isInputViewShown() && languageMode == 2097152;
    }

    /**
     * Reads the English lexicon flag for the current field kind, passing true for non-text fields
     * and false for text fields, so the two kinds can answer differently.
     */
    public final boolean isSettingEnabled() {
        return SettingStore.isEnglibEnabled(!textMode);
    }

    public final boolean isTextMode() {
        return textMode;
    }

    public final boolean isChineseItem() {
        return isInLanguageGroup() && (keyboardStateMachine.currentCode() & 0xff00000) == 0x200000;
    }

    public final boolean isHandwritingHalfShown() {
        return sndaInput.isInputViewShown() && keyboardStateMachine.currentCode() == 270549040;
    }

    public final boolean isHandwritingFullShown() {
        return sndaInput.isInputViewShown() && keyboardStateMachine.currentCode() == 270549056;
    }

    public final boolean isHandwritingFull() {
        return keyboardStateMachine.currentCode() == 270549056;
    }

    public final boolean isHandwritingShown() {
        return isHandwritingHalfShown() || isHandwritingFullShown();
    }

    public final boolean isChineseWithoutView() {
        return !sndaInput.isInputViewShown() && languageMode == 0x102000;
    }

    /**
     * Swype is allowed only on English qwerty or pinyin qwerty, each gated by its own setting; &&
     * binds tighter than ||, so the two pairs are tested separately.
     */
    public final boolean isInputModeAllowed() {
        return keyboardStateMachine.currentCode() == 269488400 && SettingStore.isEngSwypeEnabled() || keyboardStateMachine.currentCode() == 270545168 && SettingStore.isChnSwypeEnabled();
    }

    public final boolean isMultiLineField() {
        return currentEditorInfo != null && (currentEditorInfo.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    /**
     * Masking with 0x400000ff keeps the action id plus the IME_FLAG_NO_ENTER_ACTION bit, so an
     * editor that sets that flag never matches. Example: IME_ACTION_DONE alone gives 6 and true;
     * with the flag set it gives 0x40000006 and false. Only actions 2 to 6 (go, search, send,
     * next, done) count.
     */
    public final boolean hasImeAction() {
        if (currentEditorInfo != null) {
            int action = currentEditorInfo.imeOptions & 0x400000ff;
            Logger.debug("action -- " + action);
            return action == 2 || action == 3 || action == 4 || action == 5 || action == 6;
        } else {
            return false;
        }
    }

    /**
     * Chooses the hardware-keyboard language for a new field. Ordinary text gets 0x102000. Number,
     * phone and date fields, and email, password or URI text, get 2097152. Any other input class
     * gets lastMode. Only the engine default mode changes, and the icon returned is the one
     * already set.
     */
    public final int onInputStarted(EditorInfo info) {
        int i;
        i = 2097152;
        // The default label comes first, but it still handles only input classes that have no case
        // of their own.
        switch (info.inputType & InputType.TYPE_MASK_CLASS) {
            default:
                i = lastMode;
                break;

            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_PHONE:
            case InputType.TYPE_CLASS_DATETIME:
                break;

            case InputType.TYPE_CLASS_TEXT:
                int tv = info.inputType & InputType.TYPE_MASK_VARIATION;
                if (tv != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS && tv != InputType.TYPE_TEXT_VARIATION_PASSWORD && tv != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD && tv != InputType.TYPE_TEXT_VARIATION_URI)
                    i = 0x102000;
                break;
        }
        languageMode = i;
        updateIndicator();
        return indicatorIcon;
    }

    /**
     * Picks and applies the layout for a newly focused editor. Number and date fields get the
     * special number layout and phone fields the phone layout, both with textMode off. Email,
     * password and URI text gets English qwerty with the non-text lexicon flag cleared. Other
     * fields go back to text mode, restoring the orientation's set if the previous field was not
     * text. A new package starts from the set's chn_item, while the same package resumes the
     * previous mode. The router lookup, applyInputMode and refreshKeyboardView follow in every
     * case.
     */
    public final int onStartEditing(EditorInfo info) {
        currentEditorInfo = info;
        // Captured before the guide block or a restore can reset lastMode to 0, so a same-package
        // text field can still fall back to it.
        int tempMode = lastMode;
        JSONObject obj;
        if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
            obj = primaryModes;
        } else {
            obj = secondaryModes;
        }
        // Runs once after the guide, while getGuideKbStyle() is non-zero, and clears it. Style 2
        // seeds the portrait set with style-one codes, and any other non-zero style seeds it with
        // style-two codes. These values are not written to preferences here.
        if (SettingStore.getGuideKbStyle() != 0) {
            int i = SettingStore.getGuideKbStyle() == 2 ? 1 : 0;
            lastMode = 0;
            try {
                if (primaryModes != null) {
                    if (i != 0) {
                        primaryModes.put("eng_style", 269488400);
                        primaryModes.put("pinyin_style", 270545168);
                        primaryModes.put("symbol_style", 16);
                        keyboardStateMachine.lookup(538968080, true);
                        keyboardStateMachine.lookup(537919504, true);
                        primaryModes.put("eng_item", 269488400);
                        primaryModes.put("chn_item", 270545168);
                        primaryModes.put("currentInputMode", 270545168);
                    } else {
                        primaryModes.put("eng_style", 269488416);
                        primaryModes.put("pinyin_style", 270545184);
                        primaryModes.put("symbol_style", 32);
                        keyboardStateMachine.lookup(538968096, true);
                        keyboardStateMachine.lookup(537919520, true);
                        primaryModes.put("eng_item", 269488416);
                        primaryModes.put("chn_item", 270545184);
                        primaryModes.put("currentInputMode", 270545184);
                    }
                    // Replays styles before items and currentInputMode last, the same order that
                    // restorePrimaryModes uses, so the guide's current mode is the final
                    // selection.
                    keyboardStateMachine.lookup(primaryModes.getInt("eng_style"), true);
                    keyboardStateMachine.lookup(primaryModes.getInt("pinyin_style"), true);
                    keyboardStateMachine.lookup(primaryModes.getInt("eng_item"), true);
                    keyboardStateMachine.lookup(primaryModes.getInt("chn_item"), true);
                    keyboardStateMachine.lookup(primaryModes.getInt("currentInputMode"), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SettingStore.markFirstUseDone();
            SettingStore.resetGuideStyle();
        }
        int defaultMode = 270545184;
        // Any input class without its own case, including TYPE_NULL, goes to the default branch.
        switch (info.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                Logger.debug("NUMBER -- DATETIME");
                textMode = false;
                defaultMode = 806354976;
                break;

            case InputType.TYPE_CLASS_PHONE:
                Logger.debug("PHONE");
                textMode = false;
                defaultMode = 807403552;
                break;

            default:
                Logger.debug("DEFAULT");
                if (!textMode) {
                    if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                        restorePrimaryModes();
                    } else {
                        restoreSecondaryModes();
                    }
                }
                textMode = true;
                // A new package resets to the saved Chinese item and calls requestHideSelf(0). The
                // same package resumes lastMode, reading 0 as pinyin phone.
                if (lastPackageName == null || !lastPackageName.equals(info.packageName)) {
                    if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                        defaultMode = 270545184;
                    } else {
                        defaultMode = 270545168;
                    }
                    if (obj != null && !obj.isNull("chn_item")) {
                        try {
                            defaultMode = obj.getInt("chn_item");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Any saved chn_item that is not one of the five Chinese layouts falls back to
                    // pinyin phone in portrait or pinyin qwerty in landscape.
                    if (defaultMode != 270545168 && defaultMode != 270545184 && defaultMode != 270549040 && defaultMode != 270549056 && defaultMode != 270553088) {
                        if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                            defaultMode = 270545184;
                        } else {
                            defaultMode = 270545168;
                        }
                    }
                    sndaInput.requestHideSelf(0);
                } else {
                    if (lastMode == 0) {
                        lastMode = 270545184;
                    }
                    defaultMode = lastMode;
                }
                break;

            case InputType.TYPE_CLASS_TEXT:
                int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS && variation != InputType.TYPE_TEXT_VARIATION_PASSWORD && variation != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD && variation != InputType.TYPE_TEXT_VARIATION_URI) {
                    Logger.debug("TEXT");
                    if (!textMode) {
                        if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                            restorePrimaryModes();
                        } else {
                            restoreSecondaryModes();
                        }
                    }
                    textMode = true;
                    // Unlike the default branch, a new package here does not hide the window, and
                    // the same package prefers the set's currentInputMode over the captured
                    // lastMode.
                    if (lastPackageName == null || !lastPackageName.equals(info.packageName)) {
                        if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                            defaultMode = 270545184;
                        } else {
                            defaultMode = 270545168;
                        }
                        if (obj != null && !obj.isNull("chn_item")) {
                            try {
                                defaultMode = obj.getInt("chn_item");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (defaultMode != 270545168 && defaultMode != 270545184 && defaultMode != 270549040 && defaultMode != 270549056 && defaultMode != 270553088) {
                            if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                                defaultMode = 270545184;
                            } else {
                                defaultMode = 270545168;
                            }
                        }
                    } else {
                        defaultMode = tempMode;
                        if (obj != null && !obj.isNull("currentInputMode")) {
                            try {
                                defaultMode = obj.getInt("currentInputMode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Logger.debug("ADDRESS -- PASSWORD -- URI");
                    textMode = false;
                    // Clears the English lexicon flag used for non-text fields; textMode is
                    // already false here, so the second argument is true.
                    SettingStore.setEnglibEnabled(false, !textMode);
                    defaultMode = 269488400;
                }
                break;
        }
        // Stored as a new copy; the next call compares against it to tell a new package from the
        // same one.
        lastPackageName = String.copyValueOf(info.packageName.toCharArray());
        // A lookup result of -1 means the router has no layout for the code, so the orientation's
        // pinyin default is used (and selected in the router) instead.
        if (keyboardStateMachine.lookup(defaultMode, true) == -1) {
            if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
                defaultMode = 270545184;
            } else {
                defaultMode = 270545168;
            }
            keyboardStateMachine.lookup(defaultMode, true);
        }
        // applyInputMode runs after the router lookup, so the saved sets record the final code,
        // fallback included.
        applyInputMode(defaultMode);
        refreshKeyboardView();
        return indicatorIcon;
    }

    /**
     * Handles the soft keyboard's negative function codes. Setting toggles and dialogs return at
     * once with the current icon. Layout keys choose a code i, usually selecting it with
     * lookup(code, true); moves such as advance, nextKey or nextGroup read i back from
     * currentCode. Layout keys then fall through to applyInputMode and refreshKeyboardView.
     */
    public final int onKeyCode(int keycode) {
        int i;
        i = 537919504;
        switch (keycode) {
            case -30: 
                if (MqttManager.getInstance().isConnected()) {
                    AlertDialog tempDialog = (new android.app.AlertDialog.Builder(sndaInput.getApplicationContext())).setTitle(appContext.getString(R.string.dialog_connectpc_exit_title)).setMessage(appContext.getString(R.string.dialog_connectpc_exit_content)).setNegativeButton(appContext.getString(R.string.dialog_connectpc_exit_negativebtn), new ImeDismissListener(this)).setPositiveButton(appContext.getString(R.string.dialog_connectpc_exit_positivebtn), new ImeExitListener(this)).create();
                    // The builder is given the application context rather than an activity, so the
                    // dialog window is typed as a system alert so that the input method can show
                    // it.
                    tempDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    tempDialog.show();
                } else {
                    sndaInput.openCode2xScan();
                }
                return indicatorIcon;

            case -28: 
                if (ScreenLayout.getInstance().isPortrait()) {
                    if (sndaInput != null) {
                        sndaInput.showResizePanel();
                    }
                } else {
                    Toast.makeText(appContext, appContext.getString(R.string.toast_resizekb_notsupport_land), Toast.LENGTH_SHORT).show();
                }
                return indicatorIcon;

            case -27: 
                SettingStore.setNightMode(!SettingStore.isNightMode());
                sndaInput.getCandidatesContainer().getDragContainer().initUiSettingKeys();
                if (sndaInput != null) {
                    sndaInput.updateNightMode();
                }
                return indicatorIcon;

            case -26: 
                // Toggles that change input behaviour also call refreshKeyboard, so the engine
                // default mode and trace keys reflect the new setting; sound and vibration only
                // refresh the setting keys.
                SettingStore.setSkbCorrect(!SettingStore.isSkbCorrect());
                sndaInput.getCandidatesContainer().getDragContainer().updateInputSettings();
                refreshKeyboard();
                return indicatorIcon;

            case -25: 
                SettingStore.setSoundEnabled(!SettingStore.isSoundEnabled());
                sndaInput.getCandidatesContainer().getDragContainer().initUiSettingKeys();
                return indicatorIcon;

            case -24: 
                SettingStore.setVibrateEnabled(!SettingStore.isVibrateEnabled());
                sndaInput.getCandidatesContainer().getDragContainer().initUiSettingKeys();
                return indicatorIcon;

            case -23: 
                SettingStore.setMixInputEnabled(!SettingStore.isMixInputEnabled());
                sndaInput.getCandidatesContainer().getDragContainer().updateInputSettings();
                refreshKeyboard();
                return indicatorIcon;

            case -22: 
                SettingStore.setEngSwypeEnabled(!SettingStore.isEngSwypeEnabled());
                sndaInput.getCandidatesContainer().getDragContainer().updateInputSettings();
                refreshKeyboard();
                return indicatorIcon;

            case -21: 
                SettingStore.setChnSwypeEnabled(!SettingStore.isChnSwypeEnabled());
                sndaInput.getCandidatesContainer().getDragContainer().updateInputSettings();
                refreshKeyboard();
                return indicatorIcon;

            // Portrait opens half-screen handwriting and landscape opens full-screen.
            // refreshKeyboardView would promote half to full in landscape anyway.
            case -20: 
                if (ScreenLayout.getInstance().isPortrait()) {
                    i = 270549040;
                    keyboardStateMachine.lookup(270549040, true);
                } else {
                    i = 270549056;
                    keyboardStateMachine.lookup(270549056, true);
                }
                break;

            case -19: 
                i = 270553088;
                keyboardStateMachine.lookup(270553088, true);
                break;

            case -18: 
                // A defaultCode() of 0x200000 picks the Chinese symbol layout of the style and
                // anything else picks the English one; -18 uses style two (0x20) and -17 style one
                // (0x10).
                if (keyboardStateMachine.defaultCode() == 0x200000) {
                    i = 538968096;
                } else {
                    i = 537919520;
                }
                keyboardStateMachine.lookup(i, true);
                break;

            case -17: 
                if (keyboardStateMachine.defaultCode() == 0x200000) {
                    i = 538968080;
                } else {
                    i = 537919504;
                }
                keyboardStateMachine.lookup(i, true);
                break;

            case -16: 
                i = 270549056;
                keyboardStateMachine.lookup(270549056, true);
                break;

            case -15: 
                // Flips the English lexicon flag for the current field kind. The layout does not
                // change, so only the indicator and settings keys are refreshed.
                SettingStore.setEnglibEnabled(!SettingStore.isEnglibEnabled(!textMode), !textMode);
                sndaInput.getCandidatesContainer().updateIndicator();
                sndaInput.getCandidatesContainer().getDragContainer().updateInputSettings();
                return indicatorIcon;

            case -14: 
                i = 269488416;
                keyboardStateMachine.lookup(269488416, true);
                break;

            case -13: 
                i = 269488400;
                keyboardStateMachine.lookup(269488400, true);
                break;

            case -12: 
                i = 270545184;
                keyboardStateMachine.lookup(270545184, true);
                break;

            case -11: 
                i = 270545168;
                keyboardStateMachine.lookup(270545168, true);
                break;

            case -9: 
                sndaInput.openSettings();
                return indicatorIcon;

            case -8: 
                sndaInput.showVoiceDialog();
                return indicatorIcon;

            case -7: 
                keyboardStateMachine.cycleCandidate();
                i = keyboardStateMachine.currentCode();
                break;

            case -6: 
                keyboardStateMachine.toggleShift();
                i = keyboardStateMachine.currentCode();
                break;

            case -5: 
                // Switches the candidates area to function mode 0 on Chinese layouts and 1 on all
                // others.
                if (isChineseItem()) {
                    sndaInput.getCandidatesContainer().setFunctionMode(0);
                } else {
                    sndaInput.getCandidatesContainer().setFunctionMode(1);
                }
                return indicatorIcon;

            case -4: 
                // Cycle caps state: off, shift, caps lock
                int mode = capsState.getType();
                // Cycles 0 to 1 to 2 and back to 0; needsRefresh stops refreshKeyboardView from
                // replacing the choice with the cursor's caps mode.
                capsState.setMode((mode + 1) % 3);
                needsRefresh = true;
                i = keyboardStateMachine.currentCode();
                break;

            case -3: 
                keyboardStateMachine.nextKey();
                i = keyboardStateMachine.currentCode();
                break;

            case -2: 
                // On a qwerty symbol layout this swaps English and Chinese symbols by setting
                // currentSkbMode directly, which skips applyInputMode, so neither lastMode nor the
                // saved sets change; on other layouts it moves to the next group.
                if (keyboardStateMachine.currentCode() == 537919504) {
                    currentSkbMode = 538968080;
                    refreshKeyboardView();
                    return indicatorIcon;
                }
                if (keyboardStateMachine.currentCode() == 538968080) {
                    currentSkbMode = 537919504;
                    refreshKeyboardView();
                    return indicatorIcon;
                } else {
                    keyboardStateMachine.nextGroup();
                    i = keyboardStateMachine.currentCode();
                    break;
                }

            case -1: 
                keyboardStateMachine.advance();
                i = keyboardStateMachine.currentCode();
                break;

            default:
                // Any unlisted code, for example -10, applies pinyin phone (270545184) without a
                // router lookup.
                i = 270545184;
                break;
        }
        applyInputMode(i);
        refreshKeyboardView();
        return indicatorIcon;
    }

    /**
     * Records code i as the current mode and keeps both orientation sets consistent. Outside text
     * mode, or when i already equals currentSkbMode, it only updates lastMode and currentSkbMode.
     * Otherwise it updates the symbol style, the English or pinyin style and the English or
     * Chinese item in the current set. It then mirrors the language into the other set, and saves
     * primaryModes when a tracked style or item changed.
     */
    private void applyInputMode(int i) {
        if (!textMode) {
            lastMode = i;
            currentSkbMode = lastMode;
            return;
        }

        // Portrait keeps the persisted modes, landscape the in-memory ones
        JSONObject info;
        if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout.getInstance().getScreenWidth()) {
            info = primaryModes;
        } else {
            info = secondaryModes;
        }
        if (currentSkbMode == i) {
            lastMode = i;
            currentSkbMode = lastMode;
            return;
        }

        int flag;
        boolean needCommit = false;
        try {
            flag = i & 0xf0000000;
            // symbol_style stores only the 0xf0 bits; for example 538968096 (0x20200020) stores 32
            // and reselects the style-two symbol pair.
            if (flag == 0x20000000 && (info.isNull("symbol_style") || info.getInt("symbol_style") != (i & 0xf0))) {
                info.put("symbol_style", i & 0xf0);
                if (info.getInt("symbol_style") == 16) {
                    keyboardStateMachine.lookup(538968080, true);
                    keyboardStateMachine.lookup(537919504, true);
                } else {
                    keyboardStateMachine.lookup(538968096, true);
                    keyboardStateMachine.lookup(537919520, true);
                }
                needCommit = true;
            }
            // Bits 0xff000 tell keyboard families apart: 0x1000 for English qwerty and phone,
            // 0x3000 for pinyin qwerty and phone. Handwriting (0x4000) and 270553088 (0x5000)
            // leave the styles alone.
            switch (0xff000 & i) {
                case 0x1000:
                    if (info.isNull("eng_style") || info.getInt("eng_style") != i) {
                        info.put("eng_style", i);
                        needCommit = true;
                    }
                    break;
                case 0x3000:
                    if (info.isNull("pinyin_style") || info.getInt("pinyin_style") != i) {
                        info.put("pinyin_style", i);
                        needCommit = true;
                    }
                    break;
            }

            if ((i & 0xf0000000) == 0x10000000) {
                switch (i & 0xff00000) {
                    case 1048576:
                        if (info.isNull("eng_item") || info.getInt("eng_item") != i) {
                            info.put("eng_item", i);
                            needCommit = true;
                        }
                        break;
                    case 2097152:
                        if (info.isNull("chn_item") || info.getInt("chn_item") != i) {
                            info.put("chn_item", i);
                            needCommit = true;
                        }
                        break;
                }
            }

            if ((i & 0xf0000000) == 0x10000000) {
                // In landscape the portrait set follows the language only. English takes the
                // portrait eng_item. For Chinese, 270553088 is copied; handwriting is copied
                // unless portrait already holds a handwriting item; and pinyin uses the portrait
                // pinyin_style, so a landscape qwerty choice does not replace it. A missing
                // portrait key throws and ends the update early.
                if (info == secondaryModes) {
                    if ((i & 0xff00000) == 0x100000) {
                        primaryModes.put("currentInputMode", primaryModes.getInt("eng_item"));
                    } else {
                        if (i == 270553088) {
                            primaryModes.put("chn_item", i);
                        } else if (i == 270549040 || i == 270549056) {
                            if (primaryModes.getInt("chn_item") == 270549040 || primaryModes.getInt("chn_item") == 270549056) {
                            
                            } else {
                                primaryModes.put("chn_item", i);
                            }
                        } else {
                            primaryModes.put("chn_item", primaryModes.getInt("pinyin_style"));
                        }
                        primaryModes.put("currentInputMode", primaryModes.getInt("chn_item"));
                    }
                } else {
                    // In portrait the landscape set is updated the same way, except that
                    // half-screen handwriting becomes full-screen, and pinyin defaults to qwerty
                    // 270545168 when landscape has no chn_item yet.
                    if ((i & 0xff00000) == 0x100000) {
                        if (secondaryModes == null || secondaryModes.isNull("eng_item")) {
                            secondaryModes.put("currentInputMode", 269488400);
                        } else {
                            secondaryModes.put("currentInputMode", secondaryModes.getInt("eng_item"));
                        }
                    } else {
                        if (secondaryModes == null || secondaryModes.isNull("chn_item")) {
                            if (i == 270549056 || i == 270553088) {
                                secondaryModes.put("chn_item", i);
                            } else if (i == 270549040) {
                                secondaryModes.put("chn_item", 270549056);
                            } else {
                                secondaryModes.put("chn_item", 270545168);
                            }
                        } else {
                            if (i == 270549056 || i == 270553088) {
                                secondaryModes.put("chn_item", i);
                            } else if (i == 270549040) {
                                secondaryModes.put("chn_item", 270549056);
                            } else {
                                secondaryModes.put("chn_item", secondaryModes.getInt("pinyin_style"));
                            }
                        }
                        secondaryModes.put("currentInputMode", secondaryModes.getInt("chn_item"));
                    }
                }
                // Example: in portrait, switching from English qwerty to i = 270545184 sets
                // pinyin_style, chn_item and currentInputMode in primaryModes to 270545184.
                // Landscape chn_item and currentInputMode take its own pinyin_style. The changed
                // pinyin_style or chn_item triggers the commit below.
                info.put("currentInputMode", i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only primaryModes is saved, and only when a style or item changed, so a currentInputMode
        // change on its own is not written. A JSONException above still lets a change flagged
        // before it commit.
        if (needCommit) {
            SharedPreferences.Editor editor = prefs.edit();
            if (primaryModes != null) {
                editor.putString("input_mode", primaryModes.toString());
            } else {
                editor.remove("input_mode");
            }
            editor.commit();
        }
        lastMode = i;
        currentSkbMode = lastMode;
    }

    /**
     * Replays the portrait set into the router: styles first, then the symbol pair for the saved
     * style, then the items, and currentInputMode last so it is the final selection. lastMode ends
     * as that mode, or stays 0 when the key is absent or a read fails.
     */
    public final void restorePrimaryModes() {
        lastMode = 0;
        try {
            if (primaryModes != null) {
                if (!primaryModes.isNull("eng_style")) {
                    keyboardStateMachine.lookup(primaryModes.getInt("eng_style"), true);
                }
                if (!primaryModes.isNull("pinyin_style")) {
                    keyboardStateMachine.lookup(primaryModes.getInt("pinyin_style"), true);
                }
                if (!primaryModes.isNull("symbol_style")) {
                    if (primaryModes.getInt("symbol_style") == 16) {
                        keyboardStateMachine.lookup(538968080, true);
                        keyboardStateMachine.lookup(537919504, true);
                    } else {
                        keyboardStateMachine.lookup(538968096, true);
                        keyboardStateMachine.lookup(537919520, true);
                    }
                }
                if (!primaryModes.isNull("eng_item")) {
                    keyboardStateMachine.lookup(primaryModes.getInt("eng_item"), true);
                }
                if (!primaryModes.isNull("chn_item")) {
                    keyboardStateMachine.lookup(primaryModes.getInt("chn_item"), true);
                }
                if (!primaryModes.isNull("currentInputMode")) {
                    lastMode = primaryModes.getInt("currentInputMode");
                    keyboardStateMachine.lookup(lastMode, true);
                } else {
                    lastMode = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the visible panel for currentSkbMode. It needs onStartEditing to have stored an
     * EditorInfo, because its input type is read for the toggle rows. In order it sets the screen
     * layout mode, builds the keyboard at the screen width and keyboard height, settles caps,
     * starts or stops the gravity sensor, collects toggle states, hands the panel to the
     * container, and ends with refreshKeyboard.
     */
    public final void refreshKeyboardView() {
        // Half-screen handwriting is not used in landscape and is promoted to full screen.
        if (currentSkbMode == 270549040 && !ScreenLayout.getInstance().isPortrait()) {
            currentSkbMode = 270549056;
        }
        if (!ScreenLayout.getInstance().isPortrait()) {
            sndaInput.updateFullscreenMode();
        }
        // The result of lookup with false, not currentSkbMode itself, is what KeyboardFactory
        // receives as both layout ids.
        int mode = keyboardStateMachine.lookup(currentSkbMode, false);
        // layout_mode is 2 for full-screen handwriting, 1 for half-screen and 0 otherwise; it is
        // set before the keyboard height is read.
        int layout_mode = 0;
        if (isHandwritingFullShown()) {
            layout_mode = 2;
        } else if (isHandwritingHalfShown()) {
            layout_mode = 1;
        }
        ScreenLayout.getInstance().setLayoutMode(layout_mode);
        int cur_height = ScreenLayout.getInstance().getSkbHeight();
        KeyboardLayout kb_layout = KeyboardFactory.getInstance().getKeyboard(mode, mode, ScreenLayout.getInstance().getScreenWidth(), cur_height, appContext);
        boolean bHasUICandidates = false;
        if (kb_layout != null) {
            bHasUICandidates = kb_layout.hasUiCandidates();
        }
        // Unless caps were set by hand, caps follow the cursor caps mode only on auto-capitalising
        // English layouts that have UI candidates; every other case resets caps to 0, which also
        // clears a caps lock.
        if (!needsRefresh) {
            if (shouldAutoCapitalize() && bHasUICandidates) {
                InputConnection ic = sndaInput.getCurrentInputConnection();
                EditorInfo ei = sndaInput.getCurrentInputEditorInfo();
                int cursorCaps = 0;
                if (ic != null && ei != null) {
                    cursorCaps = ic.getCursorCapsMode(ei.inputType);
                }
                if (cursorCaps != 0) {
                    capsState.setMode(1);
                } else {
                    capsState.setMode(0);
                }
            } else {
                capsState.setMode(0);
            }
        }
        if (isHandwritingShown()) {
            sndaInput.startGravitySensor();
        } else {
            sndaInput.stopGravitySensor();
        }
        int defaultMode = currentSkbMode;
        // Collect the toggled key rows: address/URI row, caps state and voice key
        inputState.count = 0;
        int keyvalues[] = inputState.values;
        int input_type = currentEditorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        int change_count = 0;
        // start is 1, or 2 once the voice entry 401 is added. Example: English qwerty, email
        // field, shift on and a non-voice layout give values {emailAddressRow, 10, 401}, with
        // count 3 and start 2.
        inputState.start = 1;
        if (defaultMode == 269488400) {
            if (input_type == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                keyvalues[change_count++] = emailAddressRow;
            } else if (input_type == InputType.TYPE_TEXT_VARIATION_URI) {
                keyvalues[change_count++] = uriRow;
            }
        }
        if (capsState.getType() == 1) {
            keyvalues[change_count++] = 10;
        } else if (capsState.getType() == 2) {
            keyvalues[change_count++] = 11;
        }
        if (!SettingStore.isVoiceLayout()) {
            keyvalues[change_count++] = 401;
            inputState.start = 2;
        }
        inputState.count = change_count;
        if (kb_layout != null)
            kb_layout.applyToggleStates(inputState, capsState);
        SkbContainer container_ui = sndaInput.getSkbContainer();
        container_ui.setPanelData(kb_layout);
        sndaInput.getCandidatesContainer().updateIndicator();
        refreshKeyboard();
        // Cleared last, after refreshKeyboard, so a caps state set by setCapsMode or key -4 is
        // protected for exactly this one refresh.
        needsRefresh = false;
    }
}
