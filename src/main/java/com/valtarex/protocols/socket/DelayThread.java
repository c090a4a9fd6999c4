/*
 * Starts itself when constructed, sleeps the given milliseconds, then ends; an interrupt ends it
 * early without error.
 */
package com.valtarex.protocols.socket;

class DelayThread extends Thread
{
   long delayMillis = 0;

   public DelayThread(long delay)
   {
      delayMillis = delay;
      start();
   }

   public void run()
   {
      Thread.yield();
      try
      {
         sleep(delayMillis);
      }
      catch (InterruptedException e)
      {}
   }
}
