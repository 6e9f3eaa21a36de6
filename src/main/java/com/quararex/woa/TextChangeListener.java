/*
 * A single no-argument callback; each implementer decides what a text change triggers.
 */
package com.quararex.woa;

public interface TextChangeListener {
	void onTextChanged();
}
