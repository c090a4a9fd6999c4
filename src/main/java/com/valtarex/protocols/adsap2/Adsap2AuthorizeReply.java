package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Vector;

/**
 * The ADSAP2 authorize reply. Besides the status, a reply with status 0 carries the preemption level and the appliance role.
 */
public class Adsap2AuthorizeReply extends Adsap2StatusReply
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

    };;

    /**
     * Creates a new Adsap2AuthorizeReply.
     * 
     * @param parameters vector containing all params required to create the message
     */
    protected Adsap2AuthorizeReply(Vector parameters)
    {
        super(132, parameters);
    }

    /**
     * Field 2 - The preemption level.
     * 
     * @return return the requested data as described in detail above.
     * @throws ExceptionRequestFailed If the desired value can't be parsed as required or if the field isn't available.
     */
    public int getPreemptionLevel() throws ExceptionRequestFailed
    {
        return getFieldDataByte(2);
    }

    /**
     * Field 3 - The role of the authorized user.
     * 
     * @return return the requested data as described in detail above.
     * @throws ExceptionRequestFailed If the desired value can't be parsed as required or if the field isn't available.
     */
    public String getApplianceRole() throws ExceptionRequestFailed
    {
        return getFieldDataUTF(3);
    }

    /**
     * Checks the integrity of this message.
     * 
     * @return true if the message is complete and all fields looks valid else return false.
     */
    public boolean isValid()
    {
        // default is valid, only issues are considered errors
        boolean val = true;

        Trace.logInfo(strings[3], strings[2]);

        try
        {
            // Status always required
            int status = getStatus();

            if(status == 0)
            {
                // if the status == 0, then these fields are required.
                if(!isFieldAvailable(2) || !isFieldAvailable(3))
                {
                    Trace.logError(strings[3], strings[1]);
                    val = false;
                }
            }
        }
        catch(ExceptionRequestFailed e)
        {
            Trace.logError(strings[3], strings[0]);
            val = false;
        }

        return val;
    }

    /**
     * Utility function to verify valid user roles.
     * 
     * @param role The role to validate.
     * @return true if valid, false otherwise
     */
    public static boolean isValidApplianceRole(String role)
    {
        if(role == null)
        {
            Trace.logInfo(strings[3], strings[9]);
            return false;
        }
        else if(!role.equals(strings[8]) && !role.equals(strings[12])
            && !role.equals(strings[11]))
        {
            Trace.logInfo(strings[3], strings[10] + role + "");
            return false;
        }

        Trace.logInfo(strings[3], strings[7] + role + "");
        return true;
    }

    /**
     * A static method is used for convenience to be able to build valid ADSAP2 messages. If invalid data is tried to be added, a exception is thrown.
     * 
     * @param status The status to set for the message. Only 256 and 259 are accepted.
     * @return the newly created ADSAP2 message.
     * @throws ExceptionRequestFailed
     */
    public static Adsap2AuthorizeReply createAuthorizeReply(int status) throws ExceptionRequestFailed
    {
        boolean bOk = true;

        if(status != 256 && status != 259)
        {
            Trace.logError(strings[3], strings[6] + status + "");
            bOk = false;
        }

        // no more tests, the reply is valid
        if(!bOk)
        {
            throw new ExceptionRequestFailed();
        }

        // if we have come this far, the data is valid
        Vector v = new Vector();
        v.add(MessageField.createMessageFieldShort(1, status));

        return new Adsap2AuthorizeReply(v);
    }

    /**
     * Additional version of createAuthorizeReply, to also handle the special case where the status is 0 A static method is used for convenience to be able
     * to build valid ADSAP2 messages. If invalid data is tried to be added, a exception is thrown.
     * 
     * @param status The status to set for the message. Only 0, 256 and 259 are accepted. PreemptionLevel and Role are only added if status == 0.
     * @param preemptionLevel The preemptionLevel that the user got in the session.
     * @param role The role of the user.
     * @return the newly created ADSAP2 message.
     * @throws ExceptionRequestFailed
     */
    public static Adsap2AuthorizeReply createAuthorizeReply(int status, int preemptionLevel, String role) throws ExceptionRequestFailed
    {
        boolean bOk = true;

        // Check if status has valid value
        if(status != 0 && status != 256 && status != 259)
        {
            Trace.logError(strings[3], strings[5] + status + "");
            bOk = false;
        }
        // Check if role is valid for status
        else if(status == 0 && !isValidApplianceRole(role))
        {
            Trace.logError(strings[3], strings[4] + role + "");
            bOk = false;
        }

        if(!bOk)
        {
            throw new ExceptionRequestFailed();
        }

        Vector v = new Vector();

        // Add status to message
        v.add(MessageField.createMessageFieldShort(1, status));

        if(status == 0)
        {
            v.add(MessageField.createMessageFieldByte(2, preemptionLevel));
            v.add(MessageField.createMessageFieldUTF(3, role));
        }

        return new Adsap2AuthorizeReply(v);
    }
    
    private static char[] decodeChars(String keyString)
    {
        char[] key = keyString.toCharArray();
        
        // strings shorter than two characters get an extra XOR on the first character
        if (key.length == 1)
        {
            key[0] = (char) (key[0]^86);
        }
        
        return key;
    }

    private static String decodeString(char[] chars)
    {
        // XOR with a repeating five-character key
        char[] key = new char[] {55, 66, 101, 39, 86};
        
        int i = 0;
        for (char c : chars)
        {
            chars[i] = (char) (c^key[i % key.length]);
            i++;
        }
        
        return new String(chars).intern();
    }
}
