/*
 * Checked exception that keeps a File reference next to its message and optional cause, so
 * handlers can ask getFile which file was involved. A caller can supply the message, or take the
 * cause's message. The File-only constructor uses a default built once at class load by toXorChars
 * followed by xorDecode.
 */
package com.valtarex.lib.exceptions;

import java.io.File;

public class ExceptionFileNotReadable extends Exception
{
  public ExceptionFileNotReadable( String message, File file, Throwable cause )
  {
    super( message, cause );
    this.m_fFile = file;
  }

  public ExceptionFileNotReadable( String message, File file )
  {
    super( message );
    this.m_fFile = file;
  }

  public ExceptionFileNotReadable( File file )
  {
    super( defaultMessage );
    this.m_fFile = file;
  }

  public ExceptionFileNotReadable( File file, Throwable cause )
  {
    // getMessage is called on cause, so cause must be non-null; its message may itself be null.
    super( cause.getMessage(), cause );
    this.m_fFile = file;
  }

  public File getFile()
  {
    return m_fFile;
  }

  private File m_fFile;

  /**
   * Built during class initialisation, before any instance exists.
   */
  private final static String defaultMessage = xorDecode( toXorChars( "" ) );

  private final static char[] toXorChars( String xorEnc )
  {
    char[] c = xorEnc.toCharArray();

    // A single-character literal is XORed here and again in xorDecode, so it goes through two
    // keys.
    if( c.length == 1 )
      c[ 0 ] = ( char )( c[ 0 ] ^ '\u001a' );

    return c;
  }

  private final static String xorDecode( char[] xorEnc )
  {
    // The loop rewrites the array it receives, which toCharArray created fresh.
    char[] s = xorEnc;
    int l = s.length;

    for( int i = 0; i < l; i++ )
    {
      // Index 8 gives 8 % 5 = 3, the fourth key; indexes 4, 9 and 14 take the default key.
      switch( i % 5 )
      {
        case 0:
          s[ i ] = ( char )( s[ i ] ^ 'G' );
          break;
        case 1:
          s[ i ] = ( char )( s[ i ] ^ '5' );
          break;
        case 2:
          s[ i ] = ( char )( s[ i ] ^ '(' );
          break;
        case 3:
          s[ i ] = ( char )( s[ i ] ^ 'T' );
          break;
        default:
          s[ i ] = ( char )( s[ i ] ^ '\u001a' );
      }
    }

    return ( new String( s ) ).intern();
  }
}
