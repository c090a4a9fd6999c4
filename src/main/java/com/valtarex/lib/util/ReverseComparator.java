package com.valtarex.lib.util;

import java.util.Comparator;

/**
 * Provides the Comparator interface for a pair of sortable objects, and reversing
 * the normal behavior of that comparison
 */
public class ReverseComparator
implements Comparator
{
	private Comparator m_cPeer;
	public ReverseComparator(Comparator comp)
	{
		assert(comp != null);
		m_cPeer = comp;
	}
	public int compare(Object o1, Object o2)
	{
		// Swapping the arguments instead of negating the result also works when the peer returns
		// Integer.MIN_VALUE.
		return m_cPeer.compare(o2, o1);
	}
}
