/*
 * Stand-in for the maker's rxbase EcoParametersParsingException: a parameter of an options map
 * that could not be read.
 */
package com.obrinex.rxbase.exceptions;

public class EcoParametersParsingException extends EcoRuntimeException {

    public EcoParametersParsingException(String parameter, String className, Throwable cause) {
        super(className + ": cannot parse parameter \"" + parameter + "\"", cause);
    }
}
