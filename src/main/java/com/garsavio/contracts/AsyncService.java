/*
 * Contract for a service that is started and stopped asynchronously and reports whether it runs.
 */
package com.garsavio.contracts;

public interface AsyncService {
    void StartAsync();
    void StopAsync(); 
    boolean isRunning(); 
}
