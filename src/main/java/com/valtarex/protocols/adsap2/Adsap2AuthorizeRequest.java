package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.security.PKIHelper;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * The body of the ADSAP2 authorize request gives the username, password or public key, session mode, and address level entries. When a session
 * certificate is given, it is the only field and the other values are read from the certificate.
 */
public class Adsap2AuthorizeRequest extends Adsap2Message
{
    private static String[] strings = new String[] {

		decodeString(decodeChars("")),

		decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

        decodeString(decodeChars("")),

    };;

    protected Adsap2AuthorizeRequest(Vector parameters)
    {
        super(4, parameters);
    }

    /**
     * Field 1 - Returns the session certificate.
     * 
     * @return Requested data as described above.
     * @throws ExceptionRequestFailed if the desired value can't be parsed as required or if the field isn't available.
     */
    public X509Certificate getSessionCertificate() throws ExceptionRequestFailed
    {
        return getFieldDataX509Cert(1);
    }

    /**
     * Field 1 - Returns the session certificate. Any <code>ExceptionRequestFailed</code> is logged and default value is returned instead.
     * 
     * @param defaultValue returned if the certificate can't be read
     * 
     * @return Requested data as described above.
     */
    public X509Certificate getSessionCertificate(X509Certificate defaultValue)
    {
        try
        {
            return getSessionCertificate();
        }
        catch(ExceptionRequestFailed e)
        {
            Trace.logInfo(strings[0], strings[24]);
        }
        return defaultValue;
    }

    /**
     * Field 2 - Returns the username. If a session certificate is available, the subject common name of the certificate is returned instead.
     * 
     * @return Requested data as described above.
     * @throws ExceptionRequestFailed If the desired value can't be parsed as required or if the field isn't available.
     */
    public String getUsername() throws ExceptionRequestFailed
    {
        String val = "";

        if(isFieldAvailable(1))
        {
            // Get the username from the certificate. Pull the username from the Common Name field and fail if it can't be found.
            X509Certificate cert = getSessionCertificate();
            val = PKIHelper.getCertificateSubjectCommonName(cert);
            if(val == null)
            {
                Trace.logInfo(strings[0], strings[21]);
                throw new ExceptionRequestFailed();
            }
        }
        else
        {
            // Get the username from field 2
            val = getFieldDataUTF(2);
        }
        return val;
    }

    /**
     * Field 2 - Returns the username. Any <code>ExceptionRequestFailed</code> is logged and default value is returned instead.
     * 
     * @param defaultValue returned if parameter can't be parsed as required or isn't available
     * 
     * @return Requested data as described above.
     */
    public String getUsername(String defaultValue)
    {
        try
        {
            return getUsername();
        }
        catch(ExceptionRequestFailed e)
        {
            Trace.logInfo(strings[0], strings[23]);
        }
        return defaultValue;
    }

    /**
     * Field 3 - Returns the password. If a session certificate is available, the password is read from a certificate extension instead.
     * 
     * @return Requested data as described above.
     * @throws ExceptionRequestFailed If the desired value can't be parsed as required or if the field isn't available.
     */
    public String getPassword() throws ExceptionRequestFailed
    {
        String val = "";

        if(isFieldAvailable(1))
        {
            // Get the password from the certificate
            X509Certificate cert = getSessionCertificate();
            try
            {
                val = PKIHelper.getCertificateExtensionUTFValue(cert, strings[5]);
                if(val == null)
                {
                    Trace.logInfo(strings[0], strings[6]);
                    throw new ExceptionRequestFailed();
                }
            }
            catch(IOException e)
            {
                Trace.logInfo(strings[0], strings[4]);
                throw new ExceptionRequestFailed();
            }
        }
        else
        {
            // Get the password from field 3
            val = getFieldDataUTF(3);
        }

        return val;
    }

