package com.garsavio.proxy;

import com.garsavio.rpc.RpcMethodCall;

import java.net.InetAddress;

/**
 * Server communication client for closing application
 * by sending a termination request.
 */
public class AppProxy extends ServiceProxy {
    
    public AppProxy(int port) throws Exception {
    	super(InetAddress.getLocalHost(), port);
    }
    
    /**
     * Waits at most 1000 ms and discards any reply; failures are only logged.
     */
    public void CloseApp(){
    	super.CallSynch( new RpcMethodCall("CloseApp"), 1000);
    }
}
