package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @ClassName 
 *            StringUtilities
 * 
 * @Description
 *              Miscellaneous String-Related utility functions
 * 
 */
public class StringUtilities
{
	/**	Convert a string to a two byte ascii hex
	 */
    public static String toTwoByteAsciiHex( String szString ) throws ExceptionInvalidArgument
	{
		// A null or empty string is rejected before encoding, matching the byte array overload.
		if ( szString == null || szString.length() == 0 )
			throw new ExceptionInvalidArgument();
		// getBytes uses the platform default charset, so non-ASCII text can encode to different
		// hex on different platforms.
		return toTwoByteAsciiHex( szString.getBytes() );
	}
    
    /**	Convert a byte array to a two byte ascii hex
     */
    public static String toTwoByteAsciiHex( byte[] abyData ) throws ExceptionInvalidArgument
	{
		if ( abyData == null || abyData.length == 0 )
			throw new ExceptionInvalidArgument();

		int nValue;
		// The output is always exactly twice the input length, two ASCII characters per byte.
		byte[] abyConvertedValue = new byte[ abyData.length * 2 ];
		int nConvertedIndex = 0;
		int nOriginalIndex;
		
		for ( nOriginalIndex = 0; nOriginalIndex < abyData.length; nOriginalIndex++ ) {
			//	Zero out all bits above the lower byte.  Required because Integer class sign
			//	extends raw byte values from String class.
			nValue = abyData[ nOriginalIndex ];
			// Example: byte 0xC3 reads as -61; masking gives 195, and only then do the two nybbles
			// split as 12 and 3.
			nValue &= 0x00FF;
			
			//	Isolate the two nybbles and convert to unsigned ascii hex.
			int nValueHigh = (nValue & 0xF0) >> 4;
			// Digits above 9 map to uppercase letters, so 0xC3 becomes "C3". Lowercase is never
			// produced.
			if ( nValueHigh >= 10 )
				nValueHigh = nValueHigh - 10 + 'A';
			else
				nValueHigh = nValueHigh + '0';
			int nValueLow = nValue & 0x0F;
			if ( nValueLow >= 10 )
				nValueLow = nValueLow - 10 + 'A';
			else
				nValueLow = nValueLow + '0';
				
			abyConvertedValue[ nConvertedIndex++ ] = (byte) nValueHigh;
			abyConvertedValue[ nConvertedIndex++ ] = (byte) nValueLow;
		}
			
		return new String( abyConvertedValue );
	}
	
    /**	Convert a string from two byte ascii hex to raw bytes.
     */
	public static String fromTwoByteAsciiHex( String szString ) throws ExceptionInvalidArgument
	{
		if ( szString == null || szString.length() == 0 )
			throw new ExceptionInvalidArgument();
		try {
			//	Divide by two because this method of byte conversion converts two-bytes ascii-hex to one byte of raw data.
			byte[] abyOriginalValue = szString.getBytes();
			byte[] abyConvertedValue = new byte[ abyOriginalValue.length / 2 ];
			int nConvertedIndex = 0;
			int nOriginalIndex;
			
			for ( nOriginalIndex = 0; nOriginalIndex < abyOriginalValue.length; nOriginalIndex++ ) {
				int nNybbleHigh = abyOriginalValue[ nOriginalIndex ];
				// Only '0'-'9' and uppercase 'A'-'F' are accepted. Lowercase hex is rejected,
				// which matches what toTwoByteAsciiHex emits.
				if ( nNybbleHigh >= 'A' && nNybbleHigh <= 'F' )
					nNybbleHigh = nNybbleHigh  - 'A' + 10;
				else if ( nNybbleHigh >= '0' && nNybbleHigh <= '9' )
					nNybbleHigh = nNybbleHigh - '0';
				else
					throw new ExceptionInvalidArgument();
				nNybbleHigh = nNybbleHigh << 4;
				nNybbleHigh &= 0x00F0;
				
				// This consumes the second character of the pair. On odd-length input it runs past
				// the array end, and the catch below turns that into ExceptionInvalidArgument.
				nOriginalIndex++;
				int nNybbleLow = abyOriginalValue[ nOriginalIndex ];
				if ( nNybbleLow >= 'A' && nNybbleLow <= 'F' )
					nNybbleLow = nNybbleLow  - 'A' + 10;
				else if ( nNybbleLow >= '0' && nNybbleLow <= '9' )
					nNybbleLow = nNybbleLow - '0';
				else
					throw new ExceptionInvalidArgument();
				nNybbleLow &= 0x000F;
				
				abyConvertedValue[ nConvertedIndex++ ] = (byte) (nNybbleHigh | nNybbleLow);
			}
			// The bytes are decoded with the platform default charset, so a round trip holds only
			// under the charset used to encode.
			return new String( abyConvertedValue );
		} catch ( Exception ex ) {
			// Every failure, whether a bad digit or an index overrun, is reported as
			// ExceptionInvalidArgument.
			throw new ExceptionInvalidArgument();
		}
	}
	
