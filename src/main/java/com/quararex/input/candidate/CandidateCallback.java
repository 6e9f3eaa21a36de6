/*
 * Callbacks a candidate view uses to report selection, commits, touches and page switches, and to
 * ask whether a position is flagged.
 */
package com.quararex.input.candidate;

import android.view.MotionEvent;

//候选词回调接口
public interface CandidateCallback
{
  public abstract void onItemSelected(int position);
  public abstract void onCommit(int position1, int position2);
  public abstract void onTouch(MotionEvent motionevent);
  public abstract boolean onPageSwitch(int direction, boolean showSelection);
  public abstract boolean isFlagged(int position);
}
