/*
 * Represents status replies that carry a single short status code in field 1, for command ids 129
 * to 132. Two factories build the 129 and 130 forms after checking that the code is 0, 256 or 260.
 * getStatus reads field 1 for any of the four ids; for any other id it logs an error and throws.
 * Log texts come from a static table that is filled at class load through decodeChars and
 * decodeString, which use their own XOR keys.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

public class Adsap2StatusReply extends Adsap2Message
{
	private static String[] encodedStrings = new String[] {
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")) //$NON-NLS-1$
    };

    protected Adsap2StatusReply (
        int iCommandID, Vector vMessageFields)
    {
        super (iCommandID, vMessageFields);
    }

    /**
     * For example, a reply from createClearCertificatesReply has id 130, so field 1 is read. An id
     * of 133 would fall out of the switch, log an error and throw.
     */
    public int getStatus () throws ExceptionRequestFailed
    {
        // every known reply carries its status in field 1
        switch (getCommandId ())
        {
            case 129:
                return (getFieldDataShort (1));

            case 130:
                return (getFieldDataShort (1));

            case 131:
                return (getFieldDataShort (1));

            case 132:
                return (getFieldDataShort (1));
        }

        Trace.logError(encodedStrings[1], encodedStrings[0]+getCommandId());
        throw new ExceptionRequestFailed ();
    }

    public boolean isReplyValid (Adsap2Message msgRequest)
    {
    	// Both branches log an error and return false, so this method returns false for every
    	// input, null or not.
    	if (msgRequest == null)
    	{
    		Trace.logError(encodedStrings[1], encodedStrings[3]);
    		return false;
    	}
    	else
    	{
    		Trace.logError(encodedStrings[1], encodedStrings[2]+msgRequest.getCommandId());
        	return false;
    	}
    }

    public static Adsap2StatusReply createSetCertificatesReply (int iStatusCode)
        throws ExceptionRequestFailed
    {
        // Only 0, 256 and 260 pass. A code of 1, for example, logs the code and throws before any
        // field is built.
        if (iStatusCode != 0 &&
            iStatusCode != 256 &&
            iStatusCode != 260)
        {
            Trace.logError(encodedStrings[1], encodedStrings[4] + iStatusCode );
            throw new ExceptionRequestFailed ();
        }

        Vector vMessageFields = new Vector();

        vMessageFields.add (MessageField.createMessageFieldShort (1,
            iStatusCode));

        // Id 129 is the value that Adsap2SetCertificatesRequest.isReplyValid requires.
        return new Adsap2StatusReply (129, vMessageFields);
    }

    public static Adsap2StatusReply createClearCertificatesReply (int iStatusCode)
        throws ExceptionRequestFailed
    {
        // The allowed set is the same as in createSetCertificatesReply; only the id (130) and the
        // log text differ.
        if (iStatusCode != 0 &&
            iStatusCode != 256 &&
            iStatusCode != 260)
        {
            Trace.logError(encodedStrings[1], encodedStrings[5]+iStatusCode);
            throw new ExceptionRequestFailed ();
        }

        Vector vMessageFields = new Vector();

        vMessageFields.add (MessageField.createMessageFieldShort (1,
            iStatusCode));

        return new Adsap2StatusReply (130, vMessageFields);
    }

    /**
	 * @param transString
	 */
	private static char[] decodeChars( String transString ) {
		int iLength = 0;

		char[] buf = transString.toCharArray();

		iLength = buf.length;
		// A one-character input is XORed with 0x2C; inputs of every other length pass through
		// unchanged.
		if( iLength == 1 )
		{
			buf[0] = (char) (buf[0]^0x2C);
		}

		return buf;
	}

	/**
	 * Reverses the position-dependent XOR applied to the string table.
	 * @param buf
	 */
	private static String decodeString( char[] buf ) {
		int iLength = buf.length;
		for( int i = 0; i < iLength; i++ )
		{
			// The keys repeat every five positions: 0x7D, 0x4B, 0x20, 0x2B, 0x2C. Position 6 uses
			// 0x4B because 6 % 5 = 1.
			switch( i % 5 )
			{
				case 0:
					buf[i]=(char)(buf[i]^0x7D);
					break;
				case 1:
					buf[i]=(char)(buf[i]^0x4B);
					break;
				case 2:
					buf[i]=(char)(buf[i]^0x20);
					break;
				case 3:
					buf[i]=(char)(buf[i]^0x2B);
					break;
				default:
					buf[i]=(char)(buf[i]^0x2C);
					break;
			}
		}
		// Interning makes equal decoded texts share one pooled String.
		return (new String( buf )).intern();
	}

}
