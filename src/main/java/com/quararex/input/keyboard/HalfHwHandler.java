/*
 * Handles messages for the half-screen handwriting panel. Message 0 turns the panel's flat point
 * list into strokes, starts a recognition thread and clears the drawing. Message 1 selects the
 * candidate index that the thread found. Unlike the full panel's handler, this one neither resizes
 * a popup nor treats a small stroke as a tap.
 */
package com.quararex.input.keyboard;

import android.os.Handler;
import android.os.Message;

import com.quararex.input.hwr.HwrPoint;

import java.util.ArrayList;

final class HalfHwHandler extends Handler {
	final HalfHwPanelView panel;
	
	HalfHwHandler(HalfHwPanelView panelView) {
		this.panel = panelView;
	}
	
	@SuppressWarnings("unchecked")
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			ArrayList<ArrayList<HwrPoint>> drawpoints = new ArrayList<ArrayList<HwrPoint>>();
			ArrayList<HwrPoint> line = new ArrayList<HwrPoint>();
			// A (-1,-1) pair splits strokes, and trailing points without a marker are not kept.
			// Coordinates are truncated to short.
			for (int i = 0; i < panel.points.size() / 2; i++) {
				if (panel.points.get(i * 2) == -1 && panel.points.get(i * 2 + 1) == -1) {
					drawpoints.add(line);
					line = new ArrayList<HwrPoint>();
				} else {
					line.add(new HwrPoint ((short)(float)panel.points.get(i * 2), (short)(float)panel.points.get(i * 2 + 1)));
				}
			}
			panel.recognizeThread = new HalfHwRecognizeThread(panel, drawpoints);
			panel.recognizeThread.start();
			panel.dirtyRect.setEmpty();
			panel.strokePath.rewind();
			panel.points.clear();
			panel.requestLayout();
			panel.invalidate();
			break;
		}
		case 1: {
			// arg1 holds the index returned by the recognition thread.
			panel.inputService.getImeCore().selectCandidate(msg.arg1);
			break;
		}
		default:
			break;
		}
	}
}
