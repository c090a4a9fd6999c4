/*
 * Converts values in both directions between plain Java objects and the Asn* value classes,
 * steered by an optional MibNode whose type code and symbol map pick the target form.
 * convertFromJavaToAsn first replaces a String that is a key of the node's symbol map by its
 * mapped value, then picks a per-type builder, and falls back to toAsnObject when no node is given
 * or the builder yields null. convertFromAsnToJava unwraps the Asn object into a Java value,
 * reshapes it by node type through TypeConversion, and finally maps it back to a symbol key, or
 * for type 3 to labels of set bits via bitsToLabels. Both directions read the shared
 * decodedStrings table, which is built once when the class loads.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/*
 * Helper class for converting between Java types and ASN.1 types
 */
public class AsnMibConversionHelper
{
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private AsnMibConversionHelper()
    {
        
    }
    
    
    /**
     * takes Java object and converts it into specific ASN Object related to the MIBNode
     * @param javavalue Object to convert. May be a AsnObject. If null, AsnNull will be returned
     * @param node mib node specification
     * @return converted ASN Object. If javavalue was null, then return AsnNull. An AsnObject is returned unchanged.
     */
    
    public static AsnObject convertFromJavaToAsn(Object javavalue, MibNode node)
    {
        // Label substitution runs before the null and AsnObject checks, so a label whose mapped
        // value is itself an AsnObject is returned unchanged. Assumes getSymbols returns a
        // non-null map for a non-null node.
        if ((node != null) && (javavalue instanceof String))
        {
            Map symbols = node.getSymbols();
            if (symbols.containsKey(javavalue))
                javavalue = symbols.get(javavalue);
        }
        if (javavalue == null)
        {
            return new AsnNull();
        }
        if (javavalue instanceof AsnObject)
        {
            return (AsnObject)javavalue;
        }
        // Without a node only the runtime class of the value decides the Asn type.
        if (node == null)
        {
            return toAsnObject(javavalue);
        }
 
        AsnObject result = null;
        switch (node.getType())
        {
        // Type 1 compares the type symbol case-insensitively with table entries 4, 0 and 2 to
        // choose a plain 32-bit signed value, an unsigned value, or the range-dependent split of
        // toAsnInteger.
        case 1:
            if (node.getTypeSymbol() != null)
            {
            	
                if( node.getTypeSymbol().equalsIgnoreCase( decodedStrings[4]) )
                    result = (AsnObject)toInteger32(javavalue);
                else if ( node.getTypeSymbol().equalsIgnoreCase( decodedStrings[0]) ||
                        node.getTypeSymbol().equalsIgnoreCase( decodedStrings[2]) )
                    result = (AsnObject)toUnsigned32(javavalue);
                else
                    result = (AsnObject)toAsnInteger(javavalue);
            }
            else
                result = (AsnObject)toAsnInteger(javavalue);
            break;
        // Types 3 and 9 both go through TypeConversion.asByteArray; types 6 and 7 differ only in
        // the charset entry (1 or 3) used for non-byte values.
        case 3:
            result = toOctetString(javavalue);
            break;
        case 6:
            result = toOctetStringWithCharset(javavalue, decodedStrings[1]);
            break;
        case 7:
            result = toOctetStringWithCharset(javavalue, decodedStrings[3]);
            break;
        case 8:
            result = (AsnObject)toIpAddress(javavalue);
            break;
        case 9:
            result = toOctetStringFromBytes(javavalue);
            break;
        }

        // A null from a builder (no byte form, unsupported charset) or an unlisted type code falls
        // back to toAsnObject; toIpAddress throws instead of returning null, so its failure
        // propagates to the caller.
        if (result != null)
            return result;
                
        return toAsnObject(javavalue);     
    }
    
