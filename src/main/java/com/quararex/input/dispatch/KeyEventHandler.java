/*
 * Routes key characters and system key codes to handlers that act on the decoding engine (editor)
 * and the input method object (ime), branching on the engine's numeric state 0, 1 or 2. onKeyPress
 * and onKeyPressCount send space, carriage return and backspace to their own handlers and every
 * other character to character input; the two methods differ only in the index passed along with
 * the character. onSpaceKey runs the space handler in forced mode, which skips the prediction
 * toggle. Many paths end with ime.resetInputState(1).
 */
package com.quararex.input.dispatch;

import com.quararex.input.DecodingInfo;
import com.quararex.input.SndaInput;
import com.quararex.input.setting.SettingStore;

/**
 * 核心键盘事件处理类。所有键盘事件都分发到这里来处理，并根据当前输入状态
 * 决定具体的处理方式。
 */
public final class KeyEventHandler {
    private SndaInput ime;
    /**
     * Read once from ime.getImeCore() in the constructor and reused afterwards, so a core replaced
     * later on ime would not be seen here; its getImeState() returns the int that every handler
     * switches on, unlike ime.getImeState(), which returns an object with flags.
     */
    private DecodingInfo editor;

    /**
     * 构造函数，初始化引用。
     * @param ime 输入法对象
     */
    public KeyEventHandler(SndaInput ime) {
        this.ime = ime;
        this.editor = this.ime.getImeCore();
    }

    /**
     * 处理空格键实体按键的输入。
     * @param force 是否强制处理成确定键
     * @return true表示事件已处理，否则false
     */
    private boolean handleSpace(boolean force) {
        boolean handled = false;
        // State 1 always selects via selectCandidate(-1) and reports true; state 0 and any other
        // value return false without doing anything.
        switch (editor.getImeState()) {
            case 1:
                ime.selectCandidate(-1);
                handled = true;
                break;

            case 2:
                if (ime.getImeState().isHandwritingFullShown()) {
                    ime.resetInputState(1);
                	handled = true;
                } else if (SettingStore.isSpaceSelectPrediction() 
                		&& (ime.getImeState().isChineseItem() || ime.getImeState().isChineseWithoutView())
                		&& !force) {
                	
                	
                	// With nothing highlighted (index -1) the first prediction, index 0, is
                	// chosen; otherwise -1 is passed, the same value state 1 uses.
                	if (ime.getCandidatesContainer().getCurrentCandidateIndex() == -1) {
                		ime.selectCandidate(0);
                	} else {
                		ime.selectCandidate(-1);
                	}
                	handled = true;
                } else { 
                    // The state is reset here but handled stays false, so the space is reported
                    // unhandled. With force true this branch is always taken unless full
                    // handwriting is shown.
                    ime.resetInputState(1);
                }
                break;
        }
        return handled;
    }

