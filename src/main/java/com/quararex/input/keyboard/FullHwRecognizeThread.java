/*
 * Runs handwriting recognition off the UI thread. It feeds strokes to the engine service, asks for
 * a result string, and posts that string as message 1 to the panel's handler. The result is
 * dropped if the input view is no longer shown or the thread was interrupted.
 */
package com.quararex.input.keyboard;

import android.os.Message;
import android.os.RemoteException;

import com.quararex.input.hwr.GravitySensor;
import com.quararex.input.hwr.HwrPoint;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

import java.util.ArrayList;

public final class FullHwRecognizeThread extends Thread {
	final FullHwPanelView panel;
	
	public FullHwRecognizeThread(FullHwPanelView view, ArrayList<ArrayList<HwrPoint>> drawpoints) {
		super();
		this.panel = view;
		this.drawpoints = drawpoints;
	}
	
	public final void run() {
		try {
			// Each non-empty stroke goes to the service in its own setHwrPoints call before
			// recognizing. Recognition then gets mode 1 only when direction adaptation is on and a
			// gravity sensor is available, otherwise 0, along with the panel's last result.
			if (drawpoints.size() > 0) {
				for (int i = 0; i < drawpoints.size(); i++) {
					if (drawpoints.get(i).size() > 0) {
						HwrPoint[] hwrp = new HwrPoint[drawpoints.get(i).size()];
						drawpoints.get(i).toArray(hwrp);
						panel.inputService.getImeCore().service.setHwrPoints(hwrp, hwrp.length);
					}
				}
			}
			// Recognize it
			String strTxt = panel.inputService.getImeCore().service.hwrRecognize(SettingStore.isHandwritingAdaptDirection() && GravitySensor.sensorAvailable ? 1 : 0, panel.lastResult);
			Logger.debug("strTxt -- " + strTxt);
				
			// This is checked after the blocking recognition call, since the view may have closed
			// in the meantime.
			if (!panel.inputService.isInputViewShown() || isInterrupted())
				return;
			
			// what = 1 matches the handler's result case, which splits the string into characters.
			Message strMsg = new Message();
			strMsg.what = 1;
			strMsg.obj = strTxt;
			
			panel.clearHandler.sendMessage(strMsg);
		} catch (RemoteException e) {
			// On a remote failure the trace is printed and nothing is posted.
			e.printStackTrace();
		}
	}
	
	private ArrayList<ArrayList<HwrPoint>> drawpoints;
}
