/*
 * Invokes public methods by name on the thread of a given view, and reads or writes declared
 * fields. invokeMethod first asks for an exact public signature built from the runtime classes of
 * the arguments. If none exists, it scans public methods for one whose parameters accept those
 * classes. Either way the call is posted to the view as a MainThreadCall, and the caller waits for
 * its result.
 */
package com.garsavio.android.logging;

import android.view.View;

import com.garsavio.util.Log2;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtil {

	public static Object invokeMethod(Object obj, View view, String methodName,
			Object... args) {
		Object returnObj = null;
		try {
			Method meth;
			// A null first argument also selects the no-argument lookup.
			if (args == null || args.length == 0 || args[0] == null) {

				meth = obj.getClass().getMethod(methodName);

			} else {
				Class<?> params[] = typesOf(args);

				meth = obj.getClass().getMethod(methodName, params);

			}

			MainThreadCall threadCall = new MainThreadCall(meth, obj, args);
			view.post(threadCall);
			// Blocks until the posted call has run; a failed call returns null.
			threadCall.waitForCompletion();

			returnObj = threadCall.getResult();

		} catch (NoSuchMethodException nsme) {
			// Example: an Integer argument fails getMethod for a setX(int), but the fallback
			// matches it through the boxed int class.
			returnObj = invokeMatchingMethod(obj, view, methodName, args);

		} catch (Exception e) {
			Log2.logException(e);
		}
		return returnObj;
	}

	public static Object getField(Object obj, String fieldName) {
		try {
			// getDeclaredField sees only fields declared on the object's own class, not inherited
			// ones.
			Field field = obj.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			Log2.logException(e);
			return null;
		}

	}

	public static Object setField(Object obj, String fieldName,
			Object fieldValue) {
		try {
			Field field = obj.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(obj, fieldValue);
			return true;
		} catch (Exception e) {
			Log2.logException(e);
			return false;
		}

	}

	private static Method findMethod(Object obj, String methodName,
			Class<?>[] paramTypes) {
		// With several matching overloads, the first in getMethods order wins, and Java does not
		// specify that order.
		for (Method m : obj.getClass().getMethods()) {
			if (!m.getName().equals(methodName)) {
				continue;
			}

			if (paramsAssignable(m.getParameterTypes(), paramTypes)) {
				return m;
			}
		}
		return null;
	}

	// Returns true if params is the same length as paramTypes, and each
	// parameter in params is assignable from the class in paramTypes at the
	// same index
	private static boolean paramsAssignable(Class<?>[] params,
			Class<?>[] paramTypes) {
		if (params.length != paramTypes.length)
			return false;

		for (int i = 0; i < params.length; i++) {
			// check if argument i is of the same type, or inherits from params
			// i; a primitive parameter takes its boxed class (that of its default value)
			Class<?> param = params[i].isPrimitive() ? Array.get(Array.newInstance(params[i], 1), 0).getClass() : params[i];
			if (!param.isAssignableFrom(paramTypes[i]))
				return false;
		}
		return true;
	}

	private static Object invokeMatchingMethod(Object obj, View view,
			String methodName, Object[] args) {
		Object result = null;
		try {
			Method m = findMethod(obj, methodName, typesOf(args));
			if (m != null) {
				MainThreadCall threadCall = new MainThreadCall(m, obj, args);
				view.post(threadCall);
				threadCall.waitForCompletion();
				result = threadCall.getResult();
			}

		} catch (Exception e) {
			Log2.logException(e);
		}
		return result;
	}

	private static Class<?>[] typesOf(Object[] args) {
		Class<?> params[] = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++)
			params[i] = args[i].getClass();
		return params;
	}
}
