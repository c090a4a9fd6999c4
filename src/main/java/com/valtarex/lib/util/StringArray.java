package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides a String[] implementation at the cost of several upward
 * casts.
 */
public class StringArray
{
	/**
	 * Elements are added only through String-typed methods, so the String casts below hold.
	 * Entries added by setSize are null.
	 */
	private Vector m_vector;

	/** @see java.util.Vector#Vector() */
	public StringArray()
	{
		m_vector = new Vector();
	}
	
	/**
	 * @see java.util.Vector#Vector(int)
	 */
	public StringArray( int nInitialCapacity )
	{
		m_vector = new Vector(nInitialCapacity);
	}

	/**
	 * Since StringArray is a wrapper class for the java.util.Vector,
	 * and java.util.Vector contains more than one constructor, all
	 * constructors should be made available here as well. This one
	 * comes from the next level of capacity (with incremented elements).
	 * @see java.util.Vector#Vector(int, int)
	 */
	public StringArray(int nInitialCapacity, int nCapacityIncrement)
	{
		m_vector = new Vector(nInitialCapacity, nCapacityIncrement);
	}


	/** @see java.util.Vector#addElement(java.lang.Object)*/
	public void addElement(String szElement)
	{
		m_vector.addElement(szElement);
	}
	
	/** @see java.util.Vector#capacity()*/
	public final int capacity()
	{
		return m_vector.capacity();
	}

	/** @see java.util.Vector#contains(java.lang.Object)*/
	public final boolean contains(String szElement)
	{
		return m_vector.contains(szElement);
	}
	
	/** @see java.util.Vector#copyInto(java.lang.Object[]) */
	public final synchronized void copyInto(String[] aszArray)
	{
		// Vector.copyInto throws IndexOutOfBoundsException when the array is shorter than size().
		m_vector.copyInto(aszArray);
	}
	
	/** @see java.util.Vector#elementAt(int)*/
	public final synchronized String elementAt(int nIndex)
	{
		// An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
		return (String)m_vector.elementAt(nIndex);
	}
	
	/** @see java.util.Vector#elements()*/
	public final synchronized Enumeration elements()
	{
		return m_vector.elements();
	}
	
	/** @see java.util.Vector#ensureCapacity(int)*/
	public final synchronized void ensureCapacity(int nMinCapacity)
	{
		m_vector.ensureCapacity(nMinCapacity);
	}
	
	/** @see java.util.Vector#firstElement()*/
	public final synchronized String firstElement()
	{
		// Throws NoSuchElementException when the array is empty, and lastElement does the same.
		return (String)m_vector.firstElement();
	}
	
	/** @see java.util.Vector#indexOf(java.lang.Object, int)*/
	public final synchronized int indexOf(String szElement, int nIndex)
	{
		// A negative start index throws. A start at or past the end returns -1.
		return m_vector.indexOf(szElement, nIndex);
	}
	
	/** @see java.util.Vector#indexOf(java.lang.Object)*/
	public final synchronized int indexOf(String szElement)
	{
		return m_vector.indexOf(szElement);
	}
	
	/** @see java.util.Vector#insertElementAt(java.lang.Object,int)*/
	public final synchronized void insertElementAt(String szElement, int nIndex)
	{
		// Valid indexes run from 0 to size(). Inserting at size() appends.
		m_vector.insertElementAt(szElement, nIndex);
	}
	
	/** @see java.util.Vector#isEmpty()*/
	public final boolean isEmpty()
	{
		return m_vector.isEmpty();
	}
	
	/** @see java.util.Vector#lastElement()*/
	public final synchronized String lastElement()
	{
		return (String)m_vector.lastElement();
	}
	
	/** @see java.util.Vector#lastIndexOf(java.lang.Object)*/
	public final int lastIndexOf(String szElement)
	{
		return m_vector.lastIndexOf(szElement);
	}
	
	/** @see java.util.Vector#lastIndexOf(java.lang.Object,int)*/
	public final synchronized int lastIndexOf(String szElement, int nIndex)
	{
		// Searches backward from nIndex. An index at or past size() throws.
		return m_vector.lastIndexOf(szElement, nIndex);
	}
	
	/** @see java.util.Vector#removeAllElements()*/
	public final synchronized void removeAllElements()
	{
		m_vector.removeAllElements();
	}
	
	/** @see java.util.Vector#removeElement(java.lang.Object)*/
	public final synchronized boolean removeElement(String szElement)
	{
		return m_vector.removeElement(szElement);
	}
	
	/** @see java.util.Vector#removeElementAt(int)*/
	public final synchronized void removeElementAt(int nIndex)
	{
		m_vector.removeElementAt(nIndex);
	}
	
	/** @see java.util.Vector#setElementAt(java.lang.Object,int)*/
	public final synchronized void setElementAt(String szElement, int nIndex)
	{
		m_vector.setElementAt(szElement, nIndex);
	}
	
	/** @see java.util.Vector#setSize(int)*/
	public final synchronized void setSize(int nNewSize)
	{
		// Growing the size fills the new slots with null, which elementAt then returns.
		m_vector.setSize(nNewSize);
	}
	
	/** @see java.util.Vector#size()*/
	public final int size()
	{
		return m_vector.size();
	}
	
	/** @see java.util.Vector#toString()*/
	public final synchronized String toString()
	{
		return m_vector.toString();
	}
	
	/** @see java.util.Vector#trimToSize()*/
	public final synchronized void trimToSize()
	{
		m_vector.trimToSize();
	}
	
}
