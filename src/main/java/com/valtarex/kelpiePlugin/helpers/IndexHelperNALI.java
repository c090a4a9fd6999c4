package com.valtarex.kelpiePlugin.helpers;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The index of a row of the local users table as the host's form keys it: name, preemption level, access level and
 * MIB index, joined by the delimiter.
 */
public class IndexHelperNALI
{
    private static final String DELIMITER = "|";

    protected List<String> m_fields;

    public IndexHelperNALI(String szIndex)
    {
        m_fields = Arrays.asList(szIndex.split(Pattern.quote(DELIMITER), -1));
    }

    protected IndexHelperNALI(List<String> fields)
    {
        m_fields = fields;
    }

    public static String getDelimiter()
    {
        return DELIMITER;
    }

    public String getIndexString()
    {
        return String.join(DELIMITER, m_fields);
    }

    public String getName()
    {
        return m_fields.get(0);
    }

    /** The field n, null when the index has fewer fields. */
    protected String getField(int n)
    {
        return n < m_fields.size() ? m_fields.get(n) : null;
    }
}
