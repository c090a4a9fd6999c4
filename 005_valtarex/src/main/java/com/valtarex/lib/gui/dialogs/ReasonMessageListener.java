/*
 * Action listener that, on any action event, calls Message.showReasonMessage with the frame given
 * at construction and two fixed strings from a static table.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class ReasonMessageListener
    implements ActionListener
{
    final JFrame frame;
    
    ReasonMessageListener(JFrame frame)
    {
        this.frame = frame;
    }
    
    public void actionPerformed(ActionEvent e)
    {
        // Entry 0 is passed as the last argument and entry 1 as the second, so swapping the array
        // entries swaps their roles.
        String sReason = strings[0];
		Message.showReasonMessage(frame, strings[1], sReason);
    }

	/**
	 * Built once when the class loads and shared by every instance.
	 */
	private final static String[] strings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	private static char[] decodeChars(String s)
	{
		char[] buf = s.toCharArray();
		if ( buf.length < 2 ) buf[0] ^= 21;
		return buf;
	}

	private static String decodeString( char[] ac )
	{
		for ( int i = 0; i < ac.length; i++ )
		{
			switch( i % 5 )
			{
				case 0:		ac[i] ^= 88; break;
				case 1:		ac[i] ^= 95; break;
				case 2:		ac[i] ^= 108; break;
				case 3:		ac[i] ^= 125; break;
				default:	ac[i] ^= 21;
			}
		}
		return new String(ac).intern();
	}

}
