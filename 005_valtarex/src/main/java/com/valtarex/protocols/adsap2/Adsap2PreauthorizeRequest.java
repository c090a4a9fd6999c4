package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;
import java.util.Vector;

public class Adsap2PreauthorizeRequest extends Adsap2Message
{
    
    /**
     * Provides the X.509 Certificate for the session being authorized.
     * 
     * @return The Cert object for the session
     */
    public X509Certificate getSessionCertificate() throws ExceptionRequestFailed {
        return getFieldDataX509Cert(FIELD_SESSION_X509_CERTIFICATE);
    }

    /**
     * Validates the structure and content of this message.
     * 
     * @return True if the message is valid
     */
    @Override
    public boolean isValid()
    {
        if (false == isFieldAvailable(FIELD_SESSION_X509_CERTIFICATE)){
            Trace.logError(strings[1], strings[0]);
            return false;
        }
        return true;
    }

    /**
     * Validates that the supplied Adsap2Message represents a valid Adsap2 reply message.
     * 
     * @param message the reply to check
     * @return True if the reply is valid.
     */
    @Override
    public boolean isReplyValid(Adsap2Message message)
    {
        Trace.logInfo(strings[2], strings[4]);

        if (null == message) {
            Trace.logError(strings[7], strings[3]);
            return false;
        }
        
        if (131 != message.getCommandId()){
            Trace.logError(strings[5], strings[6] + message.getCommandId()+"");
            return false;
        }
        
        return message.isValid();
    }

    protected Adsap2PreauthorizeRequest(Vector fields)
    {
        super(3, fields);
    }

    /**
     * Creates a new Adsap2PreauthorizeRequest message carrying a session certificate.
     * 
     * @param sessionCertificate the session certificate to send
     * @return Adsap2PreauthorizeRequest
     * @throws ExceptionRequestFailed if no certificate is supplied
     */
    public static Adsap2PreauthorizeRequest createPreauthorizeRequest(X509Certificate sessionCertificate) throws ExceptionRequestFailed
    {
        // check the arg
        if (null == sessionCertificate) {
            Trace.logError(strings[8], strings[9]);
            throw new ExceptionRequestFailed();
        }

        // add the certificate field
        Vector fields = new Vector();
        fields.add(MessageField.createMessageFieldX509Cert(FIELD_SESSION_X509_CERTIFICATE, sessionCertificate));

        return new Adsap2PreauthorizeRequest(fields);
    }

    private static final int FIELD_SESSION_X509_CERTIFICATE = 1;
    
    private static final String[] strings = {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))};

	private static char[] decodeChars(String chars)
	{
		char[] temp = chars.toCharArray();
		
		if (temp.length < 2) {
			
			temp[0] ^= 29;
		}
		
		return temp;
	
	}

	private static String decodeString(char[] inputChars)
    {
		
        int strLen = inputChars.length;
        
        for (int i = 0; i < strLen; i++)
        {
            
            switch (i % 5)
            {
                case 0:
                    inputChars[i] = (char) (inputChars[i] ^ 95);
                    break;
               
                case 1:
                    inputChars[i] = (char) (inputChars[i] ^ 91);
                    break;
                    
                case 2:
                    inputChars[i] = (char) (inputChars[i] ^ 61);
                    break;
                    
                case 3:
                    inputChars[i] = (char) (inputChars[i] ^ 8);
                    break;
                    
                default:
                    inputChars[i] = (char) (inputChars[i] ^ 29);
            }
            
        }

        String retVal = new String(inputChars);
        retVal = retVal.intern();
        return retVal;
    }
}
