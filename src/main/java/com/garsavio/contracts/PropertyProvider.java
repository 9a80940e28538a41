/*
 * Contract for any object that exposes its state as a Properties set.
 */
package com.garsavio.contracts;

import java.util.Properties;

public interface PropertyProvider {

	public abstract Properties getProperties();

}
