/*
 * Schedules and runs background server jobs (upgrade check, word sync, hotword update) and contact
 * learning, using AsyncTasks and one Handler per job. The single instance is built on first
 * getInstance. It registers a connectivity receiver and arms the first runs: upgrade after 10 s,
 * word sync after 15 s if an account is stored, hotword after 20 s, and reminder message 1 after 2
 * minutes. Each start method cancels the matching running tasks, pushes its periodic runnable one
 * full period out, and starts an UpdateTask. That task gets type 1 from the upgrade methods, 2
 * from the word-sync ones and 3 from the hotword ones. Most entry points replace the shared
 * context, so later scheduled runs use the most recent caller's context.
 */
package com.quararex.input.lexicon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.RemoteException;
import android.text.format.DateUtils;

import com.quararex.input.R;
import com.quararex.input.SndaInput;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsLexiconActivity;

public final class UpdateManager {
	private static UpdateManager instance;
	/**
	 * Set only through setInputService; scheduleCheck action 1 dereferences it.
	 */
	SndaInput ime;
	Context context;
	
	private LearnContactsTask learnContactsTask;
	private LearnContactsTask autoLearnContactsTask;
	/**
	 * syncingWord and updatingHotword are true only while their method body runs; both are reset
	 * before it returns.
	 */
	boolean syncingWord = false;
	
	boolean updatingHotword = false;
	
	/**
	 * Each Handler created without a Looper argument binds to the constructing thread's Looper, so
	 * the first getInstance call must come from a thread that has one.
	 */
	Handler updateDailyHandler = new Handler();
	Handler wordDailyHandler = new Handler();
	Handler hotwordDailyHandler = new Handler();

	
	/**
	 * Set by the mark helpers and cleared when the matching automatic run starts.
	 */
	boolean updatePending = false;
	boolean wordPending = false;
	boolean hotwordPending = false;
	
	private Runnable weeklyUpdateRunnable;
	private Runnable weeklyWordRunnable;
	private Runnable dailyhotwordRunnable;
	
	/**
	 * Each cancel method stops only tasks whose status is RUNNING; a task still PENDING is neither
	 * cancelled nor cleared.
	 */
	AsyncTask dailyhotwordTask;
	private AsyncTask wordTask;
	private AsyncTask hotwordTask;
	AsyncTask hotwordDownloadTask;
	AsyncTask hotwordRetryTask;
	AsyncTask wordAutoTask;
	AsyncTask wordSyncTask;
	AsyncTask wordRetryTask;
	AsyncTask updateCheckTask;
	AsyncTask updateDownloadTask;
	AsyncTask updateTimerTask;
	AsyncTask updateRetryTask;
	
	private IntentFilter filter;
	private ReminderHandler scheduleHandler;
	private BroadcastReceiver mReceiver;

	String hotwordTime;
	String syncWordTime;

