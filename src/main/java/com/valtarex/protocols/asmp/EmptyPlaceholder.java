package com.valtarex.protocols.asmp;

/**
 * <code>EmptyPlaceholder</code>
 * 
 * Empty package-private class.
 *
 */
class EmptyPlaceholder {

   /**
    * Constructor.
    * 
    */
   EmptyPlaceholder() {
      // Do nothing.
   }   
   
}
