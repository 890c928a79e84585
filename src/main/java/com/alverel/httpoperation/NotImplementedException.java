/*
 * Unchecked exception, so throwing it needs no throws clause at any caller.
 */
package com.alverel.httpoperation;

public class NotImplementedException extends RuntimeException {

    public NotImplementedException() {
    }

    public NotImplementedException(String message) {
        super(message);
    }
}
