/*
 * Process-wide key click player. It reads the ringer mode on every key press and plays a system
 * key sound only when the ringer mode is normal. The key code picks the sound type and the stored
 * sound level picks the volume.
 */
package com.quararex.input;

import android.content.Context;
import android.media.AudioManager;

import com.quararex.input.setting.SettingStore;

public final class SoundFeedback {
    private static SoundFeedback instance = null;
    private Context context;
    private boolean soundEnabled;
    private AudioManager audioManager;
    
    private SoundFeedback(Context context) {
        this.context = context;
        updateRingerState();
    }

    /**
     * The first call with a non-null context creates the instance and keeps that context. Later
     * contexts are ignored, and a null context before creation returns null.
     */
    public static SoundFeedback getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new SoundFeedback(context);
        }

        return instance;
    }

    private void updateRingerState() {
        if (audioManager == null) {            
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        
        if (audioManager != null) {
            // soundEnabled becomes true for any ringer mode other than normal, such as silent or
            // vibrate.
            soundEnabled = (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public final void playKeySound(int primaryCode) {
        // The ringer state is read again on every press, so a mode change takes effect on the next
        // key.
        updateRingerState();
        if (!soundEnabled) {
            float volume = 0.5f;
            int soundType = AudioManager.FX_KEYPRESS_STANDARD;
            // Code 8 plays the delete sound, 13 the return sound and space the spacebar sound;
            // every other code plays the standard sound.
            switch (primaryCode) {
            case 8:
                soundType = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case 13:
                soundType = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case ' ':
                soundType = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default: break;
            }
            
            // Levels 1, 2, 3, 4, 6 and 7 map to fixed volumes. Any other level, 5 included, keeps
            // 0.5. For example, level 3 plays at 0.2.
            switch (SettingStore.getSoundLevel()) {
            case 6:
                volume = 0.8f;
                break;
            case 7:
                volume = 1.0f;
                break;
            case 4:
                volume = 0.3f;
                break;
            case 3:
                volume = 0.2f;
                break;
            case 2:
                volume = 0.1f;
                break;
            case 1:
                volume = 0.02f;
                break;
            default:
                break;
            }

            audioManager.playSoundEffect(soundType, volume);
        }
    }
}
