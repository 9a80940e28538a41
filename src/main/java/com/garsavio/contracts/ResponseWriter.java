package com.garsavio.contracts;

import com.garsavio.communication.EventWriter;

import java.io.IOException;

/** A <b>ResponseWriter</b> produces a response message as a String.
 */
public interface ResponseWriter {
	/** Generates the necessary response message
	 * @return A formatted string
	 */
	public String write(EventWriter writer) throws IOException;
}
