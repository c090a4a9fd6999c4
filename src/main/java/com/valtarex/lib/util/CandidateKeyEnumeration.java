/*
 * The constructor collects the union of keySet over every non-null candidate bundle. The
 * Enumeration methods then serve that fixed snapshot.
 */
package com.valtarex.lib.util;

import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Set;

/** The keys of all candidate bundles of a CandidateResourceBundle, each once. */
class CandidateKeyEnumeration implements Enumeration
{
    /**
     * LinkedHashSet drops keys already seen and keeps first-seen order, so candidate 0's keys come
     * first.
     */
    private final Set keys = new LinkedHashSet();
    private final java.util.Iterator iterator;

    CandidateKeyEnumeration(CandidateResourceBundle crb)
    {
        for (int c = 0; c < CandidateResourceBundle.candidateCountOf(crb); c++)
        {
            ResourceBundle bundle = CandidateResourceBundle.candidateOf(crb, c);
            if (bundle != null)
                keys.addAll(bundle.keySet());
        }
        iterator = keys.iterator();
    }

    public boolean hasMoreElements()
    {
        return iterator.hasNext();
    }

    public Object nextElement()
    {
        // Throws NoSuchElementException once the keys run out, as Iterator.next does.
        return iterator.next();
    }
}
