/*
 * Abstract base that pairs a byte array with an int length for subclasses.
 */
package com.quararex.input.lexicon;

abstract class DataHolder
{

	public int length;
	public byte data[];

	DataHolder()
	{
	}
}
