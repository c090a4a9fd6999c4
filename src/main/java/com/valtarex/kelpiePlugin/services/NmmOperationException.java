package com.valtarex.kelpiePlugin.services;

/**
 * Raised when an NMM or one of its features cannot do what was asked; a code may stand for the message.
 */
public class NmmOperationException extends Exception
{
    public NmmOperationException(String szMessage)
    {
        super(szMessage);
    }

    public NmmOperationException(String szMessage, int nCode)
    {
        super(szMessage == null ? "error " + nCode : szMessage);
    }

    public NmmOperationException(Throwable cause)
    {
        super(cause);
    }
}