    public static UpdateManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new UpdateManager(ctx);
        }
        // The context is replaced even on an existing instance, so the last caller's context wins.
        instance.context = ctx;
        return instance;
    }

    /**
     * dismiss can throw when the dialog's window is no longer attached; the error is logged and
     * swallowed.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.error("view attached exception");
            }
        }
    }
    
    /**
     * Failures from show, such as a finished activity's window token, are swallowed without
     * logging.
     */
    public static void showSafely(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    final void updateHotwordAuto() {
        updatingHotword = true;
        // hotwordPending is cleared even when the dead-context check below skips the run.
        hotwordPending = false;
        Logger.debug("updateHotwordAuto execute");
        if (!isContextAlive(context)) {
            Logger.debug("!isContextAlive(mContext)");
            updatingHotword = false;
        } else {
            dailyhotwordTask = new UpdateTask(this, context, 3, true);
            dailyhotwordTask.execute(new Integer[] { 0 });
            updatingHotword = false;
        }
    }
    
    /**
     * A non-activity context counts as alive whenever it is non-null; an activity counts until it
     * is finishing.
     */
    public static boolean isContextAlive(Context context) {
        return context != null && (!(context instanceof Activity) || !((Activity) context).isFinishing());
    }

    final void runUpgradeTimer() {
        Logger.debug("UpgradeTimer execute");
        updatePending = false;
        // The last argument is true for timer-driven runs and false for the start*Check methods.
        updateTimerTask = new UpdateTask(this, context, 1, true);
        updateTimerTask.execute(new Integer[] { 0 });
    }

    final void syncWordAuto() {
        syncingWord = true;
        Logger.debug("syncWordAuto execute");
        if (!isContextAlive(context)) {
            Logger.debug("!isContextAlive(mContext)");
        } else {
            String requestName = SettingStore.getUsername();
            String requestId = SettingStore.getNameAccount();
            if (requestName != null && !requestName.equals("") && requestId != null && !requestId.equals("")) {
                Logger.debug("syncWordAuto");
                // Unlike the hotword run, wordPending is cleared only when a task actually starts;
                // with no account stored it stays set.
                wordPending = false;
                wordAutoTask = new UpdateTask(this, context, 2, true);
                wordAutoTask.execute(new Integer[] { 0 });
            }
        }
        syncingWord = false;
    }

	private UpdateManager(Context ctx) {
		context = ctx;
		filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		scheduleHandler = new ReminderHandler(this);
		
		try {
			mReceiver = new NetworkReceiver(this);
			// Registered on the application context, so the receiver outlives any activity passed
			// in; unregister removes it from that same context.
			context.getApplicationContext().registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			Logger.error("wifi state receiver register error");
		}
		
		weeklyUpdateRunnable = new UpgradeWeeklyRunnable(this);
		updateDailyHandler.postDelayed(weeklyUpdateRunnable, 10000);
		
		scheduleSyncWord();
		
		dailyhotwordRunnable = new HotwordDailyRunnable(this);
        hotwordDailyHandler.postDelayed(dailyhotwordRunnable, 20000);
		
        if (scheduleHandler != null) {
            scheduleHandler.removeCallbacksAndMessages(null);
            // Message 1 after 2 * 60 * 1000 = 120000 ms; any earlier messages on this handler are
            // dropped first.
            scheduleHandler.sendEmptyMessageDelayed(1, 2 * 60 * 1000L);
        }
	}
	
	private void cancelHotwordTasks() {
		if (hotwordTask != null
				&& hotwordTask.getStatus() == AsyncTask.Status.RUNNING) {
			hotwordTask.cancel(true);
			hotwordTask = null;
		}
		if (hotwordDownloadTask != null
				&& hotwordDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
			hotwordDownloadTask.cancel(true);
			hotwordDownloadTask = null;
		}
	}

	/**
	 * These helpers always return true and take the manager explicitly rather than using this.
	 */
	static boolean markUpdatePending(UpdateManager manager) {
		manager.updatePending = true;
		return true;
	}

	static boolean markWordPending(UpdateManager manager) {
		manager.wordPending = true;
		return true;
	}

	static boolean markHotwordPending(UpdateManager manager) {
		manager.hotwordPending = true;
		return true;
	}

	final void showDownloadErrorDialog() {
		showSafely(new AlertDialog.Builder(context).setTitle(context.getString(R.string.dialog_download_error))
				.setMessage(context.getString(R.string.dialog_download_error_detail))
				.setPositiveButton(context.getString(R.string.dialog_confirm), new IgnoreClickListener(this)).create());
	}


	public final SndaInput getInputService() {
		return ime;
	}

	/**
	 * Does nothing unless the context is alive, the contact lexicon setting is on and
	 * scheduleHandler exists. Action 1 replaces the whole queue with message 3 in 3 minutes while
	 * charging. When not charging, it schedules message 2 only if none of messages 1, 2 or 3 is
	 * queued. Action 2 turns a queued message 2 into message 3 in 3 minutes.
	 */
	public final void scheduleCheck(Context context, int action) {
		this.context = context;
		if (isContextAlive(this.context)) {
			if (SettingStore.isContactLexiconEnabled() && scheduleHandler != null) {
			    switch (action) {
                case 1:
                    if (ime.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) {
                        scheduleHandler.removeCallbacksAndMessages(null);
                        scheduleHandler.sendEmptyMessageDelayed(3, 3 * 60 * 1000L);
                    } else if (!scheduleHandler.hasMessages(1) && !scheduleHandler.hasMessages(2) && !scheduleHandler.hasMessages(3)) {
                        scheduleHandler.removeCallbacksAndMessages(null);
                        // Time to the next UTC midnight plus 3 minutes. At 22:00 UTC the remainder
                        // is 79,200,000 ms, so 86,400,000 - 79,200,000 + 180,000 = 7,380,000 ms,
                        // about 2 h 3 min.
                        long starttime = DateUtils.DAY_IN_MILLIS - System.currentTimeMillis() % DateUtils.DAY_IN_MILLIS + 3 * 60 * 1000L;
                        scheduleHandler.sendEmptyMessageDelayed(2, starttime);
                    }
                    break;
                case 2:
                    if (scheduleHandler.hasMessages(2)) {
                        scheduleHandler.removeCallbacksAndMessages(null);
                        scheduleHandler.sendEmptyMessageDelayed(3, 3 * 60 * 1000L);
                    }
                    break;
                default:
                    break;
                }
			}
		}
	}

	public final void setInputService(SndaInput ime) {
		this.ime = ime;
	}

	/**
	 * Cancels notifications 326 and 323 and clears the singleton so the next getInstance builds a
	 * fresh instance. If unregisterReceiver throws, the rest of the block is skipped and instance
	 * stays set.
	 */
	public final void unregister() {
		try {
			context.getApplicationContext().unregisterReceiver(mReceiver);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(326);
            notificationManager.cancel(323);
            instance = null;
		} catch (Exception e) {
			Logger.error("wifi state receiver unregister error");
		}
	}

	

	public final void startUpgradeCheck(Context context) {
		// The notification manager comes from the previous context, before this.context is
		// replaced below; notification 321 is cancelled.
		NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(321);

		updateDailyHandler.removeCallbacksAndMessages(null);
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. A manual check restarts the weekly countdown
		// from now.
		updateDailyHandler.postDelayed(weeklyUpdateRunnable, 7 * 24 * 60 * 60 * 1000L);
		this.context = context;
		if (isContextAlive(this.context)) {
			cancelUpgradeTasks();
			updateCheckTask = new UpdateTask(this, this.context, 1, false);
			updateCheckTask.execute(new Integer[] { 0 });
		}
	}

	/**
	 * Requires both a username and an account id. Any queued sync is dropped and replaced by a new
	 * runnable 15 s out.
	 */
	public final void scheduleSyncWord() {
		String requestName = SettingStore.getUsername();
		String requestId = SettingStore.getNameAccount();
		if (requestName != null && !requestName.equals("") && requestId != null && !requestId.equals("")) {
			if (weeklyWordRunnable != null) {
				wordDailyHandler.removeCallbacksAndMessages(null);
			}
			weeklyWordRunnable = new SyncWeeklyRunnable(this);
			wordDailyHandler.postDelayed(weeklyWordRunnable, 15000);
		}
	}

	public final void startSyncWordCheck(Context context) {
		this.context = context;
		if (isContextAlive(this.context)) {
			wordDailyHandler.removeCallbacksAndMessages(null);

			wordDailyHandler.postDelayed(weeklyWordRunnable, 7 * 24 * 60 * 60 * 1000L);

			cancelSyncWordTasks();
			// Runs after the timer is re-armed and running sync tasks are cancelled, so at most
			// one manual sync started here runs at a time.
			wordTask = new UpdateTask(this, this.context, 2, false);
			wordTask.execute(new Integer[] { 0 });
		}
	}

	/**
	 * Removes only the weekly runnable and clears the stored sync time; tasks already running
	 * continue.
	 */
	public final void cancelSyncWordTimer() {
		if (weeklyWordRunnable != null) {
			wordDailyHandler.removeCallbacks(weeklyWordRunnable);
		}
		SettingStore.clearSyncTime();
	}

	public final void startHotwordCheck(Context context) {
		this.context = context;
		if (isContextAlive(this.context)) {
			hotwordDailyHandler.removeCallbacksAndMessages(null);

			// 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
			hotwordDailyHandler.postDelayed(dailyhotwordRunnable, 1 * 24 * 60 * 60 * 1000L);

			cancelHotwordTasks();
			hotwordTask = new UpdateTask(this, this.context, 3, false);
			hotwordTask.execute(new Integer[] { 0 });
		}
	}

	public final void cancelLearnContacts() {
		if (learnContactsTask != null
				&& learnContactsTask.getStatus() == AsyncTask.Status.RUNNING) {
			learnContactsTask.cancel(true);
		}
	}

	public final void cancelScheduled() {
        if (scheduleHandler != null) {
            scheduleHandler.removeCallbacksAndMessages(null);
        }
        if (autoLearnContactsTask != null
                && autoLearnContactsTask.getStatus() == AsyncTask.Status.RUNNING) {
            autoLearnContactsTask.cancel(true);
        }
	}

    public final void startLearnContacts(Context ctx) {
        context = ctx;
        if (UpdateManager.isContextAlive(context)) {
            cancelLearnContacts();
            // true marks a user-started run; startAutoLearnContacts passes false.
            learnContactsTask = new LearnContactsTask(this, context, true);
            learnContactsTask.execute(new Integer[] { 0 });
        }
    }
    
    /**
     * Does nothing unless the contact lexicon setting is on; a running automatic task is cancelled
     * before a new one starts.
     */
    public final void startAutoLearnContacts(Context ctx) {
        if (SettingStore.isContactLexiconEnabled()) {
            context = ctx;
            if (UpdateManager.isContextAlive(context)) {
                if (autoLearnContactsTask != null
                        && autoLearnContactsTask.getStatus() == AsyncTask.Status.RUNNING) {
                    autoLearnContactsTask.cancel(true);
                }
                autoLearnContactsTask = new LearnContactsTask(this, context, false);
                autoLearnContactsTask.execute(new Integer[] { 0 });
            }
        }
    }

    public final void cancelUpgradeAuto() {
        if (updateDailyHandler != null) {
            updateDailyHandler.removeCallbacksAndMessages(null);
        }
        if (updateTimerTask != null
                && updateTimerTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateTimerTask.cancel(true);
            updateTimerTask = null;
        }
        if (updateRetryTask != null
                && updateRetryTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateRetryTask.cancel(true);
            updateRetryTask = null;
        }
    }
    
    /**
     * Stops both learn tasks, resets the contact dictionary through the IME service, then zeroes
     * the stored contact count and time. If resetContactDict throws RemoteException, the stored
     * count and time are left unchanged. The settings screen is refreshed only when it is the
     * current context.
     */
    public final void clearSyncedWords(Context ctx) {
        context = ctx;
        if (UpdateManager.isContextAlive(context)) {
            if (autoLearnContactsTask != null
                    && autoLearnContactsTask.getStatus() == AsyncTask.Status.RUNNING) {
                autoLearnContactsTask.cancel(true);
                autoLearnContactsTask = null;
            }
            if (learnContactsTask != null
                    && learnContactsTask.getStatus() == AsyncTask.Status.RUNNING) {
                learnContactsTask.cancel(true);
                learnContactsTask = null;
            }
            if (ime != null && ime.getImeCore() != null
                    && ime.getImeCore().service != null) {
                try {
                    ime.getImeCore().service.resetContactDict();
                    SettingStore.setLoadContactNumber(0);
                    SettingStore.setLoadContactTime(null);
                    if (context != null && context instanceof SettingsLexiconActivity) {
                        ((SettingsLexiconActivity) context).refreshSummaries();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    } 

    private void cancelSyncWordTasks() {
        if (wordTask != null
                && wordTask.getStatus() == AsyncTask.Status.RUNNING) {
            wordTask.cancel(true);
            wordTask = null;
        }
        if (wordSyncTask != null
                && wordSyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            wordSyncTask.cancel(true);
            wordSyncTask = null;
        }
    }

    public final void cancelSyncWordAuto() {
        if (wordDailyHandler != null) {
            wordDailyHandler.removeCallbacksAndMessages(null);
        }
        if (wordAutoTask != null
                && wordAutoTask.getStatus() == AsyncTask.Status.RUNNING) {
            wordAutoTask.cancel(true);
            wordAutoTask = null;
        }
        if (wordRetryTask != null
                && wordRetryTask.getStatus() == AsyncTask.Status.RUNNING) {
            wordRetryTask.cancel(true);
            wordRetryTask = null;
        }
    }
    
    public final void cancelHotwordAuto() {
        if (hotwordDailyHandler != null) {
            hotwordDailyHandler.removeCallbacksAndMessages(null);
        }
        if (dailyhotwordTask != null
                && dailyhotwordTask.getStatus() == AsyncTask.Status.RUNNING) {
            dailyhotwordTask.cancel(true);
            dailyhotwordTask = null;
        }
        if (hotwordRetryTask != null
                && hotwordRetryTask.getStatus() == AsyncTask.Status.RUNNING) {
            hotwordRetryTask.cancel(true);
            hotwordRetryTask = null;
        }
    } 
    
    /**
     * Covers only the tasks started by the start*Check methods; timer and retry tasks are stopped
     * by the cancel*Auto methods.
     */
    public final void cancelAllTasks() {
        cancelUpgradeTasks();
        cancelSyncWordTasks();
        cancelHotwordTasks();
    }
    
    public final void cancelUpgradeTasks() {
        if (updateCheckTask != null
                && updateCheckTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateCheckTask.cancel(true);
            updateCheckTask = null;
        }
        if (updateDownloadTask != null
                && updateDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            updateDownloadTask.cancel(true);
            updateDownloadTask = null;
        }
    }
    
}
