/*
 * Builds and reads the set-certificates request, which carries three fields.
 * createSetCertificatesRequest rejects any null input, then packs its three arguments as fields 1
 * to 3. The getters read those fields back by the same numbers, and isValid checks that all three
 * are present. isReplyValid accepts a reply only if it is non-null, has command id 129 and passes
 * the reply's own isValid. Log texts come from a static table that is filled once at class load by
 * passing each entry through decodeChars and then decodeString.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

public class Adsap2SetCertificatesRequest extends Adsap2Message
{
	/**
	 * Index 0 is the first argument of every Trace call below, and indexes 1 to 5 are the message
	 * texts. The initializer calls the two helpers, so they must stay static.
	 */
	private static String[] encodedStrings = new String[] {
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")) //$NON-NLS-1$
    };

    /**
     * Outside the package and its subclasses, instances come from createSetCertificatesRequest,
     * which always fills fields 1 to 3.
     */
    protected Adsap2SetCertificatesRequest (Vector vMessageFields)
    {
        // command 1: set certificates request
        super (1, vMessageFields);
    }

    /**
     * The field numbers 1, 2 and 3 in these getters must match the numbers used in
     * createSetCertificatesRequest.
     */
    public X509Certificate getDSViewSystemCertificate () throws ExceptionRequestFailed
    {
        return (getFieldDataX509Cert (1));
    }

    public X509Certificate getApplianceCertificate () throws ExceptionRequestFailed
    {
        return (getFieldDataX509Cert (2));
    }

    public PrivateKey getAppliancePrivateKey () throws ExceptionRequestFailed
    {
        return (getFieldDataPrivateKey (3));
    }

    public boolean isValid ()
    {
        // This checks only that the fields are present, not what they contain; if any one is
        // missing, it logs an error and returns false.
        if (isFieldAvailable (1) &&
            isFieldAvailable (2) &&
            isFieldAvailable (3))
        {
            return true;
        }
        else
        {
        	Trace.logError(encodedStrings[0], encodedStrings[5]);
        	return false;
        }
    }

    public boolean isReplyValid (Adsap2Message msgReply)
    {
    	Trace.logInfo( encodedStrings[0], encodedStrings[4] );
    	if (msgReply == null)
    	{
    		Trace.logError(encodedStrings[0], encodedStrings[2]);
    		return false;
    	}
    	// command 129: set certificates reply
    	else if (msgReply.getCommandId() != 129)
    	{
    		Trace.logError(encodedStrings[0], encodedStrings[3]+msgReply.getCommandId());
    		return false;
    	}

    	// The reply's own field checks decide the final result.
    	return msgReply.isValid();
    }

    public static Adsap2SetCertificatesRequest createSetCertificatesRequest (
        X509Certificate x509DSCert, X509Certificate x509Cert, PrivateKey appKey)
        throws ExceptionRequestFailed
    {
        if (x509DSCert == null ||
            x509Cert == null ||
            appKey == null)
        {
            Trace.logError(encodedStrings[0], encodedStrings[1]);
            throw new ExceptionRequestFailed ();
        }

        // Each field is tagged with its own number, so the getters find fields by that number.
        Vector vMessageFields = new Vector();

        vMessageFields.add (MessageField.createMessageFieldX509Cert (
            1, x509DSCert));

        vMessageFields.add (MessageField.createMessageFieldX509Cert (
            2, x509Cert));

        vMessageFields.add (MessageField.createMessageFieldPrivateKey (
            3, appKey));

        return new Adsap2SetCertificatesRequest (vMessageFields);
    }
    /**
	 * @param transString
	 */
	private static char[] decodeChars( String transString ) {
		// Only a one-character input is changed, by an XOR with 0x69. Empty and longer inputs pass
		// through unchanged, so an empty string yields an empty array.
		int iLength = 0;

		char[] buf = transString.toCharArray();

		iLength = buf.length;
		if( iLength == 1 )
		{
			buf[0] = (char) (buf[0]^0x69);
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
			// The key is chosen by position modulo 5. For example, position 7 uses 0x01 because 7
			// % 5 = 2, and position 4 uses 0x69. A one-character input therefore gets both the
			// 0x69 from decodeChars and the 0x35 for position 0.
			switch( i % 5 )
			{
				case 0:
					buf[i]=(char)(buf[i]^0x35);
					break;
				case 1:
					buf[i]=(char)(buf[i]^0x2D);
					break;
				case 2:
					buf[i]=(char)(buf[i]^0x01);
					break;
				case 3:
					buf[i]=(char)(buf[i]^0x0E);
					break;
				default:
					buf[i]=(char)(buf[i]^0x69);
					break;
			}
		}
		// intern returns the pooled instance, so equal decoded texts share one String.
		return (new String( buf )).intern();
	}

}
