package com.garsavio.rpc;

/**
 * A request: the method name and its parameters.
 */
public class RpcMethodCall extends RpcMessage {

    public String methodName;

    public RpcMethodCall(String methodName) {
        this.methodName = methodName;
    }

    @Override
    public String toXml() {
        return "<methodCall><methodName>" + escape(methodName) + "</methodName>" + paramsXml() + "</methodCall>";
    }
}
