/*
 * Chooses the current candidate with the row's mode packed above the choose type: (mode << 8) |
 * CHOOSE_TYPE_CHT, so mode 2 gives 512 OR'd with the type.
 */
package com.quararex.input.drag;

import android.view.View;

import com.quararex.input.IMEService;
import com.quararex.input.SndaInput;

public final class ModeSwitchClickListener implements View.OnClickListener {
	private SndaInput input;
	private int mode;
	
	public ModeSwitchClickListener(SndaInput input, int mode) {
		this.input = input;
		this.mode = mode;
	}

	public final void onClick(View v) {
		input.getImeCore().chooseCandidateWithSpace(input.getCandidatesContainer().getCurrentCandidateIndex(), (mode << 8) | IMEService.CHOOSE_TYPE_CHT);
	}
}