	/** Returns true if both values are equal.  Handles null values.
	 */
	public static boolean stringsEqual( String sz1, String sz2 )
	{
		// Two nulls compare equal. A null and a non-null never do.
		return (sz1 == null) ? sz2 == null : sz1.equals( sz2 );
	}
	
	/** Helper to convert an array into a string format.
	 * 	
	 * 	@param	aoArr	Array of objects to convert to string.
	 */
	public static String arrayToString( Object[] aoArr )
	{
		StringBuffer sbResult = new StringBuffer();
		
		sbResult.append( '[' );
		// aoArr must not be null. Null elements print as "null", e.g. {1,"a",null} gives
		// "[1,a,null]".
		for ( int nIndex = 0; nIndex < aoArr.length; nIndex++ ) {
			if ( nIndex > 0 )
				sbResult.append( ',' );
			sbResult.append( aoArr[ nIndex ] );
		}
		sbResult.append( ']' );
		return sbResult.toString(); 
	}
	
	/**
	 * Returns the index of <code>szValue</code> in array element <code>aszSet</code>, or -1.
	 */
	public static int findStringInArray( String szValue, String[] aszSet )
	{
		for ( int nIndex = 0; nIndex < aszSet.length; nIndex++ ) {
			// szValue must not be null, but null entries in aszSet are tolerated. The first match
			// wins.
			if ( szValue.equals( aszSet[ nIndex ] ) ) {
				return nIndex;
			}
		}
		return -1;
	}

  /** Simply convenience method to determine if a string is not empty.
	*/
	public static boolean isNotEmpty( String szValue ) {
		// A whitespace-only string counts as empty.
		return (szValue != null && szValue.trim().length() > 0);
	}

	/**
	 * Generate an Object.toString like result that writes the class-name and hexadecimal identity-code.
	 */
	public static String toSystemString(Object obj)
	{
		// mimic the toString() of Object...
		if(obj==null)
			return String.valueOf((Object) null);
		else {
			String szClassname = obj.getClass().getName();
			// Drops the package but keeps any '$' of a nested class, so "a.b.Outer$In" gives
			// "Outer$In@" plus the hex hash.
			return szClassname.substring(szClassname.lastIndexOf('.')+1) +
		           '@' +
				   Integer.toHexString(obj.hashCode());
		}
	}

    /**
     * Generates a SHA/SHA1 hash for (suspected) text.
     */
    public static byte[] getShaHash( String szValue ) throws ExceptionRequestFailed, ExceptionInvalidArgument {
		if ( szValue == null || szValue.length() == 0 )
			throw new ExceptionInvalidArgument();
		try {
			// "SHA" is the standard JCA name for SHA-1, a 20-byte digest. A missing provider is
			// reported as ExceptionRequestFailed.
			MessageDigest md = MessageDigest.getInstance( "SHA" );
			md.update( szValue.getBytes() );
			return md.digest();	
		} catch ( NoSuchAlgorithmException ex ) {
			throw new ExceptionRequestFailed();
		}
    }
    
    /**
     * Generates a SHA/SHA1 hash for (suspected) text and returns it as two byte ascii hex.
     */
    public static String getShaHashAsHexString( String szValue ) throws ExceptionRequestFailed, ExceptionInvalidArgument {
		if ( szValue == null || szValue.length() == 0 )
			throw new ExceptionInvalidArgument();
					
		try {
			//	Get hash of the original value.
			MessageDigest md = MessageDigest.getInstance( "SHA" );
			md.update( szValue.getBytes() );
			byte[] abyHashValue = md.digest();	
			// The 20-byte digest becomes 40 hex characters. The digest is never empty, so this
			// catch only maps the declared exception.
			return StringUtilities.toTwoByteAsciiHex( abyHashValue );
		} catch ( ExceptionInvalidArgument ex ) {
			throw new ExceptionRequestFailed();
		} catch ( NoSuchAlgorithmException ex ) {
			throw new ExceptionRequestFailed();
		}
    }
    
