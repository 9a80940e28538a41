package com.garsavio.contracts;

/**
 * Executable interface for commands. Instances of this class are
 * connected to a name.
 *
 */
public interface Command {
	/** Executes a command
	 * @param list_arguments The arguments of the command.
	 * @return A value as the result of the execution.
	 */
	Object execute(java.util.ArrayList list_arguments);
	/**
	 * Retrieves the name assigned to the command.
	 * @return The name of the command
	 */
	String GetName();
	/**
	 * One way commands do not yield any results
	 * for their execution
	 * @return true if the command is one-way
	 */
	boolean IsOneWay();
}
