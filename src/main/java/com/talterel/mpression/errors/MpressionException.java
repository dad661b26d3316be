/*
 * Base checked exception for the application; subclasses pass their message straight through to
 * Exception.
 */
package com.talterel.mpression.errors;

/**
 * An application level exception
 *
 */
public class MpressionException extends Exception {

    private static final long serialVersionUID = 3736146724127176763L;

    public MpressionException(String reason) {
        super(reason);
    }

}
