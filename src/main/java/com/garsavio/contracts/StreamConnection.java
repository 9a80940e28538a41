/*
 * Contract for a closable connection that provides an input and an output byte stream.
 */
package com.garsavio.contracts;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {


	OutputStream getOutputStream() throws IOException;

	InputStream getInputStream() throws IOException;
	
	void close() throws IOException;

}
