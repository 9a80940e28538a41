package com.garsavio.proxy;

import com.garsavio.contracts.Connection2;
import com.garsavio.rpc.RpcMethodCall;
import com.garsavio.util.Log2;

import java.io.PrintWriter;

class ServiceProxy$SendCallTask implements Runnable {

	public ServiceProxy$SendCallTask(ServiceProxy proxy,
			Connection2 connection, RpcMethodCall call) {
		this.proxy = proxy;
		done = false;
		writer = null;
		socket = connection;
		request = call;
	}

	final ServiceProxy proxy;
	Connection2 socket;
	RpcMethodCall request;
	volatile boolean done;

	PrintWriter writer;

	public void Close() {
		if (writer != null) {
			writer.close();
		}
	}

	public boolean isDone() {
		return done;
	}

	@Override
	public void run() {

		try {
			// Autoflush is off, so the explicit flush below is what pushes the XML line out.
			writer = new PrintWriter(socket.getOutputStream(), false);
			writer.println(request.toXml());
			writer.flush();

		} catch (Exception e) {
			Log2.logException(e);
		} finally {
			// Set even on failure, so isDone means finished, not sent successfully.
			done = true;
		}
	}
}
