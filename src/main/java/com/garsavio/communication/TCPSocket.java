/*
 * Adapts a connected Socket to StreamConnection by passing each call straight to it; close closes
 * the socket and with it both of its streams.
 */
package com.garsavio.communication;

import com.garsavio.contracts.StreamConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * StreamConnection over a connected TCP socket.
 */
public class TCPSocket implements StreamConnection {
    final Socket socket;

    public TCPSocket(Socket socket) {
        this.socket = socket;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
