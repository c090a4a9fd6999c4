package com.valtarex.lib.gui.dialogs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An <code>InputStream</code> that will allow a {@link JDialogProgress} to monitor its progress.
 * While reading from this <code>InputStream</code> all data that is read will be tracked by the
 * supplied <code>JDialogProgress</code> so that it can update the display and inform the user of how much
 * data has been read.
 */
public class InputStreamProgressMonitoring
		extends InputStream
{

////////////////////
// Members Variables
////////////////////

	/**
	 * The dialog that is informed about the progress.
	 */
	protected JDialogProgress m_jdpProgress;

	/**
	 * The stream that is read from.
	 */
	protected BufferedInputStream m_bisStream;

////////////////////
// Object Methods
////////////////////

	/**
	 * Wrap the supplied <code>File</code> in an <code>InputStream</code>.
	 *
	 * @param pfArchiveFile
	 * @param jdpProgress
	 */
	public InputStreamProgressMonitoring(File pfArchiveFile, JDialogProgress jdpProgress)
			throws ExceptionConstructorFailed
	{
		try
		{
			m_jdpProgress = jdpProgress;
			m_jdpProgress.setRange(0, (int)pfArchiveFile.length());
			m_bisStream = new BufferedInputStream(new FileInputStream(pfArchiveFile));
		}
		catch( FileNotFoundException e )
		{
			Trace.logError(NO_FILE, e.getMessage(), e);
			throw new ExceptionConstructorFailed(e.getMessage());
		}
	}


	/**
	 * Wraps around the supplied InputStream, notifying <code>jdpProgress</code> about changes in
	 * progress.
	 *
	 * @param isStream  The stream to monitor.
	 * @param nLength   The total length of the stream.
	 * @param jdpProgress The dialog to inform about changes in progress.
	 */
	public InputStreamProgressMonitoring(InputStream isStream, int nLength, JDialogProgress jdpProgress)
			throws ExceptionConstructorFailed
	{
		m_jdpProgress = jdpProgress;
		m_jdpProgress.setRange(0, nLength);

		if( isStream instanceof BufferedInputStream )
		{
			m_bisStream = (BufferedInputStream)isStream;
		}
		else
		{
			m_bisStream = new BufferedInputStream(isStream);
		}
	}


	/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#read()
		 */
	public int read() throws IOException
	{
		try
		{
			if( m_jdpProgress.checkCancelButton() )
			{
				throw new IOException(READ_CANCELLED);
			}
		}
		catch( IOException e )
		{
			throw e;
		}


		int nByte = m_bisStream.read();
		if( nByte != -1 )
		{
			m_jdpProgress.offsetValue(1);
		}

		return nByte;
	}


	/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#read(byte[])
		 */
	public int read(byte[] b) throws IOException
	{
		try
		{
			if( m_jdpProgress.checkCancelButton() )
			{
				throw new IOException(READ_ALL_CANCELLED);
			}
		}
		catch( IOException e )
		{
			throw e;
		}

		int nBytesRead = m_bisStream.read(b);

		m_jdpProgress.offsetValue(nBytesRead);

		return nBytesRead;
	}


	/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#read(byte[], int, int)
		 */
	public int read(byte[] b, int off, int len) throws IOException
	{
		try
		{
			if( m_jdpProgress.checkCancelButton() )
			{
				throw new IOException(READ_BYTES_CANCELLED);
			}
		}
		catch( IOException e )
		{
			throw e;
		}

		int nBytesRead = m_bisStream.read(b, off, len);
		m_jdpProgress.offsetValue(nBytesRead);

		return nBytesRead;
	}


	/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#skip(long)
		 */
	public long skip(long n) throws IOException
	{
		try
		{
			if( m_jdpProgress.checkCancelButton() )
			{
				throw new IOException(SKIP_CANCELLED);
			}
		}
		catch( IOException e )
		{
			throw e;
		}

		long nBytesSkipped = m_bisStream.skip(n);
		m_jdpProgress.offsetValue((int)nBytesSkipped);

		return nBytesSkipped;
	}


	/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#markSupported()
		 */
	public boolean markSupported()
	{
		return false;
	}


	/**
	 * Resets this stream.
	 *
	 * @throws IOException if the stream fails to be reset.
	 */
	public void reset() throws IOException
	{
		m_bisStream.reset();
	}


	/**
	 * Returns the number of available bytes from this stream.
	 *
	 * @return the number of available bytes in this stream.
	 * @throws IOException if getting the number of available bytes fails.
	 */
	public int available() throws IOException
	{
		return m_bisStream.available();
	}


	/**
	 * Closes the underlying stream.
	 *
	 * @throws IOException if the stream fails to be closed.
	 */
	public void close() throws IOException
	{
		m_bisStream.close();
	}


	/*
		 * (non-Javadoc)
		 * @see java.io.InputStream#mark(int)
		 */
	public void mark(int readlimit)
	{
		m_bisStream.mark(readlimit);
	}


	private static final String[] lookupStrings =
			{
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
					decodeStrings(toXorChars("")),
			};


	/*
	 * names for the strings.
	 */
	private static final String READ_CANCELLED = lookupStrings[0];
	private static final String READ_BYTES_CANCELLED = lookupStrings[1];
	private static final String SKIP_CANCELLED = lookupStrings[3];
	private static final String READ_ALL_CANCELLED = lookupStrings[4];
	private static final String NO_FILE = lookupStrings[2];


	private static char[] toXorChars(String orig)
	{
		char[] cx;
		cx = orig.toCharArray();
		if( cx.length < 2 )
		{
			final int xorOffset = 0xc;
			cx[0] ^= xorOffset;
		}
		return cx;
	}


	private static String decodeStrings(char[] enc)
	{
		int xorIt = 0xc;
		for( int i = 0, len = enc.length; i < len; i++ )
		{
			switch( i % 5 )
			{
				case 0:
					xorIt = 0x10;
					break;
				case 1:
					xorIt = 0x68;
					break;
				case 2:
					xorIt = 0x66;
					break;
				case 3:
					xorIt = 0x70;
					break;
				case 4:
					xorIt = 0xc;
			}
			enc[i] ^= xorIt;
		}

		return new String(enc).intern();
	}


}
