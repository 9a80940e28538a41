/*
 * RPC client over a single socket that is opened when the proxy is constructed and shared by every
 * call. Each call wraps that socket in a TCPSocket. A SendCallTask writes the call as one XML line
 * on a daemon thread, and for CallSynch a ReceiveTask reads one message on another daemon thread.
 * The calling thread polls the tasks' volatile state until they finish or a deadline passes.
 * Because the socket is shared, the tasks' Close methods flush or skip rather than close streams,
 * and only close() releases the socket.
 */
package com.garsavio.proxy;

import com.garsavio.communication.AsyncSocketFactory;
import com.garsavio.communication.MessageReader;
import com.garsavio.communication.TCPSocket;
import com.garsavio.contracts.StreamConnection;
import com.garsavio.rpc.RpcMessage;
import com.garsavio.rpc.RpcMethodCall;
import com.garsavio.rpc.RpcMethodResponse;
import com.garsavio.util.Log2;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class ServiceProxy {

	protected ServiceProxy(InetAddress host, int port) throws Exception {
		// The 1000 ms value is passed to the socket factory along with host and port.
		socket = new AsyncSocketFactory().CreateSocket(host, port, 1 * 1000);
	}

	protected void CallOneWay(RpcMethodCall callObj) {

		long startTime = System.currentTimeMillis();

		SendCallTask sendCallTask = null;
		try {
			sendCallTask = new SendCallTask(this, new TCPSocket(socket), callObj);
			
			Thread sendCallThread = new Thread(sendCallTask);
			sendCallThread.setDaemon(true);
			sendCallThread.start();

			long lastTime = System.currentTimeMillis();
			// The one-way send gets a fixed 1000 ms budget, checked every 10 ms from when the call
			// began.
			while (sendCallTask.isDone() == false && (lastTime - startTime) < 1 * 1000) {
				TryWait(10);
				lastTime = System.currentTimeMillis();
			}
			// A timeout becomes an exception so the single catch logs it; the caller gets no
			// signal either way.
			if (sendCallTask.isDone() == false) {
				throw new Exception("Call hit timeout.");
			}
		} catch (Exception error) {
			Log2.logErrorWithException("Proxy:CallOneWay(" + callObj.methodName + ") failed", error);
		} finally {
			sendCallTask.Close();

			long totalTime = System.currentTimeMillis() - startTime;

			Log2.logIfLevelEnabled("Proxy:CallOneWay(" + callObj.methodName + ") [" + totalTime + "ms]", Log2.LEVEL_TRACE);
		}
	}
	
	protected RpcMethodResponse CallSynch(RpcMethodCall callObj, int timeout) {

		long startTime = System.currentTimeMillis();

		SendCallTask sendCallTask = null;
		ReceiveTask receiveTask = null;
		RpcMethodResponse response = null;
		try {
			// The receiver and the sender use the same wrapper around the shared socket.
			TCPSocket connection = new TCPSocket(socket);
			receiveTask = new ReceiveTask(this, connection);
			
			Thread receiveThread = new Thread(receiveTask);
			receiveThread.setDaemon(true);
			// The reader thread starts first, and the 1 ms wait gives it a moment to begin before
			// the request is written.
			receiveThread.start();
			TryWait(1);
			sendCallTask = new SendCallTask(this, connection, callObj);
			
			Thread sendCallThread = new Thread(sendCallTask);
			sendCallThread.setDaemon(true);
			sendCallThread.start();
			
			long lastTime = System.currentTimeMillis();
			// The deadline counts from startTime, so thread startup time is part of it. Example: a
			// timeout of 1000 allows about 40 waits of 25 ms.
			while (receiveTask.isDone() == false && (lastTime - startTime) < timeout) {
				TryWait(25);
				lastTime = System.currentTimeMillis();
			}
			// Only an RpcMethodResponse counts as done, so any other message type read here ends
			// as no response.
			if (receiveTask.isDone()) {
				response = receiveTask.GetResponce();
			} else {
				Log2.logError("Proxy:Call(" + callObj.methodName + "): No responce from service");
				// Interrupting asks the reader thread to stop; its Close in the finally block then
				// acts because the task is still not done.
				receiveThread.interrupt();
			}
		} catch (Exception error) {
			Log2.logErrorWithException("Proxy:Call(" + callObj.methodName + ") Unexpected error.", error);
		} finally {
			sendCallTask.Close();
			receiveTask.Close();

			long totalTime = System.currentTimeMillis() - startTime;

			Log2.logIfLevelEnabled("Proxy:Call(" + callObj.methodName + ") [" + totalTime + "ms]", Log2.LEVEL_TRACE);

			// returning here also swallows errors thrown above
			return response;
		}

	}

	private void TryWait(int milis) {
		try {
			Thread.sleep(milis);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * After this the socket field is null, and later calls that wrap the socket have nothing to
	 * use.
	 */
	public void close() {
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			Log2.logException(e);
			// The field is cleared even when closing fails, so a second close does nothing.
			socket = null;
		}
	}

	/**
	 * Package-private and shared by every call made through this proxy.
	 */
	Socket socket = null;

	static class ReceiveTask implements Runnable {

		public ReceiveTask(ServiceProxy proxy,
				StreamConnection connection) {
			this.proxy = proxy;
			reader = null;
			socket = connection;
		}

		/**
		 * reader is null until run has started, so Close before then does nothing. Closing the
		 * reader closes the proxy's shared socket, so only a reader still waiting is closed.
		 */
		public void Close() {
			if (reader != null && !isDone()) {
				reader.Close();
			}
		}

		final ServiceProxy proxy;
		StreamConnection socket;
		MessageReader reader;
		/**
		 * Volatile because the reader thread writes it while CallSynch polls it from the calling
		 * thread.
		 */
		volatile RpcMessage result;

		public RpcMethodResponse GetResponce() {
			if (isDone())
				return (RpcMethodResponse) result;
			else
				return null;
		}

		public boolean isDone() {
			return result != null && result instanceof RpcMethodResponse;
		}

		@Override
		public void run() {
			try {
				reader = new MessageReader(socket.getInputStream());
				// Reads exactly one message. On an IOException the failure is logged and result
				// stays null, so the caller waits out its timeout.
				result = reader.ReadIncomingMessage();
			} catch (IOException error) {
				Log2.logErrorWithException("ServiceProxy:RecieveTask error.", error);
			}
		}
	}

	static class SendCallTask implements Runnable {

		public SendCallTask(ServiceProxy proxy,
				StreamConnection connection, RpcMethodCall call) {
			this.proxy = proxy;
			done = false;
			writer = null;
			socket = connection;
			request = call;
		}

		final ServiceProxy proxy;
		StreamConnection socket;
		RpcMethodCall request;
		/**
		 * Volatile because run sets it on the sender thread while CallOneWay polls it.
		 */
		volatile boolean done;

		PrintWriter writer;

		/**
		 * Flushes rather than closes: closing the writer would close the proxy's shared socket.
		 */
		public void Close() {
			if (writer != null) {
				writer.flush();
			}
		}

		public boolean isDone() {
			return done;
		}

		@Override
		public void run() {

			try {
				// Auto-flush is off, so the explicit flush below is what pushes the line onto the
				// socket.
				writer = new PrintWriter(socket.getOutputStream(), false);
				writer.println(request.toXml());
				writer.flush();

			} catch (Exception e) {
				Log2.logException(e);
			} finally {
				// Set in finally, so a send that threw also reports done: done means the attempt
				// finished, not that it succeeded.
				done = true;
			}
		}
	}
}