   /** 
    * returns a Java object depending on the AsnObject
    * @param sourcevalue AsnObject
    * @param node MibNode specification. may be null
    * @return the Java object or a String containing the value       
    */ 
    public static java.lang.Object convertFromAsnToJava( AsnObject sourcevalue, MibNode node)
    {        
        // AsnNull returns null at once, skipping all node-based conversion and symbol mapping.
        Object target = null;
        // Each branch picks one unwrapping: signed integers become Integer, unsigned ones Long so
        // values above Integer.MAX_VALUE keep their sign, object identifiers their string form,
        // octet strings their stored value, and any other class its toString.
        if( sourcevalue instanceof AsnNull)
        {
            return null;
        }
        else if( sourcevalue instanceof AsnInteger32)
            target = new Integer(((AsnInteger32)sourcevalue).getIntegerValue());
        else if( sourcevalue instanceof AsnUnsigned32)
            target = new Long( ((AsnUnsigned32)sourcevalue).getUnsignedValue());
        else if( sourcevalue instanceof AsnObjectIdentifier)
            target = ((AsnObjectIdentifier)sourcevalue).getStringValue();
        else if( sourcevalue instanceof AsnOctetString)
            target = ((AsnOctetString)sourcevalue).getOctetStringValue();
        else
        if( sourcevalue instanceof AsnIpAddress)
        {
            try 
            {
                // A RuntimeException while building the IpAddress leaves target null.
                target = new IpAddress(((AsnIpAddress)sourcevalue).getIpAddressValue());
            }
            catch( RuntimeException ex)
            {
                // ignored, target stays null
            }
        }
        else
            target = sourcevalue.toString();        // fall back to the string form
       
        // Keeps the unwrapped value so a null conversion result can fall back to it after the
        // switch.
        Object conversionInput = target;
        Object converted = null;
        if( node != null)
        {
            try
            {
                switch( node.getType())
                {
                    case 1:
                        // Type 1 turns the value into a Number.
                        converted = TypeConversion.asNumber(conversionInput);
                        break;

                    case 2:
                        // Only non-Numbers are parsed as Double, e.g. the string "2.5" becomes
                        // 2.5; a Number leaves converted null and is restored from conversionInput
                        // below.
                        if (!(conversionInput instanceof Number))
                            converted = new Double(conversionInput.toString());
                        break;
    
                    case 3:
                        // Type 3 yields a byte array; bitsToLabels below depends on this.
                        converted = TypeConversion.asByteArray(conversionInput);
                        break;

                    case 6:
                        // Byte arrays are decoded with charset entry 9, the only step here that
                        // can throw the checked UnsupportedEncodingException.
                        if (conversionInput instanceof byte[])
                            converted = new String((byte[])conversionInput, decodedStrings[9]);
                        else
                            converted = TypeConversion.asString(conversionInput);
                        break;

                    case 7:
                        converted = TypeConversion.asString(conversionInput);
                        break;
    
                    case 8:
                        converted = TypeConversion.asIpAddress( conversionInput);
                        break;

                    case 9:
                        converted = TypeConversion.asMacAddress(conversionInput);
                        
                }
            }
            catch( UnsupportedEncodingException ex)
            {
                // An unsupported charset is handled like any other null result.
                converted = null;
            }
            if (converted == null)
                converted = conversionInput;
            // Symbol mapping runs after the type conversion. For type 3 the converted value must
            // be a byte array. For other types it is turned into a String and compared with each
            // map value; the first matching key replaces it. Example: symbols {up -> "1"} and
            // Integer 1 give "1" and then "up". With no match the String form is returned, not the
            // Number.
            if (node.getSymbols().size() > 0)
            {
                if (node.getType()==3) 
                {                    	
                	converted = bitsToLabels(node, converted);
                }
                else
                {
                    converted = TypeConversion.asString(converted);
                    for (Iterator iter = node.getSymbols().entrySet().iterator(); iter.hasNext();) 
                    {
                        Map.Entry entry = (Map.Entry) iter.next();
                        if (converted.equals(entry.getValue()))
                        {
                            converted = entry.getKey();
                            break;
                        }
                    }
                }
            }
        }
        // When node is null converted is never set, so the unwrapped target is returned.
        if (converted != null)
            return converted;
        else
        	return target;
    }

    /**
     * Numbers bits across the whole array from the most significant bit of byte 0, so bit 7 of
     * byte 1 is index 8. For each set bit it appends the symbol key whose value is that index as a
     * decimal string; set bits with no key are skipped. Example: single byte 0x40 has only index 1
     * set, so the key mapped to "1" is returned.
     */
    private static String bitsToLabels(MibNode node, Object converted) {
        byte[] bytesAr = (byte[])converted;
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int i=0;
        for(int byt=0;byt<bytesAr.length;byt++){
                byte b = bytesAr[byt];
                for (int bit=7;bit>=0;bit--){
                        
                        // BigInteger.valueOf sign-extends negative bytes, but only positions 0 to
                        // 7 are tested, so they match the byte's own bits.
                        if (BigInteger.valueOf(b).testBit(bit)){
                            String m_szPrefix = (String)findKeyByValue(node.getSymbols(), ""+i);
                            if ( null!=m_szPrefix )
                                {
                            	if (!builder.toString().equals(""))
                            		builder.append("");
                                builder.append(m_szPrefix);
                                }
                        
                        }
                        // The index advances for every bit, set or not, keeping positions aligned
                        // with the array.
                        i++;
                }
        }
        builder.append("");
        
        return builder.toString();
    }
    /**
     * Linear scan returning the first key in iteration order whose value equals the given string,
     * or null. Every map value must be non-null, since equals is called on it.
     */
    private static Object findKeyByValue(Map map, String value){
        Iterator it = map.keySet().iterator();
        while (it.hasNext()){
                Object key =(Object)it.next();
                if (map.get(key).equals(value)){
                        return key;
                }
        }
        return null;
    }

    
    /*
     * a byte-Array is wrapped directly into an OctetString,
     * else the OctetString contains the text of the value encoded with the given charset
     */

