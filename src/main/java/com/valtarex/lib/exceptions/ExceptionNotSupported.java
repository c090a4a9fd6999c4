package com.valtarex.lib.exceptions;

public class ExceptionNotSupported extends Exception
{
   public ExceptionNotSupported( String message )
   {
      super( message );
   }
   
   public ExceptionNotSupported()
   {
      super( exceptionMessages[ 1 ] );
   }

   public ExceptionNotSupported( String message, Throwable throwable )
   {
      super( message, throwable );
   }

   public ExceptionNotSupported( Throwable throwable )
   {
      super( exceptionMessages[ 0 ], throwable );
   }

  
  private final static String exceptionMessages[] =  {
        ( xorDecode( toXorChars( "" ) ) ),
        ( xorDecode( toXorChars( "" ) ) )
  
      };
  
  private final static char[] toXorChars( String xorEnc )
  {
    char [] c = xorEnc.toCharArray();

    if( c.length == 1 )
      c[ 0 ] = ( char )( c[ 0 ] ^ '\u0006' );

    return c;
  }
  
 private final static String xorDecode( char[] xorEnc )
  {
    char [] s = xorEnc;
    int l         = s.length;
 
    for( int i = 0; i < l; i++ )
    {
      switch( i % 5 )
      {
        case 0: s[ i ] = ( char )( s[ i ] ^ 'O' );
        break;
        case 1: s[ i ] = ( char )( s[ i ] ^ 'r' );
        break;
        case 2: s[ i ] = ( char )( s[ i ] ^ '\'' );
        break;
        case 3: s[ i ] = ( char )( s[ i ] ^ '2' );
        break;
        default: s[ i ] = ( char )( s[ i ] ^ '\u0006' );
      }
    }

    return ( new String( s ) ).intern();
  }
}
