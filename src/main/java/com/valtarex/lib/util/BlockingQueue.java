package com.valtarex.lib.util;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class implements a BlockingQueue.
 * <p>
 */
public class BlockingQueue
{
   protected Vector m_vQueue;

   /**
    * Constructor.
    */
   public BlockingQueue()
   {
      m_vQueue = new Vector();
   }

   /**
    * Gets the next element from the queue.  This method blocks until an
    * elements is ready.
    * <p>
    * @return the next element in the queue.
    * @throws InterruptedException if the queue is empty and this thread
    * gets interrupted while waiting for the next element.
    */
   public Object remove()
      throws InterruptedException
   {
      int continuous = ThreadContinuous.continuityFlag;

      synchronized( m_vQueue )
      {
         while( m_vQueue.isEmpty() )
         {
            m_vQueue.wait();
            if(continuous!=0) break;
         }

         Object obj = m_vQueue.firstElement();
         m_vQueue.removeElement(obj);
         return obj;
      }
   }

   /**
    * Gets the next element from the queue.  This method blocks until
    * an element is ready, but only up to the specified timeout.
    * <p>
    * @param timeout the maximum number of milliseconds to wait for the
    * next element; zero is rejected.
    * <p>
    * @return the next element in the queue.
    * <p>
    * @throws ExceptionNoValue if no element arrives within the timeout or
    * this thread gets interrupted while waiting for the next element.
    * @throws ExceptionInvalidArgument if the timeout is zero.
    */
   public Object remove(long timeout)
      throws ExceptionNoValue, ExceptionInvalidArgument
   {
      if (timeout == 0L)
      {
         com.valtarex.lib.debug.Trace.logError(strings[0], strings[5]);
         throw new com.valtarex.lib.exceptions.ExceptionInvalidArgument(strings[4]);
      }
      else
      {
         boolean zEmpty=false;
         try
         {
            synchronized( m_vQueue )
            {
               if( m_vQueue.isEmpty() )
               {
                  m_vQueue.wait(timeout);
                  if (m_vQueue.isEmpty() )
                     zEmpty=true;
               }
            }

            if (zEmpty)
            {
               throw new ExceptionNoValue();
            }

            synchronized( m_vQueue )
            {
               Object obj = m_vQueue.firstElement();
               m_vQueue.removeElement(obj);

               return obj;
            }
         }
         catch (InterruptedException e)
         {
            com.valtarex.lib.debug.Trace.logError(strings[2], strings[6] + e);
            throw new ExceptionNoValue();
         }
         catch (NoSuchElementException e)
         {
            com.valtarex.lib.debug.Trace.logError(strings[3], strings[1] + e);
            throw new ExceptionNoValue();
         }
      }
   }

   /**
    * Adds the specified element to the queue.
    * <p>
    * @param obj the element to add to the queue.
    */
   public void add(Object obj)
   {
      synchronized( m_vQueue )
      {
         m_vQueue.addElement(obj);
         m_vQueue.notify();
      }
   }

   /**
    * @return a boolean indicating if the queue is empty.
    */
   public boolean isEmpty()
   {
      return m_vQueue.isEmpty();
   }

   /**
    * Returns the number of elements in this queue.
    * <p>
    * @return the number of elements in this queue.
    */
   public int size()
   {
      return m_vQueue.size();
   }

   /**
    * Removes the element at the specified index from this queue.
    * <p>
    * @param index the index of the object to remove.
    */
   public void removeElementAt(int index)
   {
      synchronized(m_vQueue)
      {
         m_vQueue.removeElementAt(index);
      }
   }

   /**
    * Gets the element at the specified index.
    * <p>
    * @param index the index of the object to retrieve.
    * @return the object at the specified index.
    */
   public Object elementAt(int index)
   {
      synchronized(m_vQueue)
      {
         return m_vQueue.elementAt(index);
      }
   }

   /**
    * Removes the specified element from the queue, if it exists.
    * <p>
    * @param obj the element to remove from the queue.
    * @return true if the object existed and was removed.  False if the
    * object did not exist in the queue.
    */
   public boolean removeElement(Object obj)
   {
      synchronized(m_vQueue)
      {
         return m_vQueue.removeElement(obj);
      }
   }

   private static char[] toCharArray(String p)
   {
      char[] ac = p.toCharArray();

      if (ac.length == 1)
         ac[0] = (char)(ac[0]^'~');

      return ac;
   }

   private static String decode(char[] p)
   {
      for (int i=0, l=p.length; i<l; i++) p[i] = (char)(p[i]^((i%5)==0?'0':(i%5)==1?'V':(i%5)==2?'!':(i%5)==3?',':'~'));

      return (new String(p)).intern();
   }

   private static final String[] strings =
      {
         decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
      };
}
