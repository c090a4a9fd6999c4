package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;

import java.util.Vector;

/**
 * Implements a Clear Certificates request message of the ADSAP2 protocol.
 */
public class Adsap2ClearCertificatesRequest extends Adsap2Message
{

    private static String[] lookupStrings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
    };

    /**
     * Default constructor
     */
    protected Adsap2ClearCertificatesRequest()
    {
        super(2, null);
    }

    /**
     * Reconstructs the request object from input data
     * @param data Vector of Adsap2Field objects containing field information
     */
    protected Adsap2ClearCertificatesRequest(Vector data)
    {
        super(2, data);
    }

    /**
     * Checks to see if a request message is valid. If the message is not valid, then an error message will explain why.
     * @return true if message is valid, otherwise false.
     */
    public boolean isValid()
    {
        if (getNumberOfFields() > 0)
        {
            Trace.logError(lookupStrings[3], lookupStrings[4]);
            return false;
        }
        return true;
    }

    /**
     * Validates if a Reply message is valid with this request.
     * @param reply Reply message to validate.
     * @return will return true if reply is valid, otherwise false.
     */
    public boolean isReplyValid(Adsap2Message reply)
    {
        Trace.logInfo(lookupStrings[3], lookupStrings[0]);
        if (reply == null)
        {
            Trace.logError(lookupStrings[3], lookupStrings[1]);
            return false;
        }
        if (reply.getCommandId() != 130)
        {
            Trace.logError(lookupStrings[3],
                    new StringBuffer().append(lookupStrings[2]
                    ).append(reply.getCommandId()).append("").toString() //$NON-NLS-1$
            );
            return false;
        }
        return reply.isValid();
    }

    /**
     * Returns the instance of the Adsap2ClearCertificatesRequest
     * @return clear certificates request object
     */
    public static Adsap2ClearCertificatesRequest createClearCertificatesRequest()
    {
        return new Adsap2ClearCertificatesRequest();
    }

    /**XOR the chars with salt to prevent discovery in clear text*/
    private static char[] decodeChars(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 21;
        return chars;
    }

    /**XOR the each of the chars with key to unscramble the strings*/
    private static String decodeString(char[] chars)
    {
        int i = 0;
        char[] ret = chars;
        for (int max = chars.length; i < max; i++)
            ret[i] ^= ("N8:#\u0015" //$NON-NLS-1$
                    .charAt(i % "N8:#\u0015".length())); //$NON-NLS-1$
        return new String(ret).intern();
    }

}
