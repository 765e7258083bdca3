package com.galdavex.messages;

import java.nio.ByteBuffer;

public abstract class BinaryMessageType
{
	protected short version;
	protected short binaryMessageType;
	
	public static final short VERSION = 0;
	/**
	 * Number of bytes in the header of a binary message.  This includes the 
	 * leading two bytes in the message with version information and the 
	 * following two bytes with binaryMessageType.
	 */
	public static final int HEADER_SIZE = 4; // 2 bytes for version and 2 bytes for binaryMessageType
	
	public BinaryMessageType(short version, short binaryMessageType)
	{
		this.version = version;
		this.binaryMessageType = binaryMessageType;
	}

	public abstract ByteBuffer getMessageByteArray();
	
	public short getVersion() { return version; }
	public short getBinaryMessageType() { return binaryMessageType; }
	
	/**
	 * Reads only the four header bytes: a big-endian version short, then the type short. Any bytes
	 * after the header are ignored.
	 */
	public static short getBinaryMessageTypeFromBytes(byte[] rawBytes) throws IllegalArgumentException
	{
		if (rawBytes == null || rawBytes.length < BinaryMessageType.HEADER_SIZE)
		{
			throw new IllegalArgumentException("Must have 4 bytes. 2 for version and two for binaryMessageType");
		}
		
		ByteBuffer rawBuffer = ByteBuffer.wrap(rawBytes);
		short version = rawBuffer.getShort();
		
		// Any version up to VERSION is accepted, including negative values; only a newer version
		// is rejected.
		if (version > BinaryMessageType.VERSION)
		{
			throw new IllegalArgumentException("Version number is newer than this implementation.");
		}
			
		return rawBuffer.getShort();
	}
	
	/**
	 * This method puts the version and the binary message type into the given 
	 * buffer.
	 * @param buffer the buffer to write the header into
	 * @return The number of bytes written into the buffer. 
	 */
	public int writeHeader(ByteBuffer buffer)
	{
		buffer.putShort(version);
		buffer.putShort(binaryMessageType);
		
		// We've written two bytes for version and two bytes for binary message type
		return BinaryMessageType.HEADER_SIZE;
	}

}
