/*
 * Checked exception with four constructors. Two pass a caller's message, with or without a cause,
 * straight to Exception. The no-argument one uses the first built-in default and the cause-only
 * one the second. Both defaults are derived once at class load by running a literal through
 * toXorChars and then xorDecode.
 */
package com.valtarex.lib.exceptions;

public class ExceptionAlreadyExists extends Exception
{
   public ExceptionAlreadyExists( String message )
   {
      super( message );
   }
   
   public ExceptionAlreadyExists()
   {
      super( exceptionMessages[ 0 ] );
   }

   public ExceptionAlreadyExists( String message, Throwable throwable )
   {
      super( message, throwable );
   }

   public ExceptionAlreadyExists( Throwable throwable )
   {
      super( exceptionMessages[ 1 ], throwable );
   }
  
   /**
    * Filled during class initialisation, before any constructor can read an entry.
    */
   private final static String exceptionMessages[] =  {
        ( xorDecode( toXorChars( "" ) ) ),
        ( xorDecode( toXorChars( "" ) ) )
      };
  
  private final static char[] toXorChars( String xorEnc )
  {
    char [] c = xorEnc.toCharArray();

    // Only a one-character input gets this extra XOR; empty or longer inputs pass through
    // unchanged.
    if( c.length == 1 )
      c[ 0 ] = ( char )( c[ 0 ] ^ 'l' );

    return c;
  }
  
 private final static String xorDecode( char[] xorEnc )
  {
    // s aliases the array toCharArray created, so decoding rewrites it in place.
    char [] s = xorEnc;
    int l         = s.length;
 
    for( int i = 0; i < l; i++ )
    {
      // The key cycles every five characters: index 7 gives 7 % 5 = 2, the third key.
      switch( i % 5 )
      {
        case 0: s[ i ] = ( char )( s[ i ] ^ 'A' );
        break;
        case 1: s[ i ] = ( char )( s[ i ] ^ '\u0014' );
        break;
        case 2: s[ i ] = ( char )( s[ i ] ^ 'v' );
        break;
        case 3: s[ i ] = ( char )( s[ i ] ^ 'l' );
        break;
        default: s[ i ] = ( char )( s[ i ] ^ 'l' );
      }
    }

    // Interning makes equal decoded texts share one String instance.
    return ( new String( s ) ).intern();
  }
  
}
