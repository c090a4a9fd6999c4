package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A flash file for products provides an identifier at the beginning of the
 * stream. The identifier is be used to determine the type of image supplied.
 */
public class FlashFileHeader {
	/** The generic version field in the file header. */
	private final int OldVersionOffset = 120;
	private final int OldVersionLength = 32;
	private final int DateOffset = 6;
	private final int DateLength = 10;
	private final int TimeOffset = 16;
	private final int TimeLength = 10;
	private final int FileTypeOffset = 56;
	private final int FileTypeLength = 1;
	private final int DataOffsetFieldOffset = 152;
	private final int DataOffsetFieldLength = 4;
	private final int DataSizeFieldOffset = 156;
	private final int DataSizeFieldLength = 4;
	private final int HeaderSizeField = 160;
	private final int CountryOffset=59;
	private final int CountryLength=2;
	private final int LanguageOffset=61;
	private final int LanguageLength=3;

	private final int DummyCheckSumLength=1;
	private final int DummyFileSizeLength=2;
	private final int DummyReserveFieldLength=3;
	private final int DummyByteLength=4;

	private final int DawnType0Offset=0;

	// File type identifiers of type two and type one images.
	private final String ImageTypeTwoName1 = "";
	private final String ImageTypeTwoName2 = "";
	private final String ImageTypeTwoName3 = "";
	private final String ImageTypeOneName1 = "";
	private final String ImageTypeOneName2 = "";
	private final String ImageTypeOneName3 = "";
	
	private final int ImageTypeOneConstant = 1;
	private final int ImageTypeTwoConstant = 2;
	
	// Check for uninitialized values.
	private int productFamilyCode = -1;
	private int productOEMCode = -1;
	private int unusedCode = -1;

	// no signature is checked while the header is read, so none is reported valid
	private boolean digitalSignatureOK=false;
	private String digitalSignatureMsg = "";

	private int flashFileType;
	private int dataOffset;
	private int dataSize;

	private byte[] buffer;
	
	/**
	 * Create a flash file header encapsulation object from the header of the
	 * supplied input stream.
	 * 
	 * @param inputStream
	 *            the flash file
	 * @throws IOException 
	 */

