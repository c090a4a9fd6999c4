/*
 * Checked exception with four constructors: two take the caller's message, with or without a
 * cause. The no-argument one uses the second built-in default and the cause-only one the first.
 * Both defaults are derived once at class load by passing each literal through toXorChars and then
 * xorDecode.
 */
package com.valtarex.lib.exceptions;

public class ExceptionNoValue extends Exception
{
   public ExceptionNoValue( String message )
   {
      super( message );
   }
   
   public ExceptionNoValue()
   {
      super( exceptionMessages[ 1 ] );
   }

   public ExceptionNoValue( String message, Throwable throwable )
   {
      super( message, throwable );
   }

   public ExceptionNoValue( Throwable throwable )
   {
      super( exceptionMessages[ 0 ], throwable );
   }

  
  /**
   * Index order matters: entry 1 serves the no-argument constructor, entry 0 the cause-only one.
   */
  private final static String exceptionMessages[] =  {
        ( xorDecode( toXorChars( "" ) ) ),
        ( xorDecode( toXorChars( "" ) ) )
      };
  
  private final static char[] toXorChars( String xorEnc )
  {
    char [] c = xorEnc.toCharArray();

    // Only a one-character literal is changed here.
    if( c.length == 1 )
      c[ 0 ] = ( char )( c[ 0 ] ^ '\u001c' );

    return c;
  }
  
 private final static String xorDecode( char[] xorEnc )
  {
    // The same array is modified in place and then wrapped in a new String.
    char [] s = xorEnc;
    int l         = s.length;
 
    for( int i = 0; i < l; i++ )
    {
      // Index 9 gives 9 % 5 = 4, so it falls to the default branch.
      switch( i % 5 )
      {
        case 0: s[ i ] = ( char )( s[ i ] ^ '$' );
        break;
        case 1: s[ i ] = ( char )( s[ i ] ^ '=' );
        break;
        case 2: s[ i ] = ( char )( s[ i ] ^ '!' );
        break;
        case 3: s[ i ] = ( char )( s[ i ] ^ 'K' );
        break;
        default: s[ i ] = ( char )( s[ i ] ^ '\u001c' );
      }
    }

    return ( new String( s ) ).intern();
  }
  
}
