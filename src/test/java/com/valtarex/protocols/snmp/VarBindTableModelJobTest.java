/*
 * Feeds two varbinds into the model behind a JTable and reads them back through the table, with
 * the OID in column 0, a type code in column 1 and the value in column 2. It then removes rows,
 * one of them at an index past the end, and checks the count and the remaining row.
 */
package com.valtarex.protocols.snmp;

import static org.junit.Assert.*;

import javax.swing.JTable;

import org.junit.Test;

/** AstractTableModelVarBinds as the model of a JTable. */
public class VarBindTableModelJobTest
{
    @Test
    public void showsVarBinds() throws Exception
    {
        AstractTableModelVarBinds model = new AstractTableModelVarBinds();
        // Reading through the JTable checks that the model's rows and cells are what a view sees.
        JTable table = new JTable(model);
        model.addVarBind(new VarBind(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 2, 1, 1, 5, 0 }), new AsnOctetString("host")));
        VarBind uptime = new VarBind(new AsnObjectIdentifier(new int[] { 1, 3, 6, 1, 2, 1, 1, 3, 0 }), null);
        // The value 4200 is stored with the time-ticks type and shown as the plain number.
        uptime.setUnsignedValue(4200, AsnObject.ASN_TIMETICKS);
        model.addVarBind(uptime);
        assertEquals(2, table.getRowCount());
        assertEquals(3, table.getColumnCount());
        assertEquals("1.3.6.1.2.1.1.5.0", table.getValueAt(0, 0));
        assertEquals("4", table.getValueAt(0, 1));
        assertEquals("host", table.getValueAt(0, 2));
        assertEquals("4200", table.getValueAt(1, 2));
        // the column headers are blank table entries
        assertEquals("", model.getColumnName(0));
        model.removeVarBindAt(0);
        // Only one row remains, so index 5 is out of range; the test expects no exception and the
        // count to stay at 1.
        model.removeVarBindAt(5);
        assertEquals(1, table.getRowCount());
        // The remaining row is the uptime binding, so its type code differs from the first row's.
        assertEquals("67", table.getValueAt(0, 1));
    }
}
