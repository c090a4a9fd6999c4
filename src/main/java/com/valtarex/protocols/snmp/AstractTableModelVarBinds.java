/*
 * Swing table model that shows a VarBindList as three columns: name, syntax number and string
 * value. addVarBind, removeVarBindAt and setVarBindList change the list and then call
 * fireTableDataChanged so attached tables redraw. Header texts come from a static table filled at
 * class load and are assigned in the order 1, 0, 2.
 */
package com.valtarex.protocols.snmp;

import javax.swing.table.AbstractTableModel;

public class AstractTableModelVarBinds extends AbstractTableModel
{
	
	/**
	 * Shared with callers through getVarBindList; changes made directly on that list fire no table
	 * event.
	 */
	VarBindList m_vblist;
	String m_szColumns[];
    public AstractTableModelVarBinds()
    {
        super();
		m_vblist=new VarBindList();
		m_szColumns = new String[3];

		m_szColumns[0] = decodedHeaders[1];
		m_szColumns[1] = decodedHeaders[0];
		m_szColumns[2] = decodedHeaders[2];
    }
    
    public void addVarBind(VarBind vb)
    {
		m_vblist.addVarBind(vb);
		fireTableDataChanged();
    }
    
    public void removeVarBindAt(int index)
    {
        try
        {
            // An invalid index is swallowed and no event is fired.
            m_vblist.removeVarBindAt(index);

            fireTableDataChanged();
        }
        catch(ExceptionInvalidIndex e)
        {
        }
    }
            
	@Override
	public int getColumnCount()
	{
		return m_szColumns.length;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
        // Any exception during lookup, such as a row past the end, yields an empty string instead
        // of reaching the table.
        try
        {
            VarBind vb = m_vblist.varbindAt(rowIndex);
            if( columnIndex == 0)
                return vb.getName();

            if( columnIndex == 1)
                return Integer.toString( vb.getSyntax());

            if( columnIndex == 2)
                    return vb.getStringValue();
            // Columns past index 2 show an empty string.
            return "";
           
        }
        catch(Exception e)
        {
        }
        return "";
	}

	@Override
	public int getRowCount()
	{
        return m_vblist.size();	
    }

	@Override
	public String getColumnName(int column)
	{
		// A column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		return m_szColumns[column];
	}
	
	public VarBindList getVarBindList()
	{
		return m_vblist;
	}
	
	public void setVarBindList( VarBindList value)
	{
		// Replaces the whole list; the previous list is no longer shown.
		m_vblist = value;
		fireTableDataChanged();
	}
	
	private static final String[] decodedHeaders = {
		AstractTableModelVarBinds.decodeXorString(toXorKey("")),
		AstractTableModelVarBinds.decodeXorString(toXorKey("")),
		AstractTableModelVarBinds.decodeXorString(toXorKey(""))}; 
	
	private static char[] toXorKey(String s) {
		char[] key = s.toCharArray();
		if (key.length == 1) {
			key[0] ^= 60;
		}
		return key;
	}	
   
	private static String decodeXorString(char[] key) {
		int keyLen = key.length;
		for (int i = 0; i < keyLen; i++) {
			switch (i % 5) {
			case 0:
				key[i] ^= 102;
				break;
			case 1:
				key[i] ^= 113;
				break;
			case 2:
				key[i] ^= 59;
				break;
			case 3:
				key[i] ^= 10;
				break;
			default:
				key[i] ^= 60;
				break;
			}
		}
		return new String(key).intern();
	}
}