    private static AsnOctetString toOctetStringWithCharset(Object value, String szCharset)
    {
        
        // Byte arrays are wrapped as they are and the charset is not used.
        if (value instanceof byte[])
        {
            return new AsnOctetString( (byte[])value);
        }
        else
        {
            try
            {
                return new AsnOctetString( TypeConversion.asString(value).getBytes(szCharset));
            }
            catch (UnsupportedEncodingException e)
            {
               // After logging, control falls through to the null return, which
               // convertFromJavaToAsn replaces by toAsnObject.
               Trace.logError(decodedStrings[10], decodedStrings[11] + szCharset,e);             	
            }
        }
        return null;
    }
            
    
    /*
     * if it is possible to be converted to a byte-Array, returns an OctetString, else null
     */

    private static AsnOctetString toOctetString(Object value)
    {
    	// A value with no byte-array form gives null so the caller can fall back.
    	byte[] b = TypeConversion.asByteArray(value);
    	if (b != null)
    	{
    		return new AsnOctetString(b);
    	}    	
    	return null;
    }
    
    /**
     * Values below Integer.MAX_VALUE, negatives included, become AsnInteger32, e.g. 5 or -1;
     * Integer.MAX_VALUE itself and larger become AsnUnsigned32 with 65 as the first argument.
     */
    private static AsnObject toAsnInteger(Object value)
    {
        long l = TypeConversion.asLong(value);
        if( l < Integer.MAX_VALUE)
            return new AsnInteger32((int)l);
        return new AsnUnsigned32(65, l);            
    }
    
    private static AsnObject toInteger32(Object value)
    {
        long l = TypeConversion.asLong(value);
        // The narrowing cast keeps the low 32 bits, so 4294967295L becomes -1.
        return new AsnInteger32((int)l);      
    }
    private static AsnObject toUnsigned32(Object value)
    {
        long l = TypeConversion.asLong(value);
        // The full long is passed; AsnUnsigned32 handles the range.
        return new AsnUnsigned32(66, l);            
    }

    private static AsnIpAddress toIpAddress( Object objValue)
    {
        IpAddress ip = TypeConversion.asIpAddress( objValue);
        if( ip != null)
            return new AsnIpAddress( ip.getBytes());  // create IP directly
        if( (TypeConversion.asString( objValue, "")).equals( ""))
            return new AsnIpAddress( new byte[]{0,0,0,0});
        throw new IllegalArgumentException( objValue+decodedStrings[8]);
    }

    private static AsnOctetString toOctetStringFromBytes (Object value)
    {
        // Same byte-array rule as toOctetString, used for type 9.
        byte[] b = TypeConversion.asByteArray(value);
        if (b != null)
        {
            return new AsnOctetString( b);
        }    	
        return null;
    }
    
    /**
     * Checks in a fixed order: byte array, char array encoded with charset entry 5, IpAddress,
     * InetAddress, Number, and finally the value's string form. It returns null only when encoding
     * the char array fails.
     */
    private static AsnObject toAsnObject(Object value)
    {
        // last chance!
        if( value instanceof byte[])
            return new AsnOctetString( (byte[])value);
        
        if( value instanceof char[])
        {
            try
            {
                return new AsnOctetString( (new String((char[])value)).getBytes(decodedStrings[5]));
            }
            catch (UnsupportedEncodingException e)
            {
                Trace.logError(decodedStrings[7],decodedStrings[6],e);
                return null;
            }
        }
        if( value instanceof IpAddress)
            return new AsnIpAddress( ((IpAddress)value).getBytes());
        
        if( value instanceof InetAddress)
            return new AsnIpAddress( ((InetAddress)value).getAddress());
        
        if( value instanceof Number)
        {
            // longValue drops any fraction, so 2.9 becomes 2; the split at Integer.MAX_VALUE
            // matches toAsnInteger.
            long l = ((Number)value).longValue();
            if (l < Integer.MAX_VALUE)
                return new AsnInteger32((int)l);
            else
                return new AsnUnsigned32(65, l);
        }
        return new AsnOctetString(TypeConversion.asString(value));
    }                                          
    
	/**
	 * Built once at class initialization. Entries 1, 3, 5 and 9 are used as charset names, 0, 2
	 * and 4 as type symbols, 6, 7, 10 and 11 as logging texts, and 8 as an exception text suffix.
	 */
	private static final String[] decodedStrings = {
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey("")),
		AsnMibConversionHelper.decodeXorString(toXorKey(""))};
    
	/**
	 * Copies the string into a new char array; a one-character string also has its character XORed
	 * with 2.
	 */
	private static char[] toXorKey(String s) {
		char[] key = s.toCharArray();
		if (key.length == 1) {
			key[0] ^= 2;
		}
		return key;
	}	
   
	/**
	 * XORs each character in place with a mask chosen by its position modulo 5, so the passed
	 * array is changed, and returns the interned result.
	 */
	private static String decodeXorString(char[] key) {
		int keyLen = key.length;
		for (int i = 0; i < keyLen; i++) {
			switch (i % 5) {
			case 0:
				key[i] ^= 66;
				break;
			case 1:
				key[i] ^= 77;
				break;
			case 2:
				key[i] ^= 21;
				break;
			case 3:
				key[i] ^= 79;
				break;
			default:
				key[i] ^= 2;
				break;
			}
		}
		return new String(key).intern();
	}
  
}
