package com.valtarex.lib.exceptions;

public class ExceptionDatabaseInconsistency extends Exception
{
   public ExceptionDatabaseInconsistency( String message )
   {
      super( message );
   }
   
   public ExceptionDatabaseInconsistency()
   {
      super( exceptionMessages[ 1 ] );
   }

   public ExceptionDatabaseInconsistency( String message, Throwable throwable )
   {
      super( message, throwable );
   }

   public ExceptionDatabaseInconsistency( Throwable throwable )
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
      c[ 0 ] = ( char )( c[ 0 ] ^ 'f' );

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
        case 0: s[ i ] = ( char )( s[ i ] ^ 'c' );
        break;
        case 1: s[ i ] = ( char )( s[ i ] ^ '5' );
        break;
        case 2: s[ i ] = ( char )( s[ i ] ^ 'N' );
        break;
        case 3: s[ i ] = ( char )( s[ i ] ^ '\u000b' );
        break;
        default: s[ i ] = ( char )( s[ i ] ^ 'f' );
      }
    }

    return ( new String( s ) ).intern();
  }
}
