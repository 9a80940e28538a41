/*
 * A Runnable that invokes one reflected method on a target and keeps the result, letting another
 * thread wait for it by polling a volatile flag.
 */
package com.garsavio.android.logging;

import com.garsavio.util.Log2;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

class MainThreadCall implements Runnable {

	// return value from the call
	Object result = null;

	Method method;

	Object target;

	Object[] args;
	volatile boolean finished = false;

	public MainThreadCall(Method m, Object target, Object[] args) {
		this.method = m;
		this.target = target;
		this.args = args;
	}

	public void waitForCompletion() {
		// Polls every 100 ms; an interrupt is logged and waiting continues.
		while (!finished) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				Logger.getLogger(ReflectUtil.class.getName()).log(
						Level.SEVERE, null, ex);
			}
		}
	}

	public Object getResult() {
		return result;
	}

	@Override
	public void run() {
		try {
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}

			if (args == null || method.getParameterTypes().length == 0) {
				result = method.invoke(target);

			} else {
				result = method.invoke(target, args);

			}
		} catch (Exception e) {
			// Failures are logged and leave result null; finished is set in finally, so waiters
			// always wake.
			Log2.logException(e);
		} finally {
			finished = true;
		}
	}
}
