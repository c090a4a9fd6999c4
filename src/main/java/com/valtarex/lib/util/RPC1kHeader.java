package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Parser for RPC1k headers read from a stream.
 */
public class RPC1kHeader
{
    private String version;
    private String country;
    private String language;
    private Date createDateTime;
    private int productFamilyCode;
    private int productOEMCode;
    private int flashFileType;
    private int position;
    private String productModel;
    private String signature;
    private boolean signatureOK;
    private String signatureMsg;
    public static final String RPC1K_FAMILY_CODE;
    private static final String[] encodedStrings;

    static
    {
        String[] str = new String[16];
        
        RPC1K_FAMILY_CODE = decode(toChars(""));
        str[0] = decode(toChars(""));
        str[1] = decode(toChars(""));
        str[2] = decode(toChars(""));
        str[3] = decode(toChars(""));
        str[4] = decode(toChars(""));
        str[5] = decode(toChars(""));
        str[6] = decode(toChars(""));
        str[7] = decode(toChars(""));
        str[8] = decode(toChars(""));
        str[9] = decode(toChars(""));
        str[10] = decode(toChars(""));
        str[11] = decode(toChars(""));
        str[12] = decode(toChars(""));
        str[13] = decode(toChars(""));
        str[14] = decode(toChars(""));
        str[15] = decode(toChars(""));
        
        encodedStrings = str;
    }

    /**
     * Constructor that reads the stream and parses the header
     *
     * @param inStream
     */
    public RPC1kHeader(InputStream inStream)
    {
        boolean isCR68x = false;
        boolean isCR68xID = false;

        // Default values, used when the header does not supply them
        version = encodedStrings[12];
        country = encodedStrings[13];
        language = encodedStrings[6];
        createDateTime = new Date();
        productFamilyCode = Integer.parseInt(encodedStrings[8]);
        productOEMCode = 0;
        flashFileType = 3;
        position = 0;       // position in the header line
        productModel = "";
        signature = "";
        signatureOK = false;
        signatureMsg = "";

        BufferedReader dataStream = null;
        String line = null;
        // Message logged if closing the stream fails; depends on how reading ended
        String closeError = encodedStrings[15];

        try
        {
            dataStream = new BufferedReader( new InputStreamReader( inStream ));
            while( (line = dataStream.readLine()) != null )
            {
                // The header starts two lines after the marker line
                if(isCR68x)
                {
                    parseHeader(line, dataStream);
                    break;
                }

                // The marker was found on the previous line
                if(isCR68xID)
                    isCR68x = true;

                if (line.startsWith(encodedStrings[10]))
                {
                    isCR68xID = true;
                }
            }
            closeError = encodedStrings[7];
        }
        catch (FileNotFoundException fnfe)
        {
            Trace.logError(encodedStrings[11], fnfe.getMessage());
            closeError = encodedStrings[9];
        }
        catch (IOException ioe)
        {
            Trace.logError(encodedStrings[5], ioe.getMessage());
            closeError = encodedStrings[14];
        }
        finally
        {
            if (dataStream != null)
            {
                try
                {
                    dataStream.close();
                }
                catch (IOException ioe)
                {
                    Trace.logError(closeError, ioe.getMessage());
                }
            }
        }
    }

    /**
     * Parses the header line into the variables: version, productModel
     * and signature
     *
     * @param line
     * @param dataStream
     */
    private void parseHeader(String line, BufferedReader dataStream)
    {
        try
        {
            // The header may span several lines; join them until at least
            // 300 characters are read or the stream ends
            String next;
            while (line.length() < 300 && (next = dataStream.readLine()) != null)
            {
                line = line.concat(next);
            }
        }
        catch (Exception e)
        {
            Logger.getLogger(RPC1kHeader.class.getName()).log(Level.SEVERE, null, e);
        }
        try
        {
            /* Version string [21..28) */
            version = slice(line, 21, 28);

            /* Model field, starting at 41 */
            productModel = readField(line, 41);

            /* Signature field, right after the model field */
            signature = readField(line, position);
            signatureOK = encodedStrings[0].equals(signature);
            if (!signatureOK)
            {
                signatureMsg = encodedStrings[1];
            }
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * Returns a substring automatically checking for boundaries
     *
     * @param line
     * @param begin
     * @param end
     * @return
     */
    private String slice(String line, int begin, int end)
    {
        if ((line != null) && (end > begin) && line.length() >= end)
        {
            return line.substring(begin, end);
        }
        else
        {
            return null;
        }
    }

    /**
     * Reads a null terminated field from the line starting at the position
     * indicated. It also updates the position variable so the next field read
     * will start after the null bytes
     *
     * @param line
     * @param pos
     * @return
     */
    private String readField(String line, int pos)
    {
        byte letter;
        int count = 0, d = 0;
        boolean foundZero = false;
        String val = "";

        try
        {
            for (int i = pos; i < line.length(); i++)
            {
                letter = (byte) line.charAt(i);
                count++;
                if (letter == 0)
                {
                    foundZero = true;
                    d++;
                }
                else if (foundZero)
                {
                    break;
                }
            }

            val = slice(line, pos, pos + (count - d - 1));

            // Set the position to the first character after the null bytes
            // so the next read starts from there
            position = pos + count - 1;
        }
        catch (Exception e)
        {
            Trace.logError(encodedStrings[3], encodedStrings[4]);
            Trace.logError(encodedStrings[2], e.getMessage());
        }

        return val;
    }

    public String getVersion()
    {
        return version;
    }

    public String getCountry()
    {
        return country;
    }

    public String getLanguage()
    {
        return language;
    }

    public Date getCreateDateTime()
    {
        return createDateTime;
    }

    public int getProductFamilyCode()
    {
        return productFamilyCode;
    }

    public int getProductOEMCode()
    {
        return productOEMCode;
    }

    public int getFlashFileType()
    {
        return flashFileType;
    }

    public boolean isSignatureOK()
    {
        return signatureOK;
    }

    public String getSignatureMsg()
    {
        return signatureMsg;
    }

    private static char[] toChars(String str)
    {
        // Converts a String to a char[]; a single character is masked here
        char[] chars = str.toCharArray();

        if(chars.length == 1) chars[0]^=107;

        return chars;
    }

    private static String decode(char[] decodeThis)
    {
        //Strings stored as encrypted char[]
        char[] str = decodeThis;
        int length = str.length;

        for(int i=0;i<length;i++)
        {
            switch(i%5) //Deciding decode key based on char position in the string
            {
                case 0:str[i]^=46;break;
                case 1:str[i]^=126;break;
                case 2:str[i]^=116;break;
                case 3:str[i]^=56;break;
                default:str[i]^=107;break;
            }
        }

        // String creation from char[]
        return (new String(str)).intern();
    }
}