    /** Decode a base64-encoded string */
    public static byte[] decodeBase64(String szBase64) throws ExceptionInvalidArgument {
        
        // szBase64 must not be null. Only surrounding whitespace and trailing '=' are removed; any
        // other character outside the dictionary throws.
        szBase64 = szBase64.trim();
        while (szBase64.length() > 0 && szBase64.charAt(szBase64.length()-1) == '=')
            szBase64 = szBase64.substring(0, szBase64.length() - 1);
        
        // Each character carries 6 bits, rounded down to whole bytes. Example: "TWE=" leaves
        // "TWE", 18 bits, so 2 bytes.
        int len = (szBase64.length() * 3) / 4;
        byte[] baOut = new byte[len];
        int outIdx = 0;
        int curBits = 0;
        int numBits = 0;
        
        int inIdx = 0;
        // The loop is bounded by the output size, so the spare low bits of the last character are
        // dropped.
        while (outIdx < baOut.length) {
            
            int newBits = BASE64_DICTIONARY.indexOf(szBase64.charAt(inIdx++));
            if (newBits == -1)
                throw new ExceptionInvalidArgument();
            
            curBits = (curBits<<6) | (newBits & 0x3f);
            numBits += 6;
            
            if (numBits >= 8) {
                // This emits the top 8 pending bits. The byte cast discards older high bits still
                // left in curBits.
                baOut[outIdx++] = (byte)(curBits>>(numBits-8));
                numBits -= 8;
            }
            
        }
        
        return baOut;
        
    }
    
    /** Encode bytes in base64 encoding */
    public static String encodeAsBase64(byte[] baIn) {
        
        StringBuffer sbOut = new StringBuffer();
        
        int curBits = 0;
        int numBits = 0;
        
        int inIdx = 0;
        while (inIdx < baIn.length) {
            curBits = (curBits<<8) | (baIn[inIdx++] & 0xff);
            numBits += 8;
            while (numBits >= 6) {
                int val = (curBits>>(numBits-6)) & 0x3f;
                sbOut.append(BASE64_DICTIONARY.charAt(val));
                numBits -= 6;
            }
        }
        
        // remBits counts the real input bits left in the final group. Once they are used up, zero
        // sextets become '='. Example: the single byte 0x4D yields "TQ==".
        int remBits = numBits;
        
        // Zero bits are appended until numBits returns to 0, which completes the last 4-character
        // group.
        while (numBits != 0) {
            curBits = curBits<<8;
            numBits += 8;
            while (numBits >= 6) {
                int val = (curBits>>(numBits-6)) & 0x3f;
                
                // Pad with '=' once the remaining input bits are used up
                if (val == 0 && remBits <= 0)
                    sbOut.append('=');
                else
                    sbOut.append(BASE64_DICTIONARY.charAt(val));
                
                numBits -= 6;
                remBits -= 6;
            }
        }
        
        return sbOut.toString();
    }
    
    /**
     * Position in this string is the 6-bit value, for both encoding and decoding.
     */
    private static final String BASE64_DICTIONARY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    
    /**
     * Generates a SHA/SHA1 hash for a chunk of binary data and returns it as two byte ascii hex.
     */
    public static String getShaHashAsHexStringFromByteArray( byte[] value ) throws ExceptionRequestFailed, ExceptionInvalidArgument {
		// Unlike the String variants, an empty array is accepted and hashed.
		if ( value == null  )
			throw new ExceptionInvalidArgument();
					
		try {
			//	Get hash of the original data.
			MessageDigest md = MessageDigest.getInstance( "SHA" );
			md.update( value );
			byte[] abyHashValue = md.digest();	
			return StringUtilities.toTwoByteAsciiHex( abyHashValue );
		} catch ( ExceptionInvalidArgument ex ) {
			throw new ExceptionRequestFailed();
		} catch ( NoSuchAlgorithmException ex ) {
			throw new ExceptionRequestFailed();
		}
    }
}
