package com.valtarex.lib.gui.components;

import java.util.Comparator;

/**
 * Compares objects by their natural ordering.
 */
class NaturalOrderComparator
		implements Comparator
{

	private NaturalOrderComparator()
	{
	}


	public boolean equals(final Object obj)
	{
		return obj == this;
	}


	public int compare(final Object o, final Object o1)
	{
		// The elements being sorted must be Comparable
		return ((Comparable)o).compareTo(o1);
	}


	NaturalOrderComparator(HeaderClickListener unused)
	{
		this();
	}

}
