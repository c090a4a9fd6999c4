package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

/**
 * This class handles conversion between a non-object native type to an object
 * type and vice-versa. This allows any class or primitive to easily be
 * converted to another type. Numeric values are converted through Number.
 * For more complex classes, a toString operation is performed.
 */
public class TypeConversion
{
    // private methods
    private TypeConversion()
    {
    }

    /**
     * Get the byte value of the specified object. This will return 0 if
     * the object is null or this cannot be converted to a byte.
     * @param o object to convert to byte
     * @return byte value
     */
    public static byte asByte(Object o)
    {
        return asByte(o, (byte)0);
    }

    /**
     * Get the byte value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to a byte.
     * @param o object to convert to byte
     * @param defaultValue default value if we cannot convert the value
     * @return byte value
     */
    public static byte asByte(Object o, byte defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        return n.byteValue();
    }

    /**
     * Get the char value of the specified object. This will return '\0'
     * if the object is null or this cannot be converted to a char.
     * @param o object to convert to char
     * @return char value
     */
    public static char asChar(Object o)
    {
        return asChar(o, '\0');
    }

    /**
     * Get the char value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to a char.
     * @param o object to convert to char
     * @param defaultValue default char value
     * @return char value
     */
    public static char asChar(Object o, char defaultValue)
    {
        String s = asString(o);
        if (s == null || s.length() == 0)
        {
            return defaultValue;
        }
        return s.charAt(0);
    }

    /**
     * Get the short value of the specified object. This will return 0 if
     * the object is null or this cannot be converted to a short.
     * @param o object to convert to short
     * @return short value
     */
    public static short asShort(Object o)
    {
        return asShort(o, (short)0);
    }

    /**
     * Get the short value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to a short.
     * @param o object to convert to short
     * @param defaultValue default short value
     * @return short value
     */
    public static short asShort(Object o, short defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        return n.shortValue();

    }

    /**
     * Get the int value of the specified object. This will return 0 if
     * the object is null or this cannot be converted to an int.
     * @param o object to convert to int
     * @return int value
     */
    public static int asInt(Object o)
    {
        return asInt(o, 0);
    }

    /**
     * Get the int value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to an int.
     * @param o object to convert to int
     * @param defaultValue default int value
     * @return int value
     */
    public static int asInt(Object o, int defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        return n.intValue();
    }

    /**
     * Get the boolean value of the specified object. This will return FALSE if
     * the object is null or this cannot be converted to a boolean. If the
     * String value begins with 't' or 'T' this will return TRUE. If the String
     * begins with 'f' or 'F' this will return FALSE.
     * @param o object to convert to boolean
     * @return boolean value
     */
    public static boolean asBoolean(Object o)
    {
        return asBoolean(o, false);
    }

    /**
     * Get the boolean value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to an boolean.
     * If the String value begins with 't' or 'T' this will return TRUE. If the
     * String begins with 'f' or 'F' this will return FALSE.
     * @param o object to convert to boolean
     * @param defaultValue default boolean value
     * @return boolean value
     */
    public static boolean asBoolean(Object o, boolean defaultValue)
    {
        String s = asString(o);
        if (s == null || s.length() <= 0)
        {
            return defaultValue;
        }
        switch (s.charAt(0))
        {
        case 't':
        case 'T':
            return true;
        case 'f':
        case 'F':
            return false;
        }
        return defaultValue;
    }

    /**
     * Get the long value of the specified object. This will return 0 if
     * the object is null or this cannot be converted to a long.
     * @param o object to convert to long
     * @return long value
     */
    public static long asLong(Object o)
    {
        return asLong(o, 0);
    }

    /**
     * Get the long value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to an long.
     * @param o object to convert to long
     * @param defaultValue default long value
     * @return long value
     */
    public static long asLong(Object o, long defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        return n.longValue();
    }

