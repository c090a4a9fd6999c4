/*
 * Background task that, each time performTask runs, queues an ElapsedTimeUpdater on the Swing
 * event thread and then counts that run in ticks. The updater is given this thread, so it can
 * reach both the tick count and the dialog held in elapsedTime. The name and 1000L are passed on
 * to the ThreadContinuous constructor.
 */
package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.util.ThreadContinuous;

import javax.swing.SwingUtilities;

class ElapsedTimeThread extends ThreadContinuous
{
    int ticks = 0;
    final JDialogElapsedTime elapsedTime;
    
    ElapsedTimeThread(JDialogElapsedTime elapsedTime)
    {
        super(threadName, 1000L);
        this.elapsedTime = elapsedTime;
        ticks = 0;
    }

    /**
     * Swing work is posted through invokeLater instead of running here, so the dialog is only
     * touched on the event thread.
     */
    protected void performTask()
    {
        SwingUtilities.invokeLater(new ElapsedTimeUpdater(this));
        ticks++;
    }

	private final static String threadName = decodeString(decodeChars(""));

	private static char[] decodeChars(String s)
	{
		char[] buf = s.toCharArray();
		if ( buf.length < 2 ) buf[0] ^= 76;
		return buf;
	}

	private static String decodeString( char[] ac )
	{
		for ( int i = 0; i < ac.length; i++ )
		{
			switch( i % 5 )
			{
				case 0:		ac[i] ^= 86; break;
				case 1:		ac[i] ^= 69; break;
				case 2:		ac[i] ^= 93; break;
				case 3:		ac[i] ^= 56; break;
				default:	ac[i] ^= 76;
			}
		}
		return new String(ac).intern();
	}

}
