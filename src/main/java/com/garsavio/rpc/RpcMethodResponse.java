package com.garsavio.rpc;

/**
 * The reply to a call; params holds the result, if there is one.
 */
public class RpcMethodResponse extends RpcMessage {

    @Override
    public String toXml() {
        return "<methodResponse>" + paramsXml() + "</methodResponse>";
    }
}
