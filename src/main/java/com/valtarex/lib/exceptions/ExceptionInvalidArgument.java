/*
 * Both default messages are derived once at class load. The no-argument constructor takes the
 * first and the cause-only constructor the second; the other two pass the caller's message on
 * unchanged.
 */
package com.valtarex.lib.exceptions;

/**
 * A checked exception for invalid arguments.
 */
public class ExceptionInvalidArgument extends Exception
{
  public ExceptionInvalidArgument( String message )
  {
    super( message );
  }
   
  public ExceptionInvalidArgument()
  {
    super( exceptionMessages[ 0 ] );
  }

  public ExceptionInvalidArgument( String message, Throwable throwable )
  {
    super( message, throwable );
  }

  public ExceptionInvalidArgument( Throwable throwable )
  {
    super( exceptionMessages[ 1 ], throwable );
  }
  
  /**
   * Each entry is produced while the class initialises, so the default constructors always read a
   * finished string.
   */
  private final static String exceptionMessages[] =  {
        ( xorDecode( toXorChars( "" ) ) ),
        ( xorDecode( toXorChars( "" ) ) )
      };
  
  private final static char[] toXorChars( String xorEnc )
  {
    char [] c = xorEnc.toCharArray();
    // A single-character literal gets this XOR on top of the one xorDecode applies at index 0.
    if( c.length == 1 )
      c[ 0 ] = ( char )( c[ 0 ] ^ 'T' );
    return c;
  }
  
 private final static String xorDecode( char[] xorEnc )
  {
    char [] s = xorEnc;
    // l is read once; the array's length does not change while the loop runs.
    int l         = s.length;
 
    for( int i = 0; i < l; i++ )
    {
      // Keys cycle by index: 12 % 5 = 2 selects the third key.
      switch( i % 5 )
      {
        case 0: s[ i ] = ( char )( s[ i ] ^ '\u0017' );
        break;
        case 1: s[ i ] = ( char )( s[ i ] ^ '8' );
        break;
        case 2: s[ i ] = ( char )( s[ i ] ^ 'E' );
        break;
        case 3: s[ i ] = ( char )( s[ i ] ^ '[' );
        break;
        default: s[ i ] = ( char )( s[ i ] ^ 'T' );
      }
    }

    // Interning lets equal decoded texts share one instance.
    return ( new String( s ) ).intern();
  }
}
