package com.valtarex.lib.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

/** Image headers: both readers stop on a blank hidden value before they read a field. */
public class ImageHeaderTest
{
    @Test
    public void flashFileHeaderStopsOnBlankCharset() throws Exception
    {
        // header laid out as the reader reads it: version at 120, data offset 1024 and size 12 at 152 and 156,
        // then an image block with an OEM record (opcode 1) and a family record (opcode 2)
        byte[] image = new byte[1036];
        System.arraycopy("01.02.03".getBytes("US-ASCII"), 0, image, 120, 8);
        image[154] = 4;
        image[159] = 12;
        System.arraycopy(new byte[] { 0, 1, 0, 2, 0, 7, 0, 2, 0, 2, 0, 9 }, 0, image, 1024, 12);
        try
        {
            new FlashFileHeader(new ByteArrayInputStream(image));
            fail();
        }
        catch (UnsupportedEncodingException e)
        {
            // the charset of the first text field (the version) is a blank entry
        }
    }

    @Test
    public void rpc1kHeaderStopsOnBlankDefaultFamilyCode()
    {
        ByteArrayInputStream in = new ByteArrayInputStream("marker\n\nheader line\n".getBytes());
        try
        {
            new RPC1kHeader(in);
            fail();
        }
        catch (NumberFormatException e)
        {
            // the default family code is a blank entry parsed as int before the stream is read
            assertEquals(20, in.available());
        }
    }
}
