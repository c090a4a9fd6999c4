/*
 * Keeps a bounded FIFO list of pregenerated 2048 bit key pairs. A daemon thread started by the
 * constructor runs run(), adding each new pair through put() while the list is below
 * PKIHelper.getPoolSize(). take() removes the oldest pair and blocks while the list is empty. The
 * pairs list is the shared lock and the wait/notify channel between the two sides.
 */
package com.valtarex.lib.security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.LinkedList;

/**
 * Maintains a pool of pregenerated 2048 bit KeyPairs.
 */
class KeyPairPool2048 implements Runnable
{
   private static final String[] strings = 
      {
         decode(toCharArray("")),
         decode(toCharArray("")),
         decode(toCharArray(""))
      };
   private LinkedList pairs;

   /**
    * Constructor.
    */
   KeyPairPool2048()
   {
      this.pairs = new LinkedList();

      Thread t = new Thread(this);
      t.setDaemon(true);
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
   }

   /**
    * Returns the next KeyPair in the pool.  If no KeyPair is available
    * this blocks until one is ready.
    */
   KeyPair take()
   {
      int nFlag = PKIHelper.continuityFlag; // Flag used to control thread continuity

      KeyPair pair = null;

      synchronized( this.pairs )
      {
         while( this.pairs.size() == 0 )
         {
            try
            {
               this.pairs.wait();
            }
            catch( java.lang.InterruptedException e )
            {
               // On interrupt, waiting resumes only when the flag read on entry is zero. Otherwise
               // the loop ends, and removeFirst throws NoSuchElementException if the list is still
               // empty.
               if( nFlag == 0 ) continue;
               break;
            }
         }

         pair = (KeyPair)this.pairs.removeFirst();

         this.pairs.notify();
      }

      return pair;
   }

   /**
    * Puts a new KeyPair in the pool and wakes up waiting threads.
    */
   void put(KeyPair pair)
   {
      synchronized( this.pairs )
      {
         this.pairs.addLast(pair);

         this.pairs.notifyAll();
      }
   }

   /**
    * Continually generates KeyPairs.
    */
   public void run()
   {
      int nFlag = PKIHelper.continuityFlag; // Flag used to control thread continuity
      KeyPairGenerator gen = null;

      try {gen = KeyPairGenerator.getInstance(strings[0]);}
      catch (java.security.NoSuchAlgorithmException e) {com.valtarex.lib.debug.Trace.logError(strings[1], strings[2], e); return;}

      gen.initialize(2048, PKIHelper.getRandom());

      while( true )
      {
         KeyPair pair;
         // Any generation failure becomes an IllegalArgumentException, which ends this thread and
         // stops the pool from being refilled.
         try { pair = gen.generateKeyPair(); }
         catch (Exception e) { throw new IllegalArgumentException(e.getMessage()); }

         synchronized( this.pairs )
         {
            while( this.pairs.size() >= PKIHelper.getPoolSize() )
            {
               try
               {
                  this.pairs.wait();
                  continue;
               }
               catch( InterruptedException e )
               {
                  // An interrupt while the pool is full resumes waiting when the flag is zero.
                  // Otherwise the loop breaks and the pair is added even though the pool is at its
                  // limit.
                  if( nFlag == 0 ) continue;
               }
               break;
            }

            // put() locks the list this thread already holds, which Java monitors allow. Its
            // notifyAll wakes every take() waiting on an empty pool.
            this.put(pair);
         }
      }
   }

   private static char[] toCharArray(String p)
   {
      char[] ac = p.toCharArray();

      if (ac.length == 1)
         ac[0] = (char)(ac[0]^'\u0017');

      return ac;
   }

   private static String decode(char[] p)
   {
      for (int i=0, l=p.length; i<l; i++) p[i] = (char)(p[i]^((i%5)==0?'\u0011':(i%5)==1?'Y':(i%5)==2?';':(i%5)==3?'\u0012':'\u0017'));

      return (new String(p)).intern();
   }
}