	public FlashFileHeader(InputStream inputStream) throws IOException {
		Trace.logInfo(messages[44], messages[18]);
		
		int bufferSize = inputStream.available();
		Trace.logInfo(messages[45], messages[17] + bufferSize);

		// Read in the header portion of the image file.
		buffer = new byte[1024];
		int bytesRead = inputStream.read(buffer);
		
		// Fill in class data fields from header block.
		version = readString( readBytes(OldVersionOffset, OldVersionLength, buffer) );
		Trace.logInfo(messages[25], messages[21] + version);
		
		country = readString( readBytes(CountryOffset, CountryLength, buffer) );
		Trace.logInfo(messages[24], messages[49] + country);
		
		language = readString( readBytes(LanguageOffset, LanguageLength, buffer) );
		Trace.logInfo(messages[35], messages[26] + language);
		
		String tempDate = readString(buffer, DateOffset, DateLength);
		String tempTime = readString(buffer, TimeOffset, TimeLength);
		tempDate = tempDate.trim() + " " + tempTime.trim();
		
		SimpleDateFormat formatter = new SimpleDateFormat(messages[14]);
		createDateTime = formatter.parse(tempDate, new ParsePosition(0));
		Trace.logInfo(messages[37], messages[12]);

		dataOffset = readInt(readBytes(DataOffsetFieldOffset, 
				DataOffsetFieldLength, buffer));
		Trace.logInfo(messages[33], messages[51] + dataOffset);

		dataSize = readInt(readBytes(DataSizeFieldOffset, DataSizeFieldLength,
				buffer));
		Trace.logInfo(messages[47], messages[30] + dataSize);
		 
		// The image block has to lie within the supplied stream.
		if (dataSize < 0 || dataOffset < 0
				|| (long) dataOffset + dataSize > bufferSize) {
			throw new StreamCorruptedException();
		}

		// Fetch the complete image into an array.
		byte[] imgBlock = new byte[(int) dataSize];
		try {
			// The offset may lie inside the header block, which was
			// read in earlier, or beyond it.
			if((dataOffset + dataSize)<=bufferSize){
				int fromHeader = Math.max(0, Math.min(bytesRead - dataOffset, dataSize));
				if (fromHeader > 0)
					System.arraycopy(buffer, dataOffset, imgBlock, 0, fromHeader);
				inputStream.skipNBytes(Math.max(0, dataOffset - bytesRead));
				bytesRead = fromHeader + inputStream.readNBytes(imgBlock, fromHeader, dataSize - fromHeader);
				Trace.logInfo(messages[11], messages[22] + bytesRead);
			}
		} catch (Exception e) {
			Trace.logInfo(messages[16], messages[34]);
		}

		// Use the image array instead of the header block.
		byte[] tempBlock = buffer;
		buffer = imgBlock;

		dataOffset = 0;
		int recordOffset = 0;
		int dataStart = 0;
		// Walk the opcode records of the image block; each record has a
		// two byte opcode, a two byte length and its value.
		while (dataStart + 4 < dataSize) {
			Trace.logInfo(messages[15], messages[13] + dataStart);
			int opcode = ((buffer[recordOffset] & (int) 0xff) << 8)
					+ (buffer[recordOffset + 1] & (int) 0xff);
			Trace.logInfo(messages[36], messages[40] + opcode);

			int opcode_len = 2;
			if (opcode != 1 && opcode != 2) {
				opcode_len = ((buffer[recordOffset + 2] & (int) 0xff) << 8)
						+ (buffer[recordOffset + 3] & (int) 0xff);
			}
			Trace.logInfo(messages[39], messages[50] + opcode_len);

			if ((opcode == 1 || opcode == 2) && recordOffset + 5 >= dataSize) {
				break;
			}

			if (opcode == 1) {
				productOEMCode = ((buffer[recordOffset + 4] & (int) 0xff) << 8)
						+ (buffer[recordOffset + 5] & (int) 0xff);
				Trace.logInfo(messages[32], messages[31] + productOEMCode);
			}
			if (opcode == 2) {
				productFamilyCode = ((buffer[recordOffset + 4] & (int) 0xff) << 8)
						+ (buffer[recordOffset + 5] & (int) 0xff);
				Trace.logInfo(messages[23], messages[19] + productFamilyCode);
				Trace.logInfo(messages[52], messages[27]);
			}

			recordOffset += (opcode_len + 4);
			dataStart = recordOffset;
			Trace.logInfo(messages[41], messages[46] + recordOffset
					+ messages[9] + dataStart);
		}

		if((productOEMCode == -1) || (productFamilyCode == -1)){
			Trace.logInfo(messages[20], messages[28]
					+ productOEMCode + messages[10] + productFamilyCode);
			throw new StreamCorruptedException();
		}
	
		String fileType = readString(readBytes(FileTypeOffset, FileTypeLength	,tempBlock));
		System.out.println(messages[38] + fileType);
		if(fileType.equalsIgnoreCase(ImageTypeTwoName1) || fileType.equalsIgnoreCase(ImageTypeTwoName2) || fileType.equalsIgnoreCase(ImageTypeTwoName3)){
			flashFileType = ImageTypeTwoConstant;
		}
		else if(fileType.equalsIgnoreCase(ImageTypeOneName1) || fileType.equalsIgnoreCase(ImageTypeOneName2) ||fileType.equalsIgnoreCase(ImageTypeOneName3)){
			flashFileType = ImageTypeOneConstant;
		}else{
			Trace.logInfo(messages[48], messages[29]);
			throw new StreamCorruptedException();
		}
		Trace.logInfo(messages[43], messages[42] + flashFileType);		
	}

	/**
	 * Get the version of the flash file.
	 * 
	 * @return the version
	 * @throws IOException
	 *             if a fatal error occurs
	 */
	public String getVersion() throws IOException {
		return version;
	}

	private String version;

	/**
	 * Get the country for this flash file.
	 * 
	 * @return the country name
	 * @throws IOException
	 *             if a fatal error occurs
	 */
	public String getCountry() throws IOException {
		return country;
	}

	private String country;

	/**
	 * Get the language for this flash file.
	 * 
	 * @return the language name
	 * @throws IOException
	 *             if a fatal error occurs
	 */
	public String getLanguage() throws IOException {
		return language;
	}

	private String language;

	/**
	 * Get the flash file creation data/time stamp value.
	 * 
	 * @return the creation date and time
	 * @throws IOException
	 *             if a fatal error occurs
	 */
	public Date getCreateDateTime() throws IOException {
		return createDateTime;
	}

	private Date createDateTime;

	/**
	 * Get the product family code for this flash file.
	 * 
	 * @return the product family code
	 * @throws IOException
	 *             if a fatal error occurs
	 */
	public int getProductFamilyCode() throws IOException {
		return productFamilyCode;
	}
	
	
	/**
	 * Get the product oem code for this flash file.
	 * 
	 * @return the product oem code
	 * @throws IOException
	 *             if a fatal error occurs
	 */
	public int getProductOEMCode() throws IOException {
		return productOEMCode;
	}

	/**
	 * Get the flash file type, type 1 or type 2.
	 * 
	 * @return the flash file type
	 * @throws IOException
	 *             if a fatal error occurs
	 */
	public int getFlashFileType() throws IOException {
		return flashFileType;
	}
	
	public boolean isDigitalSignatureOK() throws IOException {
		return digitalSignatureOK;
	}
	
	public String getDigitalSignatureMsg() throws IOException {
		return digitalSignatureMsg;
	}

