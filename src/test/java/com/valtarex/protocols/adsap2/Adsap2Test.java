package com.valtarex.protocols.adsap2;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.security.PrivateKey;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;

public class Adsap2Test
{
    // ADSAP2 job: the server stops at class init (its property name is a blank entry), the client in its
    // constructor (timeout property name), the plug-in's pool at class init (pool property names)
    @Test
    public void serverClientAndPoolStopOnBlankPropertyNames()
    {
        try
        {
            new Adsap2Server((PrivateKey)null, null, null);
            fail();
        }
        catch (LinkageError e)
        {
            assertInitStop(e);
        }
        try
        {
            new Adsap2Client(InetAddress.getLoopbackAddress(), null, null, null);
            fail();
        }
        catch (IllegalArgumentException e)
        {
        }
        try
        {
            Adsap2ConnectionPool.getInstance();
            fail();
        }
        catch (LinkageError e)
        {
            assertInitStop(e);
        }
    }

    // the class init failed on a blank property name (NoClassDefFoundError if another test loaded it first)
    public static void assertInitStop(LinkageError e)
    {
        assertTrue(String.valueOf(e) + e.getCause(), (String.valueOf(e) + e.getCause()).contains("IllegalArgumentException"));
    }

    // authorize by user and password stops on the blank charset name, set certificates on the blank key-format names
    @Test
    public void userAuthorizeAndPrivateKeyFieldStopInMessageField() throws Exception
    {
        try
        {
            Adsap2AuthorizeRequest.createAuthorizeRequest("admin", "secret", "kvm", new String[] { "1" });
            fail();
        }
        catch (ExceptionRequestFailed e)
        {
        }
        PrivateKey key = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        assertEquals("PKCS#8", key.getFormat());
        try
        {
            MessageField.createMessageFieldPrivateKey(3, key);
            fail();
        }
        catch (ExceptionRequestFailed e)
        {
        }
    }

    // the 6-byte packet id is a blank entry: a message goes out without it and is refused when read
    @Test
    public void messageWithoutPacketIdIsRefused() throws Exception
    {
        byte[] abyMsg = Adsap2ClearCertificatesRequest.createClearCertificatesRequest().toByteArray();
        assertArrayEquals(new byte[] { 1, 2, 0, 0, 0, 0, 13 }, abyMsg);
        try
        {
            Adsap2Message.readMessage(new DataInputStream(new ByteArrayInputStream(abyMsg)));
            fail();
        }
        catch (ExceptionRequestFailed e)
        {
        }
    }
}