    /**
     * Field 3 - Returns the password. Any <code>ExceptionRequestFailed</code> is logged and default value is returned instead.
     * 
     * @param defaultValue returned if parameter can't be parsed as required or isn't available
     * 
     * @return Requested data as described above.
     */
    public String getPassword(String defaultValue)
    {
        try
        {
            return getPassword();
        }
        catch(ExceptionRequestFailed e)
        {
            Trace.logInfo(strings[0], strings[19]);
        }
        return defaultValue;
    }

    /**
     * Field 5 - Returns the session mode. If a session certificate is available, the session mode is read from a certificate extension instead.
     * 
     * @return Requested data as described above.
     * @throws ExceptionRequestFailed If the desired value can't be parsed as required or if the field isn't available.
     */
    public String getSessionMode() throws ExceptionRequestFailed
    {
        String val = "";

        if(isFieldAvailable(1))
        {
            // Get the session mode from the certificate
            X509Certificate cert = getSessionCertificate();
            try
            {
                val = PKIHelper.getCertificateExtensionUTFValue(cert, strings[2]);
                if(val == null)
                {
                    Trace.logInfo(strings[0], strings[3]);
                    throw new ExceptionRequestFailed();
                }
            }
            catch(IOException e)
            {
                Trace.logInfo(strings[0], strings[4]);
                throw new ExceptionRequestFailed();
            }
        }
        else
        {
            // Get the session mode from field 5
            val = getFieldDataUTF(5);
        }

        return val;
    }

    /**
     * Field 5 - Returns the session mode. Any <code>ExceptionRequestFailed</code> is logged and default value is returned instead.
     * 
     * @param defaultValue returned if parameter can't be parsed as required or isn't available
     * 
     * @return Requested data as described above.
     */
    public String getSessionMode(String defaultValue)
    {
        try
        {
            return getSessionMode();
        }
        catch(ExceptionRequestFailed e)
        {
            Trace.logInfo(strings[0], strings[11]);
        }
        return defaultValue;

    }

    /**
     * Field 4 - Returns the public key.
     * 
     * @return Requested data as described above.
     * @throws ExceptionRequestFailed If the desired value can't be parsed as required or if the field isn't available.
     */
    public PublicKey getPublicKey() throws ExceptionRequestFailed
    {
        return getFieldDataPublicKey(4);
    }

    /**
     * Field 4 - Returns the public key. Any <code>ExceptionRequestFailed</code> is logged and default value is returned instead.
     * 
     * @param defaultValue returned if the public key can't be read
     * @return the public key from field 4, or defaultValue.
     */
    public PublicKey getPublicKey(PublicKey defaultValue)
    {
        try
        {
            return getPublicKey();
        }
        catch(ExceptionRequestFailed e)
        {
            Trace.logInfo(strings[0], strings[20]);
        }
        return defaultValue;
    }

    /**
     * Get an address level entry. Levels 0-127 are available; level n is stored in field 128+n, or in a certificate extension if a session certificate is
     * available.
     * 
     * @param level The level to get data for. Valid levels 0-127.
     * @return return the requested data as described in detail above.
     * @throws ExceptionRequestFailed If the desired value can't be parsed as required or if the field isn't available.
     */
    public String getAddressLevel(int level) throws ExceptionRequestFailed
    {
        String val = "";

        if(level < 0 || level >= 128)
        {
            Trace.logError(strings[0], strings[15] + level + "");
            throw new ExceptionRequestFailed();
        }

        if(isFieldAvailable(1))
        {
            // Get the address level from the certificate
            X509Certificate cert = getSessionCertificate();
            try
            {
                val = PKIHelper.getCertificateExtensionUTFValue(cert, strings[14] + (128 + level));
                if(val == null)
                {
                    Trace.logInfo(strings[0], strings[13] + level + strings[12]);
                    throw new ExceptionRequestFailed();
                }
            }
            catch(IOException e)
            {
                Trace.logInfo(strings[0], strings[4]);
                throw new ExceptionRequestFailed();
            }
        }
        else
        {
            // Get the address level from field 128+level
            val = getFieldDataUTF(128 + level);
        }

        return val;
    }

