/*
 * Pairs an integer code with a key; both fields start unset.
 */
package com.quararex.input.keyboard;

final class KeyEntry {
	int code;
	Key key;
}
