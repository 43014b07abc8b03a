/*
 * Stand-in for the maker's rxbase EcoRuntimeException.
 */
package com.obrinex.rxbase.exceptions;

public class EcoRuntimeException extends RuntimeException {

    public EcoRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
