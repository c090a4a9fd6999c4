package com.valtarex.kelpiePlugin.services;

/**
 * An NMM operation that failed because the unit could not be reached or did not answer.
 */
public class NmmCommunicationException extends NmmOperationException
{
    public NmmCommunicationException(Throwable cause)
    {
        super(cause);
    }
}
