package com.garsavio.contracts;

/** Classes implementing this are used to receive notification about a dispatcher closing */
public interface DispatcherCloseListener {
	/**
	 * Invoked after a dispatcher closes; carries no arguments, so listeners must know their
	 * source.
	 */
	public void OnDispatcherClose();
}