    /**
     * 处理删除键实体按键的输入。
     * @return true表示事件已处理，否则false
     */
    private boolean handleBackspace() {
        boolean handled = false;
        switch (editor.getImeState()) {
            case 1:
            	// Backspace is fed to the engine as an input character with index 1, the same path
            	// letters take, and the engine decodes again.
            	editor.setInputChar('\b', 1);
            	editor.decodeChosenCandidate();
            	handled = true;
            	break;
            case 2:
                // 直接删除掉选字的词
                if (ime.getImeState().isHandwritingFullShown() && ime.getRecognitionContainer().getCandidateList() != null
                		&& ime.getRecognitionContainer().getCandidateList().candidates != null 
                		&& ime.getRecognitionContainer().getCandidateList().candidates.size() > 0) {
                    // The chained checks cover a null list, null candidates and an empty list;
                    // text is replaced only when at least one candidate exists, otherwise only the
                    // reset below runs.
                    ime.replaceText("", ime.getRecognitionContainer().getCurrentText());
                }
                ime.resetInputState(1);
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * 处理字符键实体按键的输入。
     * @param ch 字符键字面值
     * @param number 多拼的编码下标
     * @return true表示事件已处理，否则false
     */
    private boolean handleCharInput(char ch, int number) {
        // Every state, including ones not listed, returns true, so character keys are always
        // reported handled.
        switch (editor.getImeState()) {
            case 0:
            case 1:
            	editor.setInputChar(ch, number);
            	editor.decodeChosenCandidate();
            	
            	// A one-shot shift (caps mode 1) is cleared to 0 once a character is typed in state 0 or 1.
            	if (ime.getImeState().isInLanguageGroup() && ime.getImeState().getCapsMode() == 1) {
            		ime.getImeState().setCapsMode(0);
            	}
            	break;
            case 2:
            	// resetInputState(1) runs before the character is fed, so in state 2 the key
            	// starts fresh input.
            	ime.resetInputState(1);
            	editor.setInputChar(ch, number);
            	editor.decodeChosenCandidate();
                break;
        }
        return true;
    }

    /**
     * 处理回车键实体按键的输入。
     * @return true表示事件已处理，否则false
     */
    private boolean handleEnter() {
    	boolean handled = false;
    	switch (editor.getImeState()) {
        case 1:
        	// 去掉空格后提交解码文本
        	String sendText = editor.getDecodedText();
        	// Every space is removed, so a decoded "ni hao" is committed as "nihao".
        	sendText = sendText.replace(" ", "");
        	ime.commitResultText("", sendText, false);
        	ime.cancelSuggestion();
        	ime.resetInputState(1);
        	handled = true;
        	break;
        case 2:
        	// State 2 is reset but false is returned; state 0 does nothing and also returns false.
        	ime.resetInputState(1);
        	break;
    	}
    	return handled;
    }

    /**
     * 空格键处理函数，可以从外部明确方式调用。用于候选输入词的选择键。
     * @return true表示事件已处理，否则false
     */
    public final boolean onSpaceKey() {
        // force true: in state 2 a full handwriting view is reset and reported handled, any other
        // state-2 case is reset and reported unhandled.
        return handleSpace(true);
    }

    /**
     * 键按下事件处理函数，可以从外部调用。处理空格键、回车键、退格键和拼音
     * 字母的输入并分发到具体的处理函数中来完成。
     * @param keyChar 键对应的字面值
     * @return true表示事件已处理，否则false
     */
    public final boolean onKeyPress(char keyChar) {
        boolean handled = false;
        switch (keyChar) {
            case ' ':
                handled = handleSpace(false);
                break;
            case '\r':
            	handled = handleEnter();
                break;
            case '\b':
                handled = handleBackspace();
            	break;
            default:
                // The index is fixed at 1 here; onKeyPressCount forwards the caller's value
                // instead.
                handled = handleCharInput(keyChar, 1);
                break;
        }
        return handled;
    }
    
    /**
     * 键按下事件处理函数，可以从外部调用。处理空格键、回车键、退格键和拼音字母的输入
     * 并分发到具体的处理函数中来完成。支持多拼输入。
     * @param keyChar 键对应的字面值
     * @param number 多拼键输入的位置下标
     * @return true表示事件已处理，否则false
     */
    public final boolean onKeyPressCount(char keyChar, int number) {
        // Same dispatch as onKeyPress; only the default branch differs, by passing number on to
        // character input.
        boolean handled = false;
        switch (keyChar) {
            case ' ':
                handled = handleSpace(false);
                break;
            case '\r':
            	handled = handleEnter();
                break;
            case '\b':
                handled = handleBackspace();
            	break;
            default:
                handled = handleCharInput(keyChar, number);
                break;
        }
        return handled;
    }
    
    /**
     * onSystemKey函数处理系统按键响应。在此只是更新输入法状态，重置输入法到空闲状态。
     * @param keyCode 系统按键号
     * @return 一直返回false
     */
    public final boolean onSystemKey(int keyCode) {
    	// The listed codes skip the reset and every other code calls resetInputState(1); false is
    	// returned in all cases.
    	switch (keyCode) {
    		// 这些按键不重置输入状态
    		case -4:
    		case -5:
    		case -21:
    		case -22:
    		case -23:
    		case -24:
    		case -25:
    		case -26:
    		case -1:
    			break;
    		default:
    			ime.resetInputState(1);
    			break;
    	}
    	// -1 is in the skip list but gets its own check: it resets only when the engine state is
    	// not 1, e.g. 0 or 2, and keeps the input in state 1.
    	if (keyCode == -1 && editor.getImeState() != 1) {
    		ime.resetInputState(1);
    	}
		return false;
    }
}
