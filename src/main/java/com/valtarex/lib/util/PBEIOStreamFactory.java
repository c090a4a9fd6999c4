/*
 * Wraps streams in password-based encryption and decryption using PBEWithMD5AndDES. On the output
 * side a fresh random salt of SALT_LENGTH bytes is written unencrypted ahead of the ciphertext. On
 * the input side those salt bytes are read back first and the remaining bytes are decrypted. Both
 * directions share createCipher, which takes the salt through a one-element array so that, when
 * encrypting, it can hand the generated salt back to the caller.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This class is used to create password encrypted streams.
 */
public class PBEIOStreamFactory
{
   public static final String TRACE_CONTEXT = "PBEIOStreamFactory";
   /**
    * Length of the salt, in bytes.
    */
   public static final int SALT_LENGTH = 8; 
   
   public static InputStream getInputStream( char[] acPassword, InputStream is )
      throws IOException, Exception
   {
      try
      {
         CipherInputStream result = null;
         
         // The inner array is filled here before createCipher reads it as the decryption salt.
         byte abSaltBuffer [][] = new byte [ 1 ] [ SALT_LENGTH ];
         
         int nRead = 0;
         int n;
         // read may return fewer bytes than asked, so it loops until SALT_LENGTH bytes arrive or
         // read returns -1 or 0.
         while ( nRead < SALT_LENGTH && 
                 ( n = is.read( abSaltBuffer [ 0 ], nRead, SALT_LENGTH - nRead ) ) > 0 )
         {
            nRead += n;
         }
         // A stream shorter than the salt header, for example only 5 bytes, ends up here.
         if ( nRead != SALT_LENGTH ) 
         {
            Exception e = new IOException ();
            Trace.logError( TRACE_CONTEXT, 
                            "Unable to read salt from encrypted input stream.", 
                            e );
            // This IOException is also caught by the IOException branch below, which logs it again
            // and rethrows it unchanged.
            throw e;
         }
         Cipher cipher = createCipher( acPassword, 
                                       abSaltBuffer, 
                                       false );
         
         // The stream is now positioned just past the salt, so the cipher sees only ciphertext.
         result = new CipherInputStream( is, cipher );
         return result;
      }
      
      catch ( IOException e )
      {
         Trace.logError( TRACE_CONTEXT, 
                         "Exception while creating password encrypted input stream.", 
                         e );
         throw e;
      }
      catch ( Throwable e )
      {
         Trace.logError( TRACE_CONTEXT, 
                         "Error while creating PBE input stream.", 
                         e );
         
         // Non-I/O failures, such as a missing algorithm provider, are wrapped in a plain
         // Exception.
         throw new Exception ( e );
      }
   }
   
   public static OutputStream getOutputStream( char[] acPassword, OutputStream os )
      throws Exception
   {
      try
      {
         CipherOutputStream result = null;
         
         // This is an empty placeholder that createCipher replaces with the newly generated salt.
         byte abSaltBuffer [][] = new byte [ 1 ] [ 0 ];
         Cipher cipher = createCipher( acPassword, 
                                       abSaltBuffer, 
                                       true );   
         
         // The salt must be written raw before wrapping, matching the layout that getInputStream
         // reads.
         os.write( abSaltBuffer [ 0 ] );
         result = new CipherOutputStream( os, cipher );
         return result;
      }
      catch ( Throwable e )
      {
         Trace.logError( TRACE_CONTEXT, 
                         "Error while creating PBE output stream.", 
                         e );
         
         throw new Exception ( e );
      }
   }

   static Cipher createCipher( char[] acPassword,
                               byte [] [] abSalt, 
                               boolean bForEncryption ) throws Exception 
   {
      // Encryption needs an array slot to return the generated salt through.
      if ( bForEncryption && 
           ( abSalt == null || abSalt.length == 0 ) )
      {
         throw new Exception ();
      }
      
      if ( bForEncryption )
      {
         byte[] salt = new byte [ SALT_LENGTH ];
         SecureRandom random = new SecureRandom();     
         random.nextBytes( salt );
         abSalt [ 0 ] = salt;
      }
      
      // This is the key-derivation iteration count, and both directions must use the same value or
      // existing data will not decrypt.
      int count = 1000;
      PBEKeySpec pbeKeySpec;
      SecretKeyFactory keyFac;
      
      // Generate the key
      pbeKeySpec = new PBEKeySpec( acPassword );
      keyFac = SecretKeyFactory.getInstance( "PBEWithMD5AndDES" );
      SecretKey pbeKey = keyFac.generateSecret( pbeKeySpec );
 
      Cipher pbeCipher = Cipher.getInstance( "PBEWithMD5AndDES" );
      PBEParameterSpec pbeParamSpec = 
         new PBEParameterSpec( abSalt [ 0 ], count );
      
      int nMode = bForEncryption ? Cipher.ENCRYPT_MODE : 
                                   Cipher.DECRYPT_MODE;
      // Using the same password, salt and count as at encryption yields the matching key.
      pbeCipher.init( nMode, pbeKey, pbeParamSpec );
      
      return pbeCipher;
   }
}
