/*
 * Base ADSAP2 request handler whose handleRequest rejects a null or invalid request with
 * ExceptionRequestFailed, then dispatches on the command id to one of four protected per-command
 * handlers. Each of those handlers returns a reply with status 256 unless a subclass overrides it.
 * Command ids outside 1 to 4 are logged and raise ExceptionNotSupported. A static string table,
 * built once at class load through toCharKeyArray and decodeString, supplies the Trace arguments.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionNotSupported;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.cert.X509Certificate;

/**
 * Base class extended by request handlers for the ADSAP2 protocol to make it possible to only overwrite the methods that require an implementation.
 */
public abstract class AbstractAdsap2RequestHandler implements InterfaceAdsap2RequestHandler
{
    /**
     * Each entry comes from toCharKeyArray and then decodeString; index 0 is passed as the first
     * Trace argument in every log call here.
     */
    private static String[] strings = new String[] {

        decodeString(toCharKeyArray("")),

        decodeString(toCharKeyArray("")),

        decodeString(toCharKeyArray("")),

        decodeString(toCharKeyArray("")),

        decodeString(toCharKeyArray("")),

    };

    /**
     * Returns no certificates. Overwrite this method to provide certificates for a session.
     * 
     * @return null
     */
    @Override
    public X509Certificate[] getCertificates(String session)
    {
        // Callers must treat null as no certificates for the session.
        return null;
    }

    @Override
    public void serverStopped()
    {
        Trace.logInfo(strings[0], strings[1]);
    }

    @Override
    public Adsap2Message handleRequest(String session, Adsap2Message request) throws ExceptionRequestFailed, ExceptionNotSupported
    {
        // when set, each handled case falls through to the next one
        boolean breakAfterFirst = Adsap2Message.breakAfterFirst;

        // Checked before isValid so that a null request raises ExceptionRequestFailed rather than
        // a NullPointerException.
        if(request == null)
        {
            Trace.logError(strings[0], strings[3]);
            throw new ExceptionRequestFailed();// cannot do anything!
        }
        if(!request.isValid())
        {
            Trace.logError(strings[0], strings[4]);
            throw new ExceptionRequestFailed();// cannot do anything!
        }
        // Each case casts to the subclass for that command id, so a message with id 3 must be an
        // Adsap2PreauthorizeRequest or the cast throws ClassCastException.
        switch(request.getCommandId())
        {
            case 1:
            {
                Adsap2SetCertificatesRequest r = (Adsap2SetCertificatesRequest)request;
                Adsap2StatusReply reply = handleSetCertificatesRequest(session, r);
                if(!breakAfterFirst)
                {
                    return reply;
                }
            }
            case 2:
            {
                Adsap2ClearCertificatesRequest r = (Adsap2ClearCertificatesRequest)request;
                Adsap2StatusReply reply = handleClearCertificatesRequest(session, r);
                if(!breakAfterFirst)
                {
                    return reply;
                }
            }
            case 3:
            {
                Adsap2PreauthorizeRequest r = (Adsap2PreauthorizeRequest)request;
                Adsap2StatusReply reply = handlePreAuthorizeRequest(session, r);
                if(!breakAfterFirst)
                {
                    return reply;
                }
            }
            case 4:
            {
                Adsap2AuthorizeRequest r = (Adsap2AuthorizeRequest)request;
                Adsap2StatusReply reply = handleAuthorizeRequest(session, r);
                if(!breakAfterFirst)
                {
                    return reply;
                }
            }
            default:
                break;
        }
        // The command id is appended to the table entry, so an unsupported id 7 is logged with 7
        // at the end.
        Trace.logError(strings[0], strings[2] + request.getCommandId() + "");
        throw new ExceptionNotSupported();
    }

    /**
     * Subclasses override this and the three methods below to handle a command; the base versions
     * report status 256.
     */
    protected Adsap2StatusReply handleSetCertificatesRequest(String session, Adsap2SetCertificatesRequest request) throws ExceptionRequestFailed
    {
        // request not handled
        return Adsap2StatusReply.createSetCertificatesReply(256);
    }

    protected Adsap2StatusReply handleClearCertificatesRequest(String session, Adsap2ClearCertificatesRequest request) throws ExceptionRequestFailed
    {
        // request not handled
        return Adsap2StatusReply.createClearCertificatesReply(256);
    }

    protected Adsap2PreauthorizeReply handlePreAuthorizeRequest(String session, Adsap2PreauthorizeRequest request) throws ExceptionRequestFailed
    {
        // request not handled
        return Adsap2PreauthorizeReply.createPreauthorizeReply(256);
    }

    protected Adsap2AuthorizeReply handleAuthorizeRequest(String session, Adsap2AuthorizeRequest request) throws ExceptionRequestFailed
    {
        // request not handled
        return Adsap2AuthorizeReply.createAuthorizeReply(256);
    }

    private static char[] toCharKeyArray(String keyString)
    {
        char[] key = keyString.toCharArray();
        
        // strings shorter than two characters get an extra XOR on the first character
        if (key.length == 1)
        {
            // A one-character input is XORed here with 54 and then with key[0] (58) in
            // decodeString, a combined XOR of 12.
            key[0] = (char) (key[0]^54);
        }
        
        return key;
    }

    private static String decodeString(char[] chars)
    {
        // XOR with a repeating five-character key
        char[] key = new char[] {58, 29, 117, 61, 54};
        
        int i = 0;
        for (char c : chars)
        {
            // Rewrites the caller's array in place; key index i % 5 cycles, so position 6 uses
            // key[1], which is 29.
            chars[i] = (char) (c^key[i % key.length]);
            i++;
        }
        
        // Interning lets equal table entries share one String instance.
        return new String(chars).intern();
    }
}
