/*
 * Holds an RSA public key as a modulus and a public exponent, either given directly or read from
 * DER bytes, and turns them into a standard RSAPublicKeySpec for a KeyFactory. The byte
 * constructor reads a DER SEQUENCE and takes its first element as the modulus and its second as
 * the exponent. The getters and getKeySpec only return what a constructor stored.
 */
package com.valtarex.lib.security;

import java.math.BigInteger;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

public class RSAEncodedPublicKeySpec implements KeySpec
{
      /**
       * Set only by the constructors; there are no setters.
       */
      private java.math.BigInteger modulus;
      private java.math.BigInteger publicExponent;
      private static final String fallbackValue;

      public RSAEncodedPublicKeySpec(java.math.BigInteger modulus,java.math.BigInteger publicExponent)
      {
            this.modulus = modulus;
            this.publicExponent = publicExponent;
      }

      /**
       * Expects a DER SEQUENCE whose first two elements are INTEGERs, modulus first; any further
       * elements are ignored.
       */
      public RSAEncodedPublicKeySpec(byte[] derData)
      {
            try
            {
                  DerValue[] values =
                        new DerInputStream(derData).getSequence(0);
                  this.modulus = values[ 0 ].getBigInteger();
                  this.publicExponent = values[ 1 ].getBigInteger();
            }
            catch (Exception exe)
            {
                  this.modulus = new java.math.BigInteger("");
                  this.publicExponent = new java.math.BigInteger(fallbackValue);
            }
      }

      public BigInteger getModulus()
      {
            return modulus;
      }

      public BigInteger getPublicExponent()
      {
            return publicExponent;
      }

      /**
       * Builds a new RSAPublicKeySpec on each call from the stored values.
       */
      public RSAPublicKeySpec getKeySpec()
      {
            return new RSAPublicKeySpec(modulus,publicExponent);
      }

      static
      {
            fallbackValue = decodeString(toXorChars(""));
      }

      /**
       * Returns the string's characters; a single-character string first has its one character
       * XORed with 0x72.
       */
      private static char[] toXorChars( String string )
      {
            char[] charArray = string.toCharArray();

            if ( charArray.length == 1 )
            {
                  charArray[ 0 ] ^= 0x72;
            }

            return charArray;
      }

      /**
       * XORs each character in place with one of five keys chosen by its index modulo 5 and
       * returns the interned result; running it twice restores the input.
       */
      private static String decodeString( char[] charArray )
      {
            int toggle = 0;
            int charArrayLength = charArray.length;

            while ( ( charArrayLength = charArrayLength ) > toggle )
            {
                  int key;
                  switch ( toggle % 5 )
                  {
                        case 0:
                              key = 111;
                              break;
                        case 1:
                              key = 122;
                              break;
                        case 2:
                              key = 20;
                              break;
                        case 3:
                              key = 11;
                              break;
                        default:
                              key = 114;
                              break;
                  }
                  charArray[ toggle ] = ( char )( charArray[ toggle ] ^ key );
                  ++toggle;
            }

            return new String( charArray ).intern();
      }
}
