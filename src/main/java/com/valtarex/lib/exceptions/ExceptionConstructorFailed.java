package com.valtarex.lib.exceptions;

public class ExceptionConstructorFailed extends Exception
{
   public ExceptionConstructorFailed( String message )
   {
      super( message );
   }
   
   public ExceptionConstructorFailed()
   {
      super( exceptionMessages[ 1 ] );
   }

   public ExceptionConstructorFailed( String message, Throwable throwable )
   {
      super( message, throwable );
   }

   public ExceptionConstructorFailed( Throwable throwable )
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
      c[ 0 ] = ( char )( c[ 0 ] ^ '\u0013' );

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
        case 0: s[ i ] = ( char )( s[ i ] ^ 'F' );
        break;
        case 1: s[ i ] = ( char )( s[ i ] ^ '\n' );
        break;
        case 2: s[ i ] = ( char )( s[ i ] ^ 'Y' );
        break;
        case 3: s[ i ] = ( char )( s[ i ] ^ '\u0001' );
        break;
        default: s[ i ] = ( char )( s[ i ] ^ '\u0013' );
      }
    }

    return ( new String( s ) ).intern();
  }
  
}
