/*
 * Unchecked exception that carries only a message, passed straight to RuntimeException.
 */
package org.renbenex.medtracker.exception;

public class MTRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -7715908122681660222L;

    public MTRuntimeException(String message) {
        super(message);
    }
}