    /**
     * Get an address level entry. Levels 0-127 are available. Any <code>ExceptionRequestFailed</code> is logged and default value is returned instead.
     * 
     * @param level The level to get data for. Valid levels 0-127.
     * 
     * @param defaultValue returned if parameter can't be parsed as required or isn't available
     * 
     * @return return the requested data as described in detail above.
     */
    public String getAddressLevel(int level, String defaultValue)
    {
        try
        {
            return getAddressLevel(level);
        }
        catch(ExceptionRequestFailed e)
        {
            Trace.logInfo(strings[0], strings[22]);
        }
        return defaultValue;
    }

    /**
     * Get all address levels, starting at level 0 and stopping at the first level that is not available.
     * 
     * @return the address levels in order, or null if there are none.
     */
    public String[] getAddressLevels()
    {
        boolean breakAfterFirst = Adsap2Message.breakAfterFirst;

        Vector v = new Vector();
        for(int i = 0; i < 128; i++)
        {
            String val = getAddressLevel(i, null);
            if(val == null)
            {
                if(!breakAfterFirst)
                {
                    // When levels are done, exit loop
                    break;
                }
            }
            v.add(val);
            if(breakAfterFirst)
            {
                break;
            }
        }
        Trace.logInfo(strings[0], strings[16] + v.size() + strings[17]);
        // Return all the entries in the vector
        if(v.size() <= 0)
        {
            return null;
        }
        return (String[])(String[])v.toArray(new String[v.size()]);
    }

