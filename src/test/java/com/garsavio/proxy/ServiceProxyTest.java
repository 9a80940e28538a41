/*
 * Checks that two calls on one AppProxy both reach the service, not only the first. A local socket
 * plays the service: a thread records each line it reads and answers it with one response line,
 * until the proxy closes its side. The test makes two calls, closes the proxy, waits for the
 * thread and expects exactly two recorded lines.
 */
package com.garsavio.proxy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The proxies' one socket (job 19's rule): every call on a proxy goes over it, not only the first. */
public class ServiceProxyTest {

    @Test
    public void secondCallOnTheSameProxyArrives() throws Exception {
        List<String> heard = new ArrayList<>();
        // Port 0 lets the system pick a free port, which the proxy is then given.
        try (ServerSocket service = new ServerSocket(0)) {
            Thread answering = new Thread(() -> {
                try (Socket s = service.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    OutputStream out = s.getOutputStream();
                    String line;
                    // readLine returns null once the proxy closes the socket, which ends the loop
                    // and the thread.
                    while ((line = in.readLine()) != null) {
                        heard.add(line);
                        out.write("<methodResponse></methodResponse>\n".getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                } catch (Exception e) {
                    // the proxy closed the socket
                }
            });
            answering.start();
            AppProxy proxy = new AppProxy(service.getLocalPort());
            proxy.CloseApp();
            proxy.CloseApp();
            proxy.close();
            // Waits at most 5 s, so a stuck exchange makes the count below fail instead of hanging
            // the run.
            answering.join(5000);
        }
        assertEquals(2, heard.size());
    }
}
