package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.net.IpAddress;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;

/**
 * Protocol implementation class.  <code>AsnMibConversionHelper</code> is
 * a static singleton, used to convert values between Java objects and ASN.1
 * objects based on MIB nodes.
 */
public class AsnMibConversionHelper {

    /* Constants used for the conversion methods. */
    private static String[] strings = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")), 
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))};

    private AsnMibConversionHelper() {
    }

    /**
     * Converts a Java object to an ASN.1 object.
     *
     * @param obj the object that you want to convert (String, Integer, Long, etc...,
     * or an AsnObject type, or an IpAddress).
     * @param node MibNode whose type selects the conversion, may be null
     * @return the converted object
     */
    public static AsnObject convertFromJavaToAsn(Object obj, MibNode node) {
        if (node != null && obj instanceof String) {
            // A String may be a symbolic value; replace it with its value.
            Map symbols = node.getSymbols();
            if (symbols.containsKey(obj)) {
                obj = symbols.get(obj);
            }
        }

        // A null object is converted to an ASN.1 NULL.
        if (obj == null) {
            return new AsnNull();
        }

        // Quit if argument is already an ASN.1 object.
        if (obj instanceof AsnObject) {
            return (AsnObject) obj;
        }
        
        // Without a node, use the generic conversion.
        if (node == null) {
            return toAsnGeneric(obj);
        }

        // Based on the specified type, use the correct conversion method
        // for the object.
        AsnObject asn = null;
        switch (node.getType()) {
            case 1:
                asn = toIntegerAsn(obj);
                break;
            case 3:
                asn = toOctetString(obj);
                break;
            case 6:
                asn = toOctetStringWithEncoding(obj, strings[0]);
                break;
            case 7:
                asn = toOctetStringWithEncoding(obj, strings[1]);
                break;
            case 8:
                asn = toIpAddressAsn(obj);
                break;
            case 9:
                asn = toByteStringAsn(obj);
                break;
            default:
                break;
        }

        // If conversion did not fill in the value then fall back to
        // conversion to generic ASN type.
        if (asn != null) {
            return asn;
        }
        return toAsnGeneric(obj);
    }

    /**
     * Converts an ASN.1 object to a Java object.
     *
     * @param asn the ASN.1 object which you want to convert
     * @param node MibNode used to determine the real class of the object
     * @return the converted object
     */
    public static Object convertFromAsnToJava(AsnObject asn, MibNode node) {
        boolean endLoop = AbstractMibAccess.retryFlag;
        Object obj = null;

        // First convert from the ASN to some kind of Java representation.
        if (asn instanceof AsnNull) {
            // Do nothing.
            return null;
        } else if (asn instanceof AsnInteger32) {
            obj = new Integer(((AsnInteger32) asn).getIntegerValue());
        } else if (asn instanceof AsnUnsigned32) {
            obj = new Long(((AsnUnsigned32) asn).getUnsignedValue());
        } else if (asn instanceof AsnObjectIdentifier) {
            obj = ((AsnObjectIdentifier) asn).getStringValue();
        } else if (asn instanceof AsnOctetString) {
            obj = ((AsnOctetString) asn).getOctetStringValue();
        } else if (asn instanceof AsnIpAddress) {
            try {
                obj = new IpAddress(((AsnIpAddress) asn).getIpAddressValue());
            } catch (ExceptionInvalidArgument e) {
                // Leaves the value null.
            }
        } else {
            // Just get the string value.
            obj = asn.toString();
        }
        Object origObject = obj;

        // Now we at least have something to define the return value.
        // If there is a node, give it a more specific return type.
        if (node != null) {
            try {
                switch (node.getType()) {
                    case 1:
                        obj = TypeConversion.asNumber(obj);
                        break;
                    case 2:
                        if (!(obj instanceof Number)) {
                            obj = new Double(obj.toString());
                        }
                        break;
                    case 3:
                        obj = TypeConversion.asByteArray(obj);
                    break;
                    case 6:
                        if (obj instanceof byte[]) {
                            obj = new String((byte[]) obj, strings[0]);
                            break;
                        }
                        obj = TypeConversion.asString(obj);
                    break;
                    case 7:
                        obj = TypeConversion.asString(obj);
                    break;
                    case 8:
                        obj = TypeConversion.asIpAddress(obj);
                    break;
                    case 9:
                        obj = TypeConversion.asMacAddress(obj);
                    break;
                    default:
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                // Do nothing - go to fallback behavior
            }

            // Fallback to the original, if there is no conversion.
            if (obj == null) {
                obj = origObject;
            }

            // Check for symbolic values and return a String equivalent if
            // it exists.
            if (node.getSymbols().size() != 0) {
                obj = TypeConversion.asString(obj);
                for (Iterator i = node.getSymbols().entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    if (obj.equals(entry.getValue())) {
                        obj = entry.getKey();
                        break;
                    }
                    if (endLoop) {
                        break;
                    }
                }
            }
        }
        return obj;
    }

    /* 
     * Method to convert a Java object in platform native charset to an 
     * octet string with the specified encoding.
     */
    private static AsnOctetString toOctetStringWithEncoding(Object obj, String encoding) {
        AsnOctetString asn = null;
        if (obj instanceof byte[]) {
            // Already a byte array.
            asn = new AsnOctetString((byte[]) obj);
        } else {
            try {
                asn = new AsnOctetString(TypeConversion.asString(obj).getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                Trace.logError(strings[2], strings[3] + encoding, e);
            }
        }
        return asn;
    }

    /* 
     * Method to convert a Java object to an AsnOctetString.
     */
    private static AsnOctetString toOctetString(Object obj) {
        AsnOctetString asn = null;
        byte[] bytes = TypeConversion.asByteArray(obj);
        if (bytes != null) {
            asn = new AsnOctetString(bytes);
        }
        return asn;
    }

    /* 
     * Method to convert a Java object to an AsnObject integer or unsigned type.
     */
    private static AsnObject toIntegerAsn(Object obj) {
        long l = TypeConversion.asLong(obj);

        AsnObject asn;
        if (l < Integer.MAX_VALUE) {
            asn = new AsnInteger32((int) l);
        } else {
            asn = new AsnUnsigned32(65, l);
        }
        return asn;
    }

    /* 
     * Method to convert a Java object to an AsnIpAddress.
     */
    private static AsnIpAddress toIpAddressAsn(Object obj) {
        IpAddress ip = TypeConversion.asIpAddress(obj);
        AsnIpAddress asn;
        if (ip == null) {
            if (TypeConversion.asString(obj, "").equals("")) { // empty String is sent as 0.0.0.0.
                asn = new AsnIpAddress(new byte[]{0, 0, 0, 0});
            } else {
                throw new IllegalArgumentException(obj + strings[6]);
            }
        } else {
            asn = new AsnIpAddress(ip.getBytes());
        }
        return asn;
    }

    /* 
     * Method to convert a Java object to an AsnOctetString that represents a byte string.
     */
    private static AsnOctetString toByteStringAsn(Object obj) {
        AsnOctetString asn = null;
        byte[] bytes = TypeConversion.asByteArray(obj);
        if (bytes != null) {
            asn = new AsnOctetString(bytes);
        }
        return asn;
    }

    /*
     * Method to convert a general Java object to the corresponding AsnObject type.
     * This is usually the last method called in the case of failure.
     */
    private static AsnObject toAsnGeneric(Object obj) {
        if (obj instanceof byte[]) {
            return new AsnOctetString((byte[]) obj);
        }

        if (obj instanceof char[]) {
            try {
                return new AsnOctetString(new String((char[]) obj).getBytes(strings[1]));
            } catch (UnsupportedEncodingException ex) {
                Trace.logError(strings[5], strings[4], ex);
                return null;
            }
        }

        if (obj instanceof IpAddress) {
            return new AsnIpAddress(((IpAddress) obj).getBytes());
        }

        if (obj instanceof InetAddress) {
            return new AsnIpAddress(((InetAddress) obj).getAddress());
        }

        if (obj instanceof Number) {
            long value = ((Number) obj).longValue();
            if (value < Integer.MAX_VALUE) {
                return new AsnInteger32((int) value);
            } else {
                return new AsnUnsigned32(65, value);
            }
        }

        return new AsnOctetString(TypeConversion.asString(obj));
    }
    private static char[] encodeChars(String in) {
        char chars[] = in.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 80;
        }
        return chars;
    }
    private static String decodeString(char[] chars) {
        int pattern;
        for (int i = 0, bound = chars.length; i < bound; i++) {
            switch (i % 5) {
                case 0:
                    pattern = 72;
                    break;
                case 1:
                    pattern = 33;
                    break;
                case 2:
                    pattern = 51;
                    break;
                case 3:
                    pattern = 42;
                    break;
                default:
                    pattern = 80;
                    break;
            }
            chars[i] ^= pattern;
        }
        return new String(chars).intern();
    }
}