    /**
     * Checks the integrity of this message. It is valid if it has the field containing the session certificate and that is the only field. Or if it is
     * complete and all fields looks valid.
     * 
     * @return true if the message is complete and all fields looks valid else return false.
     */
    public boolean isValid()
    {
        // If the field 1 (Session certificate) is available, the message is valid only if this is the only field in the message.
        if(isFieldAvailable(1))
        {
            if(getNumberOfFields() > 1)
            {
                Trace.logError(strings[0], strings[8]);
                return false;
            }
        }
        else
        {
            // Without a certificate, the username is always required
            if(!isFieldAvailable(2))
            {
                Trace.logError(strings[0], strings[7]);
                return false;
            }

            // Either the password or public key is required, but not both
            if(!isFieldAvailable(3) && !isFieldAvailable(4))
            {
                Trace.logError(strings[0], strings[10]);
                return false;
            }
            else if(isFieldAvailable(3) && isFieldAvailable(4))
            {
                Trace.logError(strings[0], strings[9]);
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the AuthorizeReply objects from the appliance. Checks that the object is an AuthorizeReply and that it is valid.
     * 
     * @param adsap2Message AuthorizeReply to verify.
     * @return true if valid, else false.
     */
    public boolean isReplyValid(Adsap2Message adsap2Message)
    {
        Trace.logInfo(strings[0], strings[27]);

        if(adsap2Message == null)
        {
            Trace.logError(strings[0], strings[25]);
            return false;
        }
        if(adsap2Message.getCommandId() != 132)
        {
            Trace.logError(strings[0], strings[26] + adsap2Message.getCommandId() + "");
            return false;
        }
        if(!adsap2Message.isValid())
        {
            return false;
        }

        return true;
    }

    /**
     * A static method is used for convenience to be able to build valid ADSAP2 messages. If invalid data is tried to be added, a exception is thrown.
     * 
     * @param certificate The certificate to set for the message. The certificate is NOT checked for contents.
     * @return the newly created ADSAP2 message.
     * @throws ExceptionRequestFailed
     */
    public static Adsap2AuthorizeRequest createAuthorizeRequest(X509Certificate certificate) throws ExceptionRequestFailed
    {
        // Validate the certificate
        if(certificate == null)
        {
            Trace.logError(strings[0], strings[1]);
            throw new ExceptionRequestFailed();
        }

        // if we have come this far, the data is valid
        Vector v = new Vector();
        v.add(MessageField.createMessageFieldX509Cert(1, certificate));

        return new Adsap2AuthorizeRequest(v);
    }

    /**
     * A static method is used for convenience to be able to build valid ADSAP2 messages. If invalid data is tried to be added, a exception is thrown.
     * 
     * @param username The text username to include in the message.
     * @param password The text password to include in the message.
     * @param sessionMode The text session mode to include in the message.
     * @param addressLevel A list of entries to include in the message. They will be indexed from 0, in increments of 1.
     * @return the newly created ADSAP2 message.
     * @throws ExceptionRequestFailed
     */
    public static Adsap2AuthorizeRequest createAuthorizeRequest(String username, String password, String sessionMode, String addressLevel[]) throws ExceptionRequestFailed
    {
        boolean breakAfterFirst = Adsap2Message.breakAfterFirst;

        // Validate all the parameters
        if(username == null || password == null || sessionMode == null || addressLevel == null || addressLevel.length <= 0 || addressLevel.length > 128)
        {
            Trace.logError(strings[0], strings[18]);
            throw new ExceptionRequestFailed();
        }

        // if we have come this far, the data is valid
        Vector v = new Vector();
        v.add(MessageField.createMessageFieldUTF(2, username));
        v.add(MessageField.createMessageFieldUTF(3, password));
        v.add(MessageField.createMessageFieldUTF(5, sessionMode));

        // Add all the address levels
        for(int i = 0; i < addressLevel.length; i++)
        {
            v.add(MessageField.createMessageFieldUTF(128 + i, addressLevel[i]));
            if(breakAfterFirst)
            {
                break;
            }
        }
        return new Adsap2AuthorizeRequest(v);
    }

    /**
     * A static method is used for convenience to be able to build valid ADSAP2 messages. If invalid data is tried to be added, a exception is thrown.
     * 
     * @param username The text username to include in the message.
     * @param publicKey The public key to send to the appliance.
     * @param sessionMode The text session mode to include in the message.
     * @param addressLevel A list of entries to include in the message. They will be indexed from 0, in increments of 1.
     * @return the newly created ADSAP2 message.
     * @throws ExceptionRequestFailed
     */
    public static Adsap2AuthorizeRequest createAuthorizeRequest(String username, java.security.PublicKey publicKey, String sessionMode, String addressLevel[]) throws ExceptionRequestFailed
    {
        boolean breakAfterFirst = Adsap2Message.breakAfterFirst;

        // Validate all the parameters. Note that there is no password.
        if(username == null || publicKey == null || sessionMode == null || addressLevel == null || addressLevel.length <= 0 || addressLevel.length > 128)
        {
            Trace.logError(strings[0], strings[18]);
            throw new ExceptionRequestFailed();
        }

        // if we have come this far, the data is valid
        Vector v = new Vector();
        v.add(MessageField.createMessageFieldUTF(2, username));
        v.add(MessageField.createMessageFieldPublicKey(4, publicKey));
        v.add(MessageField.createMessageFieldUTF(5, sessionMode));

        // Add all the address levels
        for(int i = 0; i < addressLevel.length; i++)
        {
            v.add(MessageField.createMessageFieldUTF(128 + i, addressLevel[i]));
            if(breakAfterFirst)
            {
                break;
            }
        }
        return new Adsap2AuthorizeRequest(v);
    }

    private static char[] decodeChars(String keyString)
    {
        char[] key = keyString.toCharArray();
        
        // strings shorter than two characters get an extra XOR on the first character
        if (key.length == 1)
        {
            key[0] = (char) (key[0]^23);
        }
        
        return key;
    }

    private static String decodeString(char[] chars)
    {
        // XOR with a repeating five-character key
        char[] key = new char[] {104, 54, 80, 41, 23};
        
        int i = 0;
        for (char c : chars)
        {
            chars[i] = (char) (c^key[i % key.length]);
            i++;
        }
        
        return new String(chars).intern();
    }

}
