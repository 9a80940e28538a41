/*
 * Contract for managing socket connections keyed by UUID, with start and stop.
 */
package com.garsavio.contracts;

import java.net.Socket;

public interface ConnectionManager {
    void RegisterNewConnection(Socket socket, java.util.UUID guid);
    void RemoveRegisteredConnection(java.util.UUID guid);
    void Start();
    void Stop();
}
