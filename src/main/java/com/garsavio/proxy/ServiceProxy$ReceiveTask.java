package com.garsavio.proxy;

import com.garsavio.communication.MessageReader;
import com.garsavio.contracts.Connection2;
import com.garsavio.rpc.RpcMessage;
import com.garsavio.rpc.RpcMethodResponse;
import com.garsavio.util.Log2;

import java.io.IOException;

class ServiceProxy$ReceiveTask implements Runnable {

	public ServiceProxy$ReceiveTask(ServiceProxy proxy,
			Connection2 connection) {
		this.proxy = proxy;
		reader = null;
		socket = connection;
	}

	/**
	 * reader is null until run has started, so Close before then does nothing.
	 */
	public void Close() {
		if (reader != null) {
			reader.Close();
		}
	}

	final ServiceProxy proxy;
	Connection2 socket;
	MessageReader reader;
	volatile RpcMessage result;

	public RpcMethodResponse GetResponce() {
		if (isDone())
			return (RpcMethodResponse) result;
		else
			return null;
	}

	/**
	 * A read error or a message that is not an RpcMethodResponse leaves the task never done, so
	 * the caller waits out its timeout.
	 */
	public boolean isDone() {
		return result != null && result instanceof RpcMethodResponse;
	}

	@Override
	public void run() {
		try {
			reader = new MessageReader(socket.getInputStream());
			result = reader.ReadIncomingMessage();
		} catch (IOException error) {
			Log2.logErrorWithException("ServiceProxy:RecieveTask error.", error);
		}
	}
}
