package com.valtarex.protocols.asmp;

/**
 * One ASMP message: the data, command ID and sequence number of a frame.
 * A request that is sent waits for the reply with its sequence number; once
 * it is answered, its data are the reply's data.
 */
class AsmpRequest
{
	/** Not answered yet. */
	static final int STATE_PENDING = 0;

	/** The reply has arrived. */
	static final int STATE_ANSWERED = 2;

	private byte[] m_data;
	private int m_nCommandID;
	private int m_nSequence;
	private int m_nState = STATE_PENDING;

	/**
	 * @param data the TLV data of the frame
	 * @param commandID the command ID
	 * @param sequence the sequence number
	 */
	AsmpRequest(byte[] data, int commandID, int sequence)
	{
		m_data = data;
		m_nCommandID = commandID;
		m_nSequence = sequence;
	}

	int getCommandID()
	{
		return m_nCommandID;
	}

	int getSequence()
	{
		return m_nSequence;
	}

	/**
	 * @return the data of the request, or of its reply once answered
	 */
	byte[] getData()
	{
		return m_data;
	}

	int getState()
	{
		return m_nState;
	}

	/**
	 * Takes the reply's data and marks the request answered.
	 * @param reply the message received with this request's sequence number
	 */
	void setResponse(AsmpRequest reply)
	{
		m_data = reply.getData();
		m_nState = STATE_ANSWERED;
	}
}