    /**
     * Get the float value of the specified object. This will return 0 if
     * the object is null or this cannot be converted to an float.
     * @param o object to convert to float
     * @return float value
     */
    public static float asFloat(Object o)
    {
        return asFloat(o, (float)0.0);
    }

    /**
     * Get the float value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to an float.
     * @param o object to convert to float
     * @param defaultValue default float value
     * @return float value
     */
    public static float asFloat(Object o, float defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        return n.floatValue();
    }

    /**
     * Get the double value of the specified object. This will return 0.0 if
     * the object is null or this cannot be converted to an double.
     * @param o object to convert to double
     * @return double value
     */
    public static double asDouble(Object o)
    {
        return asDouble(o, 0.0);
    }

    /**
     * Get the double value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to an double.
     * @param o object to convert to double
     * @param defaultValue default double value
     * @return double value
     */
    public static double asDouble(Object o, double defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        return n.doubleValue();
    }

    /**
     * Get an arbitrary precision integer value for the object. If the object is
     * null or unable to be turned into an integer value, a value of 0 will be
     * returned.
     * @param o object to convert to BigInteger
     * @return BigInteger value
     */
    public static BigInteger asBigInteger(Object o)
    {
        return asBigInteger(o, BigInteger.ZERO);
    }

    /**
     * Get an arbitrary precision integer value for the object. If the object is
     * null or unable to be turned into an integer value, the specified default
     * value will be returned.
     * @param o object to convert to BigInteger
     * @param defaultValue default value if we cannot convert the object
     * @return BigInteger value
     */
    public static BigInteger asBigInteger(Object o, BigInteger defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        try
        {
            return new BigInteger(n.toString());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }
    
    /**
     * Get an arbitrary precision decimal value for the object. If the object is
     * null or unable to be turned into an integer value, a value of 0 will be
     * returned.
     * @param o object to convert to BigDecimal
     * @return BigDecimal value
     */
    public static BigDecimal asBigDecimal(Object o)
    {
        return asBigDecimal(o, BigDecimal.valueOf(0L));
    }

    /**
     * Get an arbitrary precision decimal value for the object. If the object is
     * null or unable to be turned into an integer value, the specified default
     * value will be returned.
     * @param o object to convert to BigDecimal
     * @param defaultValue default value if we cannot convert the object
     * @return BigDecimal value
     */
    public static BigDecimal asBigDecimal(Object o, BigDecimal defaultValue)
    {
        Number n = asNumber(o, null);
        if (n == null)
        {
            return defaultValue;
        }
        try
        {
            return new BigDecimal(n.toString());
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    /**
     * Get the string value of the specified object. This will return null if
     * the object is null or this cannot be converted to a String.
     * @param o object to convert to string
     * @return String value
     */
    public static String asString(Object o)
    {
        return asString(o, null);
    }

    /**
     * Get the String value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to a String.
     * @param o object to convert to String
     * @param defaultValue default String value
     * @return String value
     */
    public static String asString(Object o, String defaultValue)
    {
        if (o == null)
        {
            return defaultValue;
        }
        if (o instanceof String)
        {
            return (String)o;
        }
        else if (o instanceof byte[])
        {
            try
            {
                return new String((byte[])o, strings[0]);
            }
            catch(UnsupportedEncodingException e)
            {
                return defaultValue;
            }
        }
        else if (o instanceof char[])
        {
            return new String((char[])o);
        }
        else if (o instanceof MacAddress)
        {
            return ((MacAddress)o).getString();
        }
        else if (o instanceof IpAddress)
        {
            return ((IpAddress)o).getString();
        }
        return o.toString();
    }

    /**
     * Get the IpAddress value of the specified object. This will return null if
     * the object is null or this cannot be converted to an IpAddress.
     * @param o object to convert to IpAddress
     * @return IpAddress value
     */
    public static IpAddress asIpAddress(Object o)
    {
        return asIpAddress(o, null);
    }

    /**
     * Get the IpAddress value of the specified object. This will return the
     * default value if the object is null or this cannot be converted to an
     * IpAddress.
     * @param o object to convert to IpAddress
     * @param defaultValue default IpAddress value
     * @return IpAddress value
     */
    public static IpAddress asIpAddress(Object o, IpAddress defaultValue)
    {
        try
        {
            if (o == null)
            {
                return defaultValue;
            }
            else if (o instanceof IpAddress)
            {
                return (IpAddress)o;
            }
            else if (o instanceof InetAddress)
            {
                return new IpAddress(((InetAddress)o).getAddress());
            }
            else if (o instanceof byte[])
            {
                return new IpAddress((byte[])o);
            }
            else if (o instanceof Number)
            {
                return new IpAddress(((Number)o).longValue());
            }
            else
            {
                return new IpAddress(asString(o, ""));
            }
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Get the MacAddress value of the specified object. This will return null if
     * the object is null or this cannot be converted to an MacAddress.
     * @param o object to convert to MacAddress
     * @return MacAddress value
     */
    public static MacAddress asMacAddress(Object o)
    {
        return asMacAddress(o, null);
    }

    /**
     * Get the MacAddress value of the specified object. This will return the
     * default value if the object is null or this cannot be converted to an
     * MacAddress.
     * @param o object to convert to MacAddress
     * @param defaultValue default MacAddress value
     * @return MacAddress value
     */
    public static MacAddress asMacAddress(Object o, MacAddress defaultValue)
    {
        try
        {
            if (o == null)
            {
                return defaultValue;
            }
            else if (o instanceof MacAddress)
            {
                return (MacAddress)o;
            }
            else if (o instanceof byte[])
            {
                return new MacAddress((byte[])o);
            }
            else
            {
                return new MacAddress(asString(o, ""));
            }
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    /**
     * Get the byte[] value of the specified object. This will return null if
     * the object is null or this cannot be converted to a byte[].
     * @param o object to convert to byte[]
     * @return byte[] value
     */
    public static byte[] asByteArray(Object o)
    {
        return asByteArray(o, null);
    }

    /**
     * Get the byte[] value of the specified object. This will return the default
     * value if the object is null or this cannot be converted to a byte[].
     * @param o object to convert to byte[]
     * @param defaultValue default byte[] value
     * @return byte[] value
     */
    public static byte[] asByteArray(Object o, byte[] defaultValue)
    {
        if (o == null)
        {
            return defaultValue;
        }
        if (o instanceof byte[])
        {
             return (byte[])o;
        }
        else if (o instanceof char[])
        {
            byte[] b = new byte[((char[])o).length * 2];
            ByteBuffer bb = ByteBuffer.wrap(b);
            CharBuffer cb = bb.asCharBuffer();
            cb.put((char[])o);
            return b;
        }
        else if (o instanceof short[])
        {
            byte[] b = new byte[((short[])o).length * 2];
            ByteBuffer bb = ByteBuffer.wrap(b);
            ShortBuffer cb = bb.asShortBuffer();
            cb.put((short[])o);
            return b;
        }
        else if (o instanceof int[])
        {
            byte[] b = new byte[((int[])o).length * 4];
            ByteBuffer bb = ByteBuffer.wrap(b);
            IntBuffer cb = bb.asIntBuffer();
            cb.put((int[])o);
            return b;
        }
        else if (o instanceof long[])
        {
            byte[] b = new byte[((long[])o).length * 8];
            ByteBuffer bb = ByteBuffer.wrap(b);
            LongBuffer cb = bb.asLongBuffer();
            cb.put((long[])o);
            return b;
        }
        else if (o instanceof float[])
        {
            byte[] b = new byte[((float[])o).length * 4];
            ByteBuffer bb = ByteBuffer.wrap(b);
            FloatBuffer cb = bb.asFloatBuffer();
            cb.put((float[])o);
            return b;
        }
        else if (o instanceof double[])
        {
            byte[] b = new byte[((double[])o).length * 8];
            ByteBuffer bb = ByteBuffer.wrap(b);
            DoubleBuffer cb = bb.asDoubleBuffer();
            cb.put((double[])o);
            return b;
        }
        else if (o instanceof InetAddress)
        {
            return ((InetAddress)o).getAddress();
        }
        else if (o instanceof IpAddress)
        {
            return ((IpAddress)o).getBytes();
        }
        else if (o instanceof MacAddress)
        {
            return ((MacAddress)o).getBytes();
        }
        else
        {
            String s = asString(o);
            if (s == null)
            {
                return defaultValue;
            }
            try
            {
                return s.getBytes(strings[0]);
            }
            catch(UnsupportedEncodingException e)
            {
            }
            return defaultValue;
        }
    }

    /**
     * Get the Number value of the specified object. A Number is returned as is,
     * a byte[] is read as a BigInteger and a Character as its code. Otherwise
     * the object is turned into a String and then into a BigInteger to represent
     * the object. If this conversion cannot be done BigInteger.ZERO is returned.
     * @param o object to convert to Number
     * @return Number value
     */
    public static Number asNumber(Object o)
    {
        return asNumber(o, BigInteger.ZERO);
    }

    /**
     * Get the Number value of the specified object. A Number is returned as is,
     * a byte[] is read as a BigInteger and a Character as its code. Otherwise
     * the object is turned into a String and then into a BigInteger to represent
     * the object. If this conversion cannot be done the default value is returned.
     * @param o object to convert to Number
     * @param defaultValue default Number value if we cannot perform the conversion
     * @return Number value
     */
    public static Number asNumber(Object o, Number defaultValue)
    {
        if (o != null)
        {
            if (o instanceof Number)
            {
                return (Number)o;
            }
            else if (o instanceof byte[])
            {
                return new BigInteger((byte[])o);
            }
            else if (o instanceof Character)
            {
                return new Integer((int)((Character)o).charValue());
            }
            else
            {
                String s = asString(o);
                if (s != null)
                {
                    try
                    {
                        return new BigInteger(s);
                    }
                    catch (NumberFormatException e)
                    {
                        // ignore exception and return default value instead
                    }
                }
            }
        }
        return defaultValue;
    }
    
    /**
     * Attempt to change a class object to a native primitive object. The object o can be of
     * any type. The cls parameter lists the type that should be used. If this type is
     * a primitive (int, float, etc) then this is changed to the class equivalent
     * (Integer, Float, etc). If o is already an instance of cls, then this just returns the
     * object as is. NOTE: Not all conversions are supported. It may not be possible to
     * convert between arbitrary classes. In such cases, null is returned.
     * @param o the object to convert
     * @param cls the new type for o
     * @return o after converting it to cls
     */
    public static Object asObject(Object o, Class cls)
    {
        return asObject(o, null, cls);
    }

    /**
     * Attempt to change a class object to a native primitive object. The object o can be of
     * any type. The cls parameter lists the type that should be used. If this type is
     * a primitive (int, float, etc) then this is changed to the class equivalent
     * (Integer, Float, etc). If o is already an instance of cls, then this just returns the
     * object as is. NOTE: Not all conversions are supported. It may not be possible to
     * convert between arbitrary classes. In such cases, the defaultValue is converted
     * to cls instead, or null is returned if there is no defaultValue.
     * @param o the object to convert
     * @param defaultValue the object to use if the request cannot be performed
     * @param cls the new type for o
     * @return o after converting it to cls
     */
    public static Object asObject(Object o, Object defaultValue, Class cls)
    {
        // first, if o is already of the correct class, simply return it
        if (cls.isInstance(o))
        {
            return o;
        }
        else if (cls.equals(bigDecimalClass == null ? (bigDecimalClass = loadClass(strings[3])) : bigDecimalClass))
        {
            return asBigDecimal(o, asBigDecimal(defaultValue));
        }
        else if (cls.equals(bigIntegerClass == null ? (bigIntegerClass = loadClass(strings[9])) : bigIntegerClass))
        {
            return asBigInteger(o, asBigInteger(defaultValue));
        }
        else if (cls.equals(booleanClass == null ? (booleanClass = loadClass(strings[2])) : booleanClass)
                || cls.equals(boolean.class))
        {
            return asBoolean(o, asBoolean(defaultValue));
        }
        else if (cls.equals(byteClass == null ? (byteClass = loadClass(strings[5])) : byteClass)
                || cls.equals(byte.class))
        {
            return new Byte(asByte(o, asByte(defaultValue)));
        }
        else if (cls.equals(byteArrayClass == null ? (byteArrayClass = loadClass(strings[12])) : byteArrayClass))
        {
            return asByteArray(o, asByteArray(defaultValue));
        }
        else if (cls.equals(characterClass == null ? (characterClass = loadClass(strings[1])) : characterClass)
                || cls.equals(char.class))
        {
            return new Character(asChar(o, asChar(defaultValue)));
        }
        else if (cls.equals(doubleClass == null ? (doubleClass = loadClass(strings[4])) : doubleClass)
                || cls.equals(double.class))
        {
            return new Double(asDouble(o, asDouble(defaultValue)));
        }
        else if (cls.equals(floatClass == null ? (floatClass = loadClass(strings[7])) : floatClass)
                || cls.equals(float.class))
        {
            return new Float(asFloat(o, asFloat(defaultValue)));
        }
        else if (cls.equals(integerClass == null ? (integerClass = loadClass(strings[13])) : integerClass)
                || cls.equals(int.class))
        {
            return new Integer(asInt(o, asInt(defaultValue)));
        }
        else if (cls.equals(longClass == null ? (longClass = loadClass(strings[8])) : longClass)
                || cls.equals(long.class))
        {
            return new Long(asLong(o, asLong(defaultValue)));
        }
        else if (cls.equals(ipAddressClass == null ? (ipAddressClass = loadClass(strings[10])) : ipAddressClass))
        {
            return asIpAddress(o, asIpAddress(defaultValue));
        }
        else if (cls.equals(macAddressClass == null ? (macAddressClass = loadClass(strings[11])) : macAddressClass))
        {
            return asMacAddress(o, asMacAddress(defaultValue));
        }
        else if (cls.equals(numberClass == null ? (numberClass = loadClass(strings[6])) : numberClass))
        {
            return asNumber(o, asNumber(defaultValue));
        }
        else if (cls.equals(shortClass == null ? (shortClass = loadClass(strings[15])) : shortClass)
                || cls.equals(short.class))
        {
            return new Short(asShort(o, asShort(defaultValue)));
        }
        else if (cls.equals(stringClass == null ? (stringClass = loadClass(strings[14])) : stringClass))
        {
            return asString(o, asString(defaultValue));
        }
        // NOTE: other classes could be handled here as well
        if (defaultValue == null)
        {
            return null;
        }
        return asObject(defaultValue, cls);
    }

    // lazily loaded class references
    static Class bigDecimalClass;
    static Class bigIntegerClass;
    static Class booleanClass;
    static Class byteClass;
    static Class byteArrayClass;
    static Class characterClass;
    static Class doubleClass;
    static Class floatClass;
    static Class integerClass;
    static Class longClass;
    static Class ipAddressClass;
    static Class macAddressClass;
    static Class numberClass;
    static Class shortClass;
    static Class stringClass;
    
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
    private static char[] toScrambledChars(String s)
    {
        char[] a = s.toCharArray();
        if (a.length == 1)
        {
            a[0] ^= (int)'{';
        }
        return a;
    }
    
    private static String unscramble(char[] a)
    {
        for (int i = 0, len = a.length; len > i; i++)
        {
            a[i] ^= ")}EA{".charAt(i % 5);
        }
        return (new String(a)).intern();
    }
    
    // string obfuscation
    private static String[] strings =
    {
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
        unscramble(toScrambledChars("")),
    };
}
