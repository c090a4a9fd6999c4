package com.valtarex.lib.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.junit.Test;

/** A password-encrypted stream and its reading back. */
public class PBEIOStreamFactoryTest
{
    @Test
    public void roundTripAndWrongPassword() throws Exception
    {
        byte[] data = "settings of the plug-in, encrypted with a password".getBytes("UTF-8");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (OutputStream os = PBEIOStreamFactory.getOutputStream("secret".toCharArray(), bos))
        {
            os.write(data);
        }
        byte[] encrypted = bos.toByteArray();
        assertFalse(new String(encrypted, "ISO-8859-1").contains("plug-in"));
        try (InputStream is = PBEIOStreamFactory.getInputStream("secret".toCharArray(), new ByteArrayInputStream(encrypted)))
        {
            assertArrayEquals(data, is.readAllBytes());
        }
        // a stream that hands over a few bytes a read, as a network stream does
        try (InputStream is = PBEIOStreamFactory.getInputStream("secret".toCharArray(), new ByteArrayInputStream(encrypted)
            {
                public synchronized int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 3)); }
            }))
        {
            assertArrayEquals(data, is.readAllBytes());
        }
        try (InputStream is = PBEIOStreamFactory.getInputStream("wrong".toCharArray(), new ByteArrayInputStream(encrypted)))
        {
            assertFalse(Arrays.equals(data, is.readAllBytes()));
        }
        catch (IOException e)
        {
            // bad padding: the usual outcome of a wrong password
        }
        // a stream shorter than the salt is refused
        try
        {
            PBEIOStreamFactory.getInputStream("secret".toCharArray(), new ByteArrayInputStream(new byte[3]));
            fail();
        }
        catch (IOException e)
        {
        }
    }
}
