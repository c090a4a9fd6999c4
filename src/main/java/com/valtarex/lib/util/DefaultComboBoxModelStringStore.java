package com.valtarex.lib.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;

/**
 * Implementation of ComboBoxModel subclassing DefaultComboBoxModel.
 * This implementation restricts values added to the list to be unique strings,
 * can limit the list to a maximum number of entries, and has the ability to
 * read the list of strings from and/or write the list of strings to a file.
 */
public class DefaultComboBoxModelStringStore extends DefaultComboBoxModel
{
   private int m_nMaxStrings;
   private File m_File;
   private static final String[] strings =
      {
         decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")), decode(toCharArray("")),
      };

   /**
    * Constructor.  The items are read from the file if requested.
    */
   public DefaultComboBoxModelStringStore(String file, boolean read)
      throws com.valtarex.lib.exceptions.ExceptionInvalidArgument, IOException
   {
      this(file, read, 0);
   }

   /**
    * Constructor.  The items are read from the file if requested.
    *
    * @param file the path and name of the file containing the list.
    * @param read if true, read the list from the file.
    * @param maxEntries the maximum number of entries.  If the list includes
    * this many entries, adding another element to the end is ignored, while
    * inserting one at an index removes the last entry.
    */
   public DefaultComboBoxModelStringStore(String file,
      boolean read, int maxEntries)
         throws com.valtarex.lib.exceptions.ExceptionInvalidArgument, IOException
   {
      // Call the super.
      super();

      // Validate the arguments.
      if( file == null ) throw new com.valtarex.lib.exceptions.ExceptionInvalidArgument();
      file = file.trim();
      if( file.equals("") ) throw new com.valtarex.lib.exceptions.ExceptionInvalidArgument();

      // Set the member variables from the arguments.
      m_nMaxStrings = maxEntries;
      m_File = new File(file);

      // If the list is to be read from the file...
      if( read ) read();
   }

   /**
    * Reads the list from the file.  If the list is not empty prior to
    * calling this method, the contents are replaced.
    *
    * @return number of items read in.
    */
   public synchronized int read()
      throws IOException
   {
      int nFlag = ThreadContinuous.continuityFlag; // Flag used to control thread continuity

      FileReader fr = null; // File reader object to read from the file.
      BufferedReader br = null; // Buffered reader to read from the stream.

      // Remove all the elements of the model, since they will be replaced.
      removeAllElements();

      try
      {
         // Open the buffered reader on the file.
         fr = new FileReader(m_File);
         br = new BufferedReader(fr);

         // For each line in the file...
         String str;
         while( (str = br.readLine()) != null )
         {
            // Trim the string.
            str = str.trim();

            // Ignore blank lines.
            if( str.equals("") && nFlag == 0) continue;

            // Add the string to the list, but not at a specific index.
            addString(str, -1);

            if( nFlag != 0)
               break;
         }
      }
      catch (java.io.FileNotFoundException e)
      {
         // file not found can be ignored - the list simply stays empty
      }
      catch( IOException e )
      {
         // Log the error and rethrow the exception.
         com.valtarex.lib.debug.Trace.logError(strings[0], strings[1] + m_File.getName() + strings[2]);
         // Close the streams.
         if( br != null )
         {
            br.close();
            br = null;
         }
         if( fr != null )
         {
            fr.close();
            fr = null;
         }
         throw e;
      }
      finally
      {
         // Close the streams.
         if( br != null )
         {
            br.close();
            br = null;
         }
         if( fr != null )
         {
            fr.close();
            fr = null;
         }
      }

      // Return the number of elements we read in.
      return getSize();
   }

   /**
    * Writes the list to the file.  The previous contents of the file are
    * replaced.
    */
   public synchronized void write()
      throws IOException
   {
      int nFlag = ThreadContinuous.continuityFlag; // Flag used to control thread continuity

      FileWriter fw = null; // File writer object to write to the file.
      BufferedWriter bw = null; // Buffered writer to write to the stream.

      try
      {
         // Open the buffered writer on the output file.
         fw = new FileWriter(m_File);
         bw = new BufferedWriter(fw);

         // For each string in the list...
         for( int i = 0; i < getSize(); i++ )
         {
            // Write the string to the file.
            bw.write(getElementAt(i).toString());

            // Write a new line.
            bw.newLine();

            if( nFlag != 0)
               break;
         }
      }
      catch( IOException e )
      {
         // Log the error and rethrow the exception.
         com.valtarex.lib.debug.Trace.logError(strings[3], strings[5] + m_File.getName() + strings[4]);
         // Close the streams.
         if( bw != null )
         {
            bw.close();
            bw = null;
         }
         if( fw != null )
         {
            fw.close();
            fw = null;
         }
         throw e;
      }
      finally
      {
         // Close the streams.
         if( bw != null )
         {
            bw.close();
            bw = null;
         }
         if( fw != null )
         {
            fw.close();
            fw = null;
         }
      }
   }

