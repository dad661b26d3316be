/*
 * Final checked exception that carries only a message and adds nothing to MpressionException.
 */
package com.talterel.mpression.errors;

public final class MpressionMessageException extends MpressionException {

    private static final long serialVersionUID = 4662788038749042020L;

    public MpressionMessageException(String reason) {
        super(reason);
    }
}
