/*
 * Loads key and value pairs from one entry of a jar archive into a table and serves them through
 * named getters. The constructor reads that entry line by line and stores each split line. Each
 * getter logs a trace message, then looks up its key through getProperty, which substitutes a
 * fixed fallback string for an absent key. Keys, the entry name and log texts all come from the
 * strings table, which is built once at class load by the two XOR helpers.
 */
package com.valtarex.lib.debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public class VersionInfo
{
  /**
   * Loading happens only here; any exception while opening or reading is caught below, so the
   * object is still built, with an empty or partly filled table.
   */
  public VersionInfo( String packageName )
  {
    properties = new Hashtable();

    try
    {
      JarFile jarFile = new JarFile( packageName );

      ZipEntry ze = jarFile.getJarEntry( strings[ 4 ] );
      InputStream is = jarFile.getInputStream( ze );

      BufferedReader br = new BufferedReader( new InputStreamReader( is ) );
      String line;

      // Each line with a separator is split into a key and a value
      while( ( line = br.readLine() ) != null )
      {
        int i = line.indexOf( "" );

        if( i != -1 )
        {
          String key = line.substring( 0, i ).trim();
          String value = line.substring( i + 1 ).trim();

          // A key repeated on a later line replaces the earlier value, because Hashtable.put
          // overwrites.
          properties.put( key, value );
        }
      }
    }
    catch( Exception e )
    {
      // Only the exception's message is logged, and construction then completes normally.
      Trace.logError( strings[ 3 ], e.getMessage() );
    }
  }

  /**
   * Every lookup logs first; for an absent key it logs an error naming that key and returns
   * strings[9] instead of null.
   */
  private String getProperty( String key )
  {
    Trace.logInfo( strings[ 11 ], strings[ 12 ] );

    String ret = ( String )properties.get( key );

    if( ret == null )
    {
      Trace.logError( strings[ 8 ], strings[ 10 ] + key );
      ret = strings[ 9 ];
    }

    return ret;
  }

  public String getCompanyName()
  {
    Trace.logInfo( strings[ 15 ], strings[ 13 ] );
    return getProperty( strings[ 14 ] );
  }

  public String getArchiveName()
  {
    Trace.logInfo( strings[ 22 ], strings[ 23 ] );
    return getProperty( strings[ 24 ] );
  }

  public String getPackage()
  {
    Trace.logInfo( strings[ 1 ], strings[ 0 ] );
    return getProperty( strings[ 2 ] );
  }

  public String getFilename()
  {
    Trace.logInfo( strings[ 20 ], strings[ 21 ] );
    return getProperty( strings[ 19 ] );
  }

  public String getVersion()
  {
    Trace.logInfo( strings[ 7 ], strings[ 6 ] );
    return getProperty( strings[ 5 ] );
  }

  public String getDateBuilt()
  {
    Trace.logInfo( strings[ 18 ], strings[ 17 ] );
    return getProperty( strings[ 16 ] );
  }

  /**
   * The constructor runs before Trace.startLogging is called; each getter's result is then logged
   * with its label before logging stops.
   */
  public static void main( String[] args )
  {
    VersionInfo vi = new VersionInfo( strings[ 26 ] );

    Trace.startLogging( null );

    Trace.logInfo( strings[ 33 ], strings[ 25 ] + vi.getCompanyName() );
    Trace.logInfo( strings[ 32 ], strings[ 34 ] + vi.getArchiveName() );
    Trace.logInfo( strings[ 28 ], strings[ 36 ] + vi.getPackage() );
    Trace.logInfo( strings[ 31 ], strings[ 29 ] + vi.getFilename() );
    Trace.logInfo( strings[ 37 ], strings[ 27 ] + vi.getVersion() );
    // The private getProperty can be called directly because main is inside this class; no public
    // getter covers this key.
    Trace.logInfo( strings[ 35 ], strings[ 39 ] + vi.getProperty( strings[ 38 ] ) );
    Trace.logInfo( strings[ 30 ], strings[ 40 ] + vi.getDateBuilt() );

    Trace.stopLogging();
  }

  private Hashtable properties;

  /**
   * Each entry is decoded once during class initialization, and every call refers to entries by
   * index, so reordering this array changes which key or message each call uses.
   */
  private static final String[] strings =
  {
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) ),
    ( xorDecode( toXorChars( "" ) ) ), ( xorDecode( toXorChars( "" ) ) )
  };

  // First step of decoding an encoded string literal
  private static char[] toXorChars( String xorEnc )
  {
    char[] c = xorEnc.toCharArray();

    // A one-char input is XORed with 67 here and then with 78 at position 0 in xorDecode, so it
    // passes through both keys.
    if( c.length == 1 )
      c[ 0 ] = ( char )( c[ 0 ] ^ 67 );

    return c;
  }

  // Decodes the characters with a repeating five-value XOR key
  private static String xorDecode( char[] xorEnc )
  {
    char[] s = xorEnc;
    int l = s.length;

    for( int i = 0; i < l; i++ )
    {
      // The key repeats every five positions; for example, index 7 gives 7 % 5 = 2, so that char
      // is XORed with 37, changing the array in place.
      switch( i % 5 )
      {
        case 0:
          s[ i ] = ( char )( s[ i ] ^ 78 );
          break;
        case 1:
          s[ i ] = ( char )( s[ i ] ^ 25 );
          break;
        case 2:
          s[ i ] = ( char )( s[ i ] ^ 37 );
          break;
        case 3:
          s[ i ] = ( char )( s[ i ] ^ 53 );
          break;
        default:
          s[ i ] = ( char )( s[ i ] ^ 67 );
      }
    }

    // Interning makes equal decoded strings share one instance.
    return ( new String( s ) ).intern();
  }
}
