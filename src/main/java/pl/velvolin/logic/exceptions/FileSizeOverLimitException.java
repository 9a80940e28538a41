/*
 * Checked exception that carries no message or fields of its own.
 */
package pl.velvolin.logic.exceptions;

public class FileSizeOverLimitException extends Exception {
}
