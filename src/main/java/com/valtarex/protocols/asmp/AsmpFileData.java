package com.valtarex.protocols.asmp;

/**
 * One block of a file transfer: its number and data. write sends it; read
 * fills it with the block the agent returns.
 */
public class AsmpFileData
{
	private int m_nBlockNumber;
	private byte[] m_data;

	public AsmpFileData(int nBlockNumber, byte[] data)
	{
		m_nBlockNumber = nBlockNumber;
		m_data = data;
	}

	public int getBlockNumber()
	{
		return m_nBlockNumber;
	}

	public void setBlockNumber(int nBlockNumber)
	{
		m_nBlockNumber = nBlockNumber;
	}

	public byte[] getData()
	{
		return m_data;
	}

	public void setData(byte[] data)
	{
		m_data = data;
	}
}