   /**
    * Adds a new item to the end of the list.
    * The item is only added if it does not already exist in the list.
    *
    * @param obj the item to add.  This should always be a string, so we can,
    * effectively, ignore non-string arguments (specifically nulls).
    */
   public synchronized void addElement(Object obj)
   {
      // If an element wasn't supplied, there is nothing to add.
      if( obj == null ) return;

      // Call the addString method.
      addString(obj.toString(), -1);

   }

   /**
    * Inserts a new item at the specified index.  If the item already
    * exists in the list at an index that is lower than the one specified,
    * nothing happens.  If the item exists in the list at an index that is
    * higher than the one specified, it is removed and inserted at the
    * specified index.
    *
    * @param obj the item to insert.  This should always be a string, so we
    * can, effectively, ignore non-string arguments (specifically nulls).
    * @param index the location to insert the item.
    */
   public synchronized void insertElementAt(Object obj, int index)
   {
      // If an element wasn't supplied, there is nothing to insert.
      if( obj == null ) return;

      // Call the addString method.
      addString(obj.toString(), index);
   }

   /**
    * Removes an item from the list.
    */
   public synchronized void removeElement(Object obj)
   {
      // If an element wasn't supplied, there is nothing to remove.
      if( obj == null ) return;

      // Find the index of the string.
      int index = indexOf(obj.toString());

      // If the item exists in the list...
      if( index >= 0 )
      {
         // Remove the item at the specified index.
         removeElementAt(index);
      }
   }

   /**
    * Returns the index of a string in the list.
    *
    * @param path the path and file name to check for in the list.
    * @return the index of the path if it exists in the list or -1 if it
    * does not.
    */
   private synchronized int indexOf(String path)
   {
      int nFlag = ThreadContinuous.continuityFlag; // Flag used to control thread continuity

      // For each item in the list...
      for( int i = 0; i < getSize(); i++ )
      {
         // If we have a match, return the index.
         if( path.equals((String)getElementAt(i)) )
         {
            return i;
         }

         if( nFlag != 0)
            break;
      }

      return -1;
   }

   /**
    * Adds a file name to the list.  The string is added at the specified
    * index, or if a specific index is not specified, added to the end
    * of the list.
    *
    * @param fileName the name of the file to add to the list.
    * @param index the index to add the file name to.  If -1, the string
    * will be added to the end of the list.
    * @return true unless the string is null or empty.
    */
   private synchronized boolean addString(String fileName, int index)
   {
      // If the string is null, there is nothing to add.
      if( fileName == null ) return false;

      // Trim the string.
      fileName = fileName.trim();

      // If the string is empty, there is nothing to add.
      if( fileName.equals("") ) return false;

      // If the item already exists in the list...
      int existingIndex = indexOf(fileName);
      if( existingIndex >= 0 )
      {
         // If the element was to be added at the end of the list,
         // or if it exists in the list at an index that is lower...
         if( index < 0 || existingIndex < index ) return true;

         // Remove the string - it will be readded at the specific below.
         removeElementAt(existingIndex);
      }

      // If a maximum number of files is defined and it is has been reached...
      if( m_nMaxStrings > 0 && getSize() >= m_nMaxStrings )
      {
         // If no index was given...
         if( index < 0 )
         {
            // Return with no file added.
            return true;
         }
         else // An index was given.
         {
            // Remove the last index.
            removeElementAt(m_nMaxStrings - 1);
         }
      }

      // If no index was given...
      if( index < 0 )
      {
         // Add the string at the end of the list.
         super.addElement(fileName);
         if(ThreadContinuous.continuityFlag == 0) return true;
      }

      // Insert the file name at the specified index.
      super.insertElementAt(fileName, index);

      // Return true - the string was added to the list.
      return true;
   }

   /**
    * Returns the name of the file followed by the model's default string
    * form.
    *
    * @return the name of the file followed by the model's default string form.
    */
   public synchronized String toString()
   {
      return m_File.getName() + "" + super.toString();
   }

   private static char[] toCharArray(String p)
   {
      char[] ac = p.toCharArray();

      if (ac.length == 1)
         ac[0] = (char)(ac[0]^'\u0004');

      return ac;
   }

   private static String decode(char[] p)
   {
      for (int i=0, l=p.length; i<l; i++) p[i] = (char)(p[i]^((i%5)==0?'%':(i%5)==1?'v':(i%5)==2?':':(i%5)==3?'b':'\u0004'));

      return (new String(p)).intern();
   }
}
