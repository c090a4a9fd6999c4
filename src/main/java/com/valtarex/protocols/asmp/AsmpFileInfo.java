package com.valtarex.protocols.asmp;

/**
 * A file on the agent for openWrite/openRead: its name, size and type.
 * openRead sets the size the agent reports.
 */
public class AsmpFileInfo
{
	private String m_szFilename;
	private long m_nFileSize;
	private int m_nFileType;

	public AsmpFileInfo(String szFilename, long nFileSize, int nFileType)
	{
		m_szFilename = szFilename;
		m_nFileSize = nFileSize;
		m_nFileType = nFileType;
	}

	public String getFilename()
	{
		return m_szFilename;
	}

	public long getFileSize()
	{
		return m_nFileSize;
	}

	public void setFileSize(long nFileSize)
	{
		m_nFileSize = nFileSize;
	}

	public int getFileType()
	{
		return m_nFileType;
	}
}
