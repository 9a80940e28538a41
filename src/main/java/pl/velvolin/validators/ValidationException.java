/*
 * Checked exception that carries only a message describing a failed validation.
 */
package pl.velvolin.validators;

public class ValidationException extends Exception {
    public ValidationException(String message){
        super(message);
    }

}
