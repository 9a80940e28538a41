/*
 * Mutable pair of an element hash and its last seen text.
 */
package com.garsavio.android.instrumentation;

public class TextEntry {

	public int elementHash;
	public String text;

	public TextEntry(int elementHash, String text) {
		this.elementHash = elementHash;
		this.text = text;

	}

}
