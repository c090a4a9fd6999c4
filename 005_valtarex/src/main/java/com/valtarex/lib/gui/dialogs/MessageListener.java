/*
 * Action listener that, on any action event, calls Message.show with the frame given at
 * construction and three fixed strings from a static table. Each instance shares that table.
 */
package com.valtarex.lib.gui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

final class MessageListener
	implements ActionListener
{
	final JFrame frame;

	MessageListener(JFrame frame)
	{
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e)
	{
		// Table entries go in the order 0, 2, 1, so reordering the array changes which text fills
		// which argument.
		Message.show(	frame,
					strings[0],
					strings[2],
					strings[1] );
	}

	/**
	 * Built once when the class loads; actionPerformed reads all three entries.
	 */
	private final static String[] strings =
	{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	private static char[] decodeChars(String s)
	{
		char[] buf = s.toCharArray();
		if ( buf.length < 2 ) buf[0] ^= 65;
		return buf;
	}

	private static String decodeString( char[] ac )
	{
		for ( int i = 0; i < ac.length; i++ )
		{
			switch( i % 5 )
			{
				case 0:		ac[i] ^= 54; break;
				case 1:		ac[i] ^= 103; break;
				case 2:		ac[i] ^= 62; break;
				case 3:		ac[i] ^= 35; break;
				default:	ac[i] ^= 65;
			}
		}
		return new String(ac).intern();
	}

}
