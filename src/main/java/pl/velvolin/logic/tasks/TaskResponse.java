/*
 * Carries a background call's result or its exception, with an optional error code.
 */
package pl.velvolin.logic.tasks;

public class TaskResponse<T> {
    public Exception error;
    public int       errorCode;
    public T         data;
}