	private String readString(byte[] buf, int offs, int bufLen)
			throws IOException {
		int strLen = 0;
		while (strLen < bufLen && buf[offs + strLen] != 0)
			strLen++;
		Trace.logInfo(messages[7], messages[6] + new String(buf, offs, strLen));
		return new String(buf, offs, strLen, messages[8]);
	}

	private byte[] readBytes(int offs, int len, byte[] buf) throws IOException {
		Trace.logInfo(messages[4], messages[5] + len + messages[2] + offs);
		// Reject lengths beyond the header size.
		if(len>HeaderSizeField){
			Trace.logInfo(messages[3], messages[1]);
			throw new StreamCorruptedException();
		}
		byte[] data = new byte[len];
		System.arraycopy(buf, offs, data, 0, len);
		return data;
	}

	private String readString(byte[] bytes) throws IOException {
		String locString = new String(bytes, messages[0]);
		return locString.trim();
	}

	private int readInt(byte[] bytes) throws IOException {
		return (((bytes[0] & 0xff) << 24) + ((bytes[1] & 0xff) << 16)
				+ ((bytes[2] & 0xff) << 8) + (bytes[3] & 0xff));
	}

	private final static String[] fieldLabels = { decodeXorChars(toXorChars("") ), };

	private static final String[] fieldLabelsAlt = { decodeXorChars(toXorChars("") ), };

	private static final String[] messages = { 
			decodeXorChars(toXorChars("") ), // 0
			decodeXorChars(toXorChars("") ), // 1
			decodeXorChars(toXorChars("") ), // 2
			decodeXorChars(toXorChars("") ), // 3
			decodeXorChars(toXorChars("") ), // 4
			decodeXorChars(toXorChars("") ), // 5
			decodeXorChars(toXorChars("") ), // 6
			decodeXorChars(toXorChars("") ), // 7
			decodeXorChars(toXorChars("") ), // 8
			decodeXorChars(toXorChars("") ), // 9
			decodeXorChars(toXorChars("") ), // 10
			decodeXorChars(toXorChars("") ), // 11
			decodeXorChars(toXorChars("") ), // 12
			decodeXorChars(toXorChars("") ), // 13
			decodeXorChars(toXorChars("") ), // 14
			decodeXorChars(toXorChars("") ), // 15
			decodeXorChars(toXorChars("") ), // 16
			decodeXorChars(toXorChars("") ), // 17
			decodeXorChars(toXorChars("") ), // 18
			decodeXorChars(toXorChars("") ), // 19
			decodeXorChars(toXorChars("") ), // 20
			decodeXorChars(toXorChars("") ), // 21
			decodeXorChars(toXorChars("") ), // 22
			decodeXorChars(toXorChars("") ), // 23
			decodeXorChars(toXorChars("") ), // 24
			decodeXorChars(toXorChars("") ), // 25
			decodeXorChars(toXorChars("") ), // 26
			decodeXorChars(toXorChars("") ), // 27
			decodeXorChars(toXorChars("") ), // 28
			decodeXorChars(toXorChars("") ), // 29 
			decodeXorChars(toXorChars("") ), // 30
			decodeXorChars(toXorChars("") ), // 31
			decodeXorChars(toXorChars("") ), // 32
			decodeXorChars(toXorChars("") ), // 33
			decodeXorChars(toXorChars("") ), // 34
			decodeXorChars(toXorChars("") ), // 35
			decodeXorChars(toXorChars("") ), // 36
			decodeXorChars(toXorChars("") ), // 37
			decodeXorChars(toXorChars("") ), // 38
			decodeXorChars(toXorChars("") ), // 39
			decodeXorChars(toXorChars("") ), // 40
			decodeXorChars(toXorChars("") ), // 41
			decodeXorChars(toXorChars("") ), // 42
			decodeXorChars(toXorChars("") ), // 43
			decodeXorChars(toXorChars("") ), // 44
			decodeXorChars(toXorChars("") ), // 45
			decodeXorChars(toXorChars("") ), // 46
			decodeXorChars(toXorChars("") ), // 47
			decodeXorChars(toXorChars("") ), // 48
			decodeXorChars(toXorChars("") ), // 49
			decodeXorChars(toXorChars("") ), // 50
			decodeXorChars(toXorChars("") ), // 51
			decodeXorChars(toXorChars("") ), // 52
	
	};
	
	private static char[] toXorChars(String str) {
		char[] b = str.toCharArray();
		if (b.length == 1) {
			b[0] ^= 0x42;
		}
		return b;
	}
	
	private static String decodeXorChars(final char[] b) {
		char[] d = b;
		int ts = d.length;
		for (int i = 0; i < ts; i++) {
			char[] x = d;
			int idx = i;
			int c = i % 5;
			x[idx] = (char) (x[idx] ^ ((c == 0) ? 88 : // 'X';
					(c == 1) ? 98 : // 'b';
					(c == 2) ? 74 : // 'J';
					(c == 3) ? 89 : // 'Y';
					66)); // 'B');
		}
		return new String(d).intern();
	}
}
