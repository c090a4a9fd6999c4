package com.valtarex.protocols.snmp;

import javax.swing.table.AbstractTableModel;

/**
 * This class defines entries for a table representation of the VarBinds.
 */
public class AstractTableModelVarBinds extends AbstractTableModel
{
	VarBindList m_vblist = new VarBindList();
	String[] m_szColumns = {encodedStrings[1],
	                        encodedStrings[2],
	                        encodedStrings[0] };

	/**
	 * The method for adding a VarBind.
	 *
	 * @param vb The VarBind to be added
	 */
	public void addVarBind(VarBind vb)
	{
		m_vblist.addVarBind(vb);
		fireTableDataChanged();
	}

	/**
	 * The method for removing a VarBind for a given index.
	 *
	 * @param nIndex The index for the VarBind
	 */
	public void removeVarBindAt(int nIndex)
	{
		try
		{
			m_vblist.removeVarBindAt(nIndex);
			fireTableDataChanged();
		}
		catch (ExceptionInvalidIndex ex)
		{
		}
	}

	/**
	 * Retrieves the number of columns in the table model.
	 *
	 * @return The number of columns
	 */
	public int getColumnCount()
	{
		return m_szColumns.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		VarBind vb;

		try
		{
			vb = m_vblist.varbindAt(rowIndex);

			if (columnIndex == 0)
				return vb.getName();
			if (columnIndex == 1)
				return Integer.toString(vb.getSyntax());
			if (columnIndex == 2)
				return vb.getStringValue();
			return "";
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	/**
	 * Retrieves the number of rows in the table model.
	 *
	 * @return The number of rows
	 */
	public int getRowCount()
	{
		return m_vblist.size();
	}

	/**
	 * Retrieves the name of the columns in the table model.
	 *
	 * @param nColumn The index of the column
	 * @return The name of the columns
	 */
	public String getColumnName(int nColumn)
	{
		return m_szColumns[nColumn];
	}

	/**
	 * Retrieves the VarBindList stored in the table.
	 *
	 * @return The VarBindList
	 */
	public VarBindList getVarBindList()
	{
		return m_vblist;
	}

	/**
	 * Sets the VarBindList in the table.
	 *
	 * @param vblist The VarBindList
	 */
	public void setVarBindList(VarBindList vblist)
	{
		m_vblist = vblist;
		this.fireTableDataChanged();
	}

     //--------------------------------------------------------------------
     //  Private methods:
     //--------------------------------------------------------------------


     private static char[] toXorChars( String value ) {
          char[] chars = value.toCharArray();
          if ( chars.length < 2 ) {
               chars[ 0 ] ^= 61;
          }
          return chars;
     }

     private static String decodeXor( char[] encoded ) {
          for ( int i = 0, length = encoded.length; i < length; ++i ) {
               int val = 0;
               switch ( i % 5 ) {
                    case 0: val = 80; break;
                    case 1: val = 32; break;
                    case 2: val = 61; break;
                    case 3: val = 6; break;
                    default: val = 61; break;
               }
               encoded[ i ] ^= val;
          }
          return new String( encoded ).intern();
     }

	 private static String[] encodedStrings = {
	  decodeXor(toXorChars("")),
	  decodeXor(toXorChars("")),
	  decodeXor(toXorChars(""))
	};}
