package com.garsavio.communication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens client sockets whose connect gives up after a timeout.
 */
public class AsyncSocketFactory {

    public Socket CreateSocket(InetAddress host, int port, int timeoutMillis) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeoutMillis);
        return socket;
    }
}
