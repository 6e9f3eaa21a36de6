/*
 * Handles the full-screen handwriting panel's messages. Message 0 ends a writing pass: it resizes
 * the popup to the space above the keyboard when needed and splits the panel's flat coordinate
 * list into strokes. It then either treats one tiny stroke as a tap that hides the input view, or
 * starts a recognition thread; in both cases the drawing state is cleared. Message 1 carries the
 * recognized string back from that thread and gives each character to the engine as a result, with
 * the first one chosen.
 */
package com.quararex.input.keyboard;

import android.os.Handler;
import android.os.Message;

import com.quararex.input.ScreenLayout;
import com.quararex.input.hwr.HwrPoint;

import java.util.ArrayList;

final class FullHwHandler extends Handler {
	final FullHwPanelView panel;
	
	FullHwHandler(FullHwPanelView panelView) {
		this.panel = panelView;
	}
	
	@SuppressWarnings({ "unchecked", "boxing" })
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			int value = 0;
			// Panel height is screen height minus keyboard height with margin; the popup is moved
			// and resized only when that differs from the stored height.
			if (panel.panelHeight != ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin()) {
				panel.panelHeight = ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin();
				panel.popupWindow.update(0, ScreenLayout.getInstance().getSkbHeightWithMargin(),
						ScreenLayout.getInstance().getScreenWidth(), panel.panelHeight);
			}
			ArrayList<ArrayList<HwrPoint>> drawpoints = new ArrayList<ArrayList<HwrPoint>>();
			ArrayList<HwrPoint> line = new ArrayList<HwrPoint>();
			// points holds x,y pairs, and a (-1,-1) pair ends a stroke. Example:
			// [10,20,11,22,-1,-1] yields one stroke of two points. Points after the last marker
			// are not added to drawpoints.
			for (int i = 0; i < panel.points.size() / 2; i++) {
				if (panel.points.get(i * 2) == -1 && panel.points.get(i * 2 + 1) == -1) {
					drawpoints.add(line);
					line = new ArrayList<HwrPoint>();
				} else {
					// Float coordinates are truncated to short.
					line.add(new HwrPoint ((short)(float)panel.points.get(i * 2), (short)(float)panel.points.get(i * 2 + 1)));
				}
			}
			// if only one dot, then canceled
			if (drawpoints.size() == 1 && drawpoints.get(0).size() < 4) {
				if (drawpoints.get(0).size() > 1) {
					for (int i = 0; i < drawpoints.get(0).size()-1; i++) {
						// value sums the Manhattan distances between consecutive points; for
						// example, a step from (0,0) to (3,4) adds 7.
						value += Math.abs(drawpoints.get(0).get(i + 1).x - drawpoints.get(0).get(i).x);
						value += Math.abs(drawpoints.get(0).get(i + 1).y - drawpoints.get(0).get(i).y);
					}
				}
				// Below a tenth of the current long width the stroke counts as a tap, so the
				// drawing is cleared and the input view is hidden instead of recognizing.
				if (value < ScreenLayout.getInstance().getCurrentLongWidth()/10) {
					panel.dirtyRect.setEmpty();
					panel.strokePath.rewind();
					panel.points.clear();
					panel.requestLayout();
					panel.invalidate();					
					panel.inputService.requestHideSelf(0);
					return;
				}
			}
			// The thread keeps its own stroke lists, built above, so points can be cleared right
			// after it starts.
			panel.recognizeThread = new FullHwRecognizeThread(panel, drawpoints);
			panel.recognizeThread.start();
			panel.dirtyRect.setEmpty();
			panel.strokePath.rewind();
			panel.points.clear();
			panel.requestLayout();
			panel.invalidate();
			break;
		}
		case 1: {
			String strTxt = (String) msg.obj;
			// Example: "ab" becomes ["a","b"], with "a" passed as the chosen result.
			ArrayList<String> tmpList = new ArrayList<String>(strTxt.length());
			for (int i = 0 ; i < strTxt.length() ; ++i) {
				tmpList.add(String.valueOf(strTxt.charAt(i)));
			}
			
			panel.inputService.getImeCore().applyResults(tmpList, tmpList.get(0));
			break;
		}
		default:
			break;
		}
	}
}
