/*
 * Runs a line-based RPC server. StartAsync binds the port and starts a daemon accept loop (Start).
 * Each accepted socket is registered under a random UUID and served on its own daemon thread.
 * serve reads messages with MessageReader, looks up the Command by method name in the table from
 * AutomationMethods.create, and writes an RpcMethodResponse line back. The running flag and the
 * connections map are shared by the accept thread, the connection threads and the callers of Stop.
 */
package com.garsavio.communication;

import com.garsavio.communication.methods.AutomationMethods;
import com.garsavio.contracts.AsyncService;
import com.garsavio.contracts.Command;
import com.garsavio.contracts.ConnectionManager;
import com.garsavio.rpc.RpcMessage;
import com.garsavio.rpc.RpcMethodCall;
import com.garsavio.rpc.RpcMethodResponse;
import com.garsavio.util.Log2;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TCP server of the automation: listens on the given port on all interfaces and serves each
 * driver connection on its own thread. Every line a driver sends is an RpcMethodCall; it is run by
 * the Command of that name and answered with an RpcMethodResponse, unless the command is one-way.
 */
public class CommunicationChannel implements AsyncService, ConnectionManager {
    final int port;
    /**
     * Built once per channel; keys are method names and values are Command instances.
     */
    final Map commands = AutomationMethods.create();
    /**
     * Maps each connection's UUID to its socket; concurrent because connection threads remove
     * their own entries while Stop may be iterating.
     */
    final Map connections = new ConcurrentHashMap();
    ServerSocket server;
    /**
     * Volatile because the accept thread reads it while another thread's Stop clears it.
     */
    volatile boolean running = false;

    public CommunicationChannel(int port) {
        this.port = port;
    }

    /** Binds the port at once, then accepts drivers on a daemon thread. */
    @Override
    public void StartAsync() {
        try {
            // The bind happens on the caller's thread, so a port in use is logged here, no thread
            // is started and running stays false.
            server = new ServerSocket(port);
            // Set before the thread starts, otherwise the while condition in Start could see false
            // and the loop would exit at once.
            running = true;
            Thread acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Start();
                }
            }, "CommunicationChannel:" + port);
            acceptThread.setDaemon(true);
            acceptThread.start();
        } catch (IOException e) {
            Log2.logErrorWithException("Failed to open the communication channel on port " + port, e);
        }
    }

    @Override
    public void StopAsync() {
        Stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** The accept loop; it ends when the server socket is closed. */
    @Override
    public void Start() {
        while (running) {
            try {
                // accept blocks; when Stop closes the server socket it throws, and the loop then
                // sees running false and ends.
                RegisterNewConnection(server.accept(), UUID.randomUUID());
            } catch (IOException e) {
                // After Stop the exception is the expected result of closing the socket and is not
                // logged; while running it is logged and accepting goes on.
                if (running) {
                    Log2.logException(e);
                }
            }
        }
    }

    @Override
    public void Stop() {
        // Cleared before closing so the accept loop treats the resulting exception as a shutdown.
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException e) {
            Log2.logException(e);
        }
        // Iterates a snapshot of the keys, since each removal changes the map and connection
        // threads may remove entries at the same time.
        for (Object id : connections.keySet().toArray()) {
            RemoveRegisteredConnection((UUID) id);
        }
    }

    @Override
    public void RegisterNewConnection(final Socket socket, final UUID guid) {
        // Registered before the thread starts, so Stop can close the socket even if serving has
        // not begun.
        connections.put(guid, socket);
        Thread connectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serve(socket);
                } catch (IOException e) {
                    Log2.logIfLevelEnabled("Connection closed: " + e.getMessage(), Log2.LEVEL_DEBUG);
                } finally {
                    // If Stop already removed the entry, remove gives null and the socket is not
                    // closed twice.
                    RemoveRegisteredConnection(guid);
                }
            }
        });
        connectionThread.setDaemon(true);
        connectionThread.start();
    }

    @Override
    public void RemoveRegisteredConnection(UUID guid) {
        // remove hands the socket to only one caller, so concurrent removals close it once.
        Socket socket = (Socket) connections.remove(guid);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log2.logException(e);
        }
    }

    void serve(Socket socket) throws IOException {
        MessageReader reader = new MessageReader(new BufferedInputStream(socket.getInputStream()));
        // No autoflush; each response is flushed explicitly after its line.
        PrintWriter writer = new PrintWriter(socket.getOutputStream(), false);
        RpcMessage message;
        // null means the driver closed its side; serve returns and the connection thread's finally
        // removes the entry.
        while ((message = reader.ReadIncomingMessage()) != null) {
            // Responses sent by the driver are ignored.
            if (!(message instanceof RpcMethodCall)) {
                continue;
            }
            RpcMethodCall call = (RpcMethodCall) message;
            Command command = (Command) commands.get(call.methodName);
            RpcMethodResponse response = new RpcMethodResponse();
            // An unknown method is logged but still answered with an empty response.
            if (command == null) {
                Log2.logError("Unknown method " + call.methodName);
            } else {
                Object result = command.execute(call.params);
                // A null result leaves params empty; Method.execute returns null on failure, so a
                // failed call also gets an empty response.
                if (result != null) {
                    response.params.add(result);
                }
                // Checked after execute, so a one-way command still runs but nothing is written
                // back.
                if (command.IsOneWay()) {
                    continue;
                }
            }
            writer.println(response.toXml());
            writer.flush();
        }
    }
}
