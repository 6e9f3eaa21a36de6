/*
 * Feeds the half panel's strokes to the engine service one by one, then asks for recognition.
 * Recognition here returns a candidate index rather than text, and the index is posted in arg1 of
 * message 1 to the panel's handler. Nothing is posted when the input view is hidden, the thread
 * was interrupted, or the remote call fails.
 */
package com.quararex.input.keyboard;

import android.os.Message;
import android.os.RemoteException;

import com.quararex.input.hwr.GravitySensor;
import com.quararex.input.hwr.HwrPoint;
import com.quararex.input.setting.SettingStore;

import java.util.ArrayList;

public final class HalfHwRecognizeThread extends Thread {
	final HalfHwPanelView panel;
	
	public HalfHwRecognizeThread(HalfHwPanelView view, ArrayList<ArrayList<HwrPoint>> drawpoints) {
		super();
		this.panel = view;
		this.drawpoints = drawpoints;
	}
	
	public final void run() {
		try {
			// Empty strokes are skipped. Recognition gets mode 1 only when direction adaptation is
			// on and a gravity sensor exists, otherwise 0.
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
			int index = panel.inputService.getImeCore().service.hwrRec(SettingStore.isHandwritingAdaptDirection() && GravitySensor.sensorAvailable ? 1 : 0, panel.lastResult);
			
			// This is checked after the blocking call, since the view may have closed while
			// recognizing.
			if (!panel.inputService.isInputViewShown() || isInterrupted())
				return;
			
			Message strMsg = new Message();
			strMsg.what = 1;
			strMsg.arg1 = index;
			
			panel.clearHandler.sendMessage(strMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList<ArrayList<HwrPoint>> drawpoints;
}
