package com.garsavio.proxy;

import com.garsavio.rpc.RpcMethodCall;
import com.garsavio.rpc.RpcMethodResponse;

import java.net.InetAddress;

/**
 * Proxy class that acts as a client of the 
 * <code>DiscoveryService</code> server.<br>
 * Use to report application status to
 * <code>DiscoveryService</code>.<br>
 * Use to request an assigned port number.
 */
public class DiscoveryServiceProxy extends ServiceProxy {

    /**
     * Connects to loopback port 31000; the constructor throws if the socket cannot be created.
     */
    public DiscoveryServiceProxy() throws Exception {
        super(
                InetAddress.getByAddress(new byte[]{127, 0, 0, 1}),
                31000);
	}

    /**
     * Reports the application status to the discovery service.
     */
    public void ReportStatus(String lang, String status){
        // The lock serialises calls over this proxy's single socket, so one caller's reply is not
        // read by another.
        synchronized (lock) {
            RpcMethodCall call = new RpcMethodCall("ReportApplicationStatus");
            call.params.add(lang);
            call.params.add(status);
            super.CallOneWay(call);
        }
    }
	
    /**
     * Requests the port assigned to the given service.
     * 
     * @return the assigned port, or <code>NO_PORT</code>
     *         if no response arrived in time
     */
    public int RequestPort(String lang){
        synchronized(lock){
            RpcMethodCall call = new RpcMethodCall("GetAssignedPort");
            call.params.add(lang);
            RpcMethodResponse response = super.CallSynch(call,responseTimeoutMillis);
            // A null response from a timeout or error maps to NO_PORT; otherwise the first
            // parameter must be an Integer or the cast throws.
            return response == null? NO_PORT : (Integer)response.params.get(0);
        }               
    }
	
	private final Object lock = new Object();
        
    private static int responseTimeoutMillis = 10 * 1000; //10sec
    public static final int NO_PORT = -1;
    
}
