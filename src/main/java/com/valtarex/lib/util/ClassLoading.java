/*
 * Resolves a class by name, first through the loader that defined this class and then through the
 * current thread's context class loader, throwing ClassNotFoundException when both fail.
 */
package com.valtarex.lib.util;

/**
 * Some helper routines to deal with class loading.
 */
public class ClassLoading
{
   public static Class forName(String className)
      throws ClassNotFoundException
   {
      Class theClass = null;
      try
      {
         // default case - ask the class loader that loaded us
         theClass = Class.forName(className);
      }
      catch (Exception e)
      {
         // A failure here is only logged at info level, so the context loader still gets a chance.
         com.valtarex.lib.debug.Trace.logInfo(strings[2], strings[3] + className + strings[0]);
      }

      if (theClass == null)
      {
         // On success the class is initialized. A failure here is logged and rethrown with just
         // the class name, dropping the cause.
         try
         {
            // use context class loader
            theClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
         }
         catch (Exception e)
         {
            com.valtarex.lib.debug.Trace.logInfo(strings[1], strings[4] + className);
            throw new ClassNotFoundException(className);
         }
      }

      return theClass;
   }

   private static char[] toCharArray(String p)
   {
      char[] ac = p.toCharArray();

      if (ac.length == 1)
         ac[0] = (char)(ac[0]^' ');

      return ac;
   }

   private static String decode(char[] p)
   {
      for (int i=0, l=p.length; i<l; i++) p[i] = (char)(p[i]^((i%5)==0?'A':(i%5)==1?'I':(i%5)==2?'m':(i%5)==3?'U':' '));

      return (new String(p)).intern();
   }

   private static final String[] strings =
      {
         decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
      };
}
