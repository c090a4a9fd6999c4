package com.valtarex.lib.debug;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Trace {
	/**
	 * method starts logging to the given file using the given properties
	 */
	public static void startLogging(String p_sFileName, Properties p_Props) {
		try {
			stopLogging();

			// if no properties were passed, try to load them from the default
			// properties file; on failure the log is not started
			if (p_Props == null) {
				FileInputStream inputFile = null;
				File fileName = null;
				try {
					fileName = new File(encodedStrings[16]);
					inputFile = new FileInputStream(fileName);
					p_Props = new Properties();
					p_Props.load(inputFile);
					inputFile.close();
				} catch (Exception e) {
					return;
				}
			}

			// check what's the console Trace setup
			Boolean logToConsole = new Boolean(p_Props.getProperty(encodedStrings[13], encodedStrings[23]).trim());
			Trace.destination.enableConsoleOutput(logToConsole);

			// check what's the file Trace setup
			Boolean logToFile = new Boolean(p_Props.getProperty(encodedStrings[27], encodedStrings[19]).trim());
			Boolean appendToFile = new Boolean(p_Props.getProperty(encodedStrings[5], encodedStrings[40]).trim());
			Trace.destination.enableFileOutput(logToFile, appendToFile);

			// check what kind of info content the user requested
			Boolean bInfo = new Boolean(p_Props.getProperty(encodedStrings[15], encodedStrings[18]).trim());
			Trace.level.enableInfo(bInfo);
			Boolean bFine = new Boolean(p_Props.getProperty(encodedStrings[20], encodedStrings[31]).trim());
			Trace.level.enableFine(bFine);
			Boolean bError = new Boolean(p_Props.getProperty(encodedStrings[63], encodedStrings[2]).trim());
			Trace.level.enableError(bError);
			Boolean bStackTrace = new Boolean(p_Props.getProperty(encodedStrings[60], encodedStrings[45]).trim());
			Trace.level.enableStackTrace(bStackTrace);

			// go get the size of the log file requested
			String sLogSize = p_Props.getProperty(encodedStrings[37], "").trim();
			if (sLogSize == null || sLogSize.length() == 0) {
				sLogSize = "";
			}
			s_iLogSize = (new Integer(sLogSize)).intValue();

			// go get the number of log file requested
			String sLogCount = p_Props.getProperty(encodedStrings[33], "").trim();
			if (sLogCount == null || sLogCount.length() == 0) {
				sLogCount = "";
			}
			s_iLogCount = (new Integer(sLogCount)).intValue();

			// check if the asserts will be enabled
			Boolean bSize = new Boolean(p_Props.getProperty(encodedStrings[44], encodedStrings[42]).trim());
			Assert.setEnabled(bSize);

			// check with the user wants to see in the message prefixes
			String data_prefixes = p_Props.getProperty(encodedStrings[52], encodedStrings[47]).trim();
			String data_contextWidth = p_Props.getProperty(encodedStrings[59], "").trim();
			try {
				Trace.format.setContextWidth(Integer.parseInt(data_contextWidth));
			} catch (Exception ex) {
				// empty
			}

			// enable date prefixe
			if (data_prefixes.indexOf(encodedStrings[38]) != -1) {
				Trace.format.enableDate(true);
			} else {
				Trace.format.enableDate(false);
			}
			// or disable it
			// enable time prefixe
			if (data_prefixes.indexOf(encodedStrings[36]) != -1) {
				Trace.format.enableTime(true);
			} else {
				Trace.format.enableTime(false);
			}
			// or disable it
			// enable thread name prefixe
			if (data_prefixes.indexOf(encodedStrings[64]) != -1) {
				Trace.format.enableThread(true);
			} else {
				Trace.format.enableThread(false);
			}
			// or disable it
			// enable description shown in the context prefixe
			if (data_prefixes.indexOf(encodedStrings[73]) != -1) {
				Trace.format.enableContext(true);
			} else {
				Trace.format.enableContext(false);
			}

			// check if filter will be used to display or not the traces
			boolean useFilter = false;
			boolean useExclusiveFilter = false;
			data_prefixes = p_Props.getProperty(encodedStrings[3], encodedStrings[46]).trim();
			if (data_prefixes.equalsIgnoreCase(encodedStrings[43])) {
				useFilter = true;
				useExclusiveFilter = false;
			} else if (data_prefixes.equalsIgnoreCase(encodedStrings[72])) {
				useFilter = true;
				useExclusiveFilter = true;
			}

			// finish off filter definition with specification from user
			Trace.filter.enableFilter(useFilter, useExclusiveFilter);
			data_prefixes = p_Props.getProperty(encodedStrings[70], "").trim();
			Trace.filter.setContextFilter(data_prefixes);
			data_prefixes = p_Props.getProperty(encodedStrings[6], "").trim();
			Trace.filter.setMessageFilter(data_prefixes);

			// compile trace filter pattern supplied by user (if any)
			String tracePattern = p_Props.getProperty(encodedStrings[21]);
			try {
				if (tracePattern != null)
					streamPattern = Pattern.compile(tracePattern);
			} catch (PatternSyntaxException pse) {
				writeLine(encodedStrings[12] + pse);
			}

			// Let's start the console outputstream right now
			if (logToConsole && Trace.consoleWriter == null) {
				OutputStreamWriter oStreamWriter = new OutputStreamWriter(System.out);
				BufferedWriter stdout = new BufferedWriter(oStreamWriter);
				Trace.consoleWriter = new PrintWriter(stdout, true);
			}

			// open the log file if file output is requested
			if (logToFile && fileWriter == null) {
				try {
					currentFile = new File(p_sFileName);
					FileOutputStream fout = new FileOutputStream(currentFile, appendToFile.booleanValue());
					BufferedOutputStream bos = new BufferedOutputStream(fout);
					fileIndex = 0;
					Trace.fileWriter = new PrintWriter(bos, true);
				} catch (Exception ex) {
					Trace.fileWriter = null;
				}
			}

			// it's time to create in memory date and time format holders; the
			// format will be the default for this machine
			if (Trace.dateFormat == null)
				Trace.dateFormat = new SimpleDateFormat(encodedStrings[11], Locale.getDefault());
			if (Trace.timeFormat == null)
				Trace.timeFormat = new SimpleDateFormat(encodedStrings[69], Locale.getDefault());

			// show trace init header on each new log
			writeLine(encodedStrings[56]);
			Date now = new Date();
			synchronized (dateFormat) {
				writeLine(encodedStrings[54] + dateFormat.format(now));
			}
			writeLine(encodedStrings[57]);
			writeLine(encodedStrings[28]);
			writeLine(encodedStrings[62]);
			writeLine(encodedStrings[67] + System.getProperty(encodedStrings[7]));
			writeLine(encodedStrings[14] + System.getProperty(encodedStrings[71]));
			writeLine(encodedStrings[50] + System.getProperty(encodedStrings[48]));
			writeLine(encodedStrings[68] + System.getProperty(encodedStrings[51]));
			writeLine(encodedStrings[32] + System.getProperty(encodedStrings[24]));
			writeLine("");

			// dump log properties to trace file
			writeLine(encodedStrings[65]);
			writeLine(encodedStrings[61]);
			writeLine(encodedStrings[66] + logToConsole.toString());
			writeLine(encodedStrings[49] + logToFile.toString());
			writeLine(encodedStrings[39] + appendToFile.toString());
			writeLine(encodedStrings[58] + bInfo.toString());
			writeLine(encodedStrings[55] + bFine.toString());
			writeLine(encodedStrings[22] + bError.toString());
			writeLine(encodedStrings[17] + bStackTrace.toString());
			writeLine(encodedStrings[25] + s_iLogSize);
			writeLine(encodedStrings[29] + s_iLogCount);
			writeLine(encodedStrings[8] + Trace.filter.isEnabled());
			if (Trace.filter.isEnabled()) {
				if (Trace.filter.isFilterExclusive())
					writeLine(encodedStrings[53] + encodedStrings[4]);
				else
					writeLine(encodedStrings[53] + encodedStrings[34]);

				writeLine(encodedStrings[35] + Trace.filter.getContextFilter());
				writeLine(encodedStrings[9] + Trace.filter.getMessageFilter());
			}
			// trace pattern used for I/O streams logging (if any)
			writeLine(encodedStrings[41] + (streamPattern != null ? streamPattern.pattern() : ""));
			writeLine(encodedStrings[26]);
			writeLine(encodedStrings[30]);
			writeLine(encodedStrings[10]);

		} catch (Exception ex) {
		}
	}

	/**
	 * method starts logging to the default log file
	 */
	public static void startLogging(Properties p_Props) {
		startLogging(Trace.logname + encodedStrings[1], p_Props);
	}

	/**
	 * method returns full stream name which will include creation time stamp
	 */
	public static String getFullStreamName(String pfx, Object stream) {
		synchronized (fileDateFormat) {
			return describeStream(pfx, stream) + fileDateFormat.format(new Date());
		}
	}

	/**
	 * method tells whether the given stream is to be logged
	 */
	public static boolean isStreamLogged(String pfx, Object stream) {
		if (!isTraceEnabled()) return false;
		// streams rejected by the TraceFilter are never logged
		if (passesFilter(pfx, ""))
			return false;
		else if (streamPattern != null) {
			String name = describeStream(pfx, stream);
			return (streamPattern.matcher(name).matches());
		} else
			return false;
	}

	/**
	 * method builds the description of a stream from its prefix and, for
	 * sockets, the local and remote endpoints
	 */
	private static String describeStream(String pfx, Object stream) {
		if (stream == null)
			return pfx;
		if (stream instanceof Socket) {
			Socket sock = (Socket) stream;
			return (pfx + "" + sock.getLocalAddress().getHostAddress() + ""
					+ sock.getLocalPort() + "" + sock.getInetAddress().getHostAddress() + ""
					+ sock.getPort());
		} else {
			// for other streams the object's toString() is used
			return (pfx + "" + stream);
		}
	}

	/**
	 * method take care of stopping the logging stream
	 */
	public static void stopLogging() {
		try {
			writeLine(encodedStrings[84]);
			Date now = new Date();
			synchronized (dateFormat) {
				writeLine(encodedStrings[86] + dateFormat.format(now));
			}
			writeLine(encodedStrings[85]);
			writeLine("");

			if (Trace.fileWriter != null) {
				Trace.fileWriter.close();
				Trace.fileWriter = null;
			}
			if (Trace.consoleWriter != null) {
				Trace.consoleWriter = null;
			}
		} catch (Exception ex) {
			// empty
		}
		Trace.destination.enableConsoleOutput(false);
		Trace.destination.enableFileOutput(false, false);
	}

	/**
	 * method write the messages to the console and/or the log file
	 */
	private static void writeLog(String p_szContext, String p_szMessage, boolean isError, Throwable p_Throwable) {
		try {
			if (!Trace.destination.isEnabled())
				return;
			// check if a level is enabled; each log method has checked its own
			if (!level.isInfo() && !level.isFine() && !level.isError())
				return;
			if (p_szContext == null || p_szMessage == null)
				return;

			Date now = new Date();
			StringBuffer szLine = new StringBuffer();
			// check to see if date, time, thread or context prefixes are
			// required
			if (format.isDateEnabled()) {
				synchronized (dateFormat) { // the formatters are shared by all logging threads
					szLine.append(dateFormat.format(now));
				}
				szLine.append(" ");
			}
			if (format.isTimeEnabled()) {
				synchronized (timeFormat) {
					szLine.append(timeFormat.format(now));
				}
				szLine.append(" ");
			}
			if (format.isThreadEnabled()) {
				szLine.append(Thread.currentThread().getName());
				szLine.append(" ");
			}
			if (format.isContextEnabled()) {
				int prefixContextWidth = format.getContextWidth();
				if (prefixContextWidth > 5) {
					if (p_szContext.length() > prefixContextWidth) {
						String localContext = p_szContext.substring(0, prefixContextWidth - 2);
						p_szContext = localContext + encodedStrings[79];
					}
					while (p_szContext.length() < prefixContextWidth) {
						p_szContext = p_szContext + " ";
					}
				}
				szLine.append("").append(p_szContext).append(encodedStrings[82]);
			}
			// check to see if this is an error or info trace
			// if need is print the stack trace also
			String stackTrace = "";
			if (isError) {
				// this is a error
				szLine.append(encodedStrings[83]);
				szLine.append(escapeNonPrintable(p_szMessage.toUpperCase()));
				szLine.append(encodedStrings[77]);
				// dump stack trace to log file if allowed
				if (level.isStackTrace()) {
					StringWriter stackOutWriter = new StringWriter();
					PrintWriter stackWriter = new PrintWriter(stackOutWriter);
					if (p_Throwable == null) {
						p_Throwable = new Throwable();
					}
					p_Throwable.printStackTrace(stackWriter);
					stackTrace = encodedStrings[80] + stackOutWriter.toString() + encodedStrings[78];
				}
			} else {
				// this is an info
				szLine.append(encodedStrings[75]);
				szLine.append(escapeNonPrintable(p_szMessage));
			}
			// check and print the message to the console (if any)
			if (Trace.consoleWriter != null) {
				if (destination.isConsoleOutputEnabled()) {
					Trace.consoleWriter.println(szLine.toString());
					if (stackTrace.length() > 0)
						Trace.consoleWriter.println(stackTrace);
				}
			}
			// if any to log, let's check the log file size and switch if
			// necessary
			if (Trace.fileWriter != null) {
				if (Trace.destination.isFileOutputEnabled()) {
					if (s_iLogSize != 0) {
						synchronized (Trace.class) {
							if (currentFile.length() >= (s_iLogSize * s_iFileSizeUnits) - 100) {
								close();
								fileIndex++;
								try {
									if (fileIndex == s_iLogCount) {
										currentFile = new File(logname + encodedStrings[74]);
										fileIndex = 0;
									} else {
										currentFile = new File(logname + fileIndex + encodedStrings[81]);
									}
									RandomAccessFile lockFile = new RandomAccessFile(currentFile, encodedStrings[76]);
									FileOutputStream fout = new FileOutputStream(currentFile, false);
									BufferedOutputStream bos = new BufferedOutputStream(fout, 10);
									fileWriter = new PrintWriter(bos, true);
								} catch (IOException ioe) {
									ioe.printStackTrace();
									fileWriter = null;
									return;
								}
							}
						}
					}
					Trace.fileWriter.println(szLine.toString());
					if (stackTrace.length() > 0)
						Trace.fileWriter.println(stackTrace);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * method flushes and closes the current log file writer
	 */
	public static void close() {
		Trace.fileWriter.flush();
		Trace.fileWriter.close();
	}

	/**
	 * method write to the log file info level messages
	 */
	public static void logInfo(String p_sContext, String p_sMessage) {
		if (!Trace.destination.isEnabled())
			return;
		if (!level.isInfo())
			return;
		if (passesFilter(p_sContext, p_sMessage))
			return;
		writeLog(p_sContext, p_sMessage, false, null);
	}

	/**
	 * method write to the log file fine level messages
	 */
	public static void logFine(String p_sContext, String p_sMessage) {
		if (!Trace.destination.isEnabled())
			return;
		if (!level.isFine())
			return;
		if (passesFilter(p_sContext, p_sMessage))
			return;
		writeLog(p_sContext, p_sMessage, false, null);
	}

	/**
	 * method write to the log file error level messages
	 */
	public static void logError(String p_sContext, String p_sMessage, Throwable p_Throwable) {
		if (!Trace.destination.isEnabled())
			return;
		if (!level.isError())
			return;
		if (passesFilter(p_sContext, p_sMessage))
			return;
		writeLog(p_sContext, p_sMessage, true, p_Throwable);
	}

	/**
	 * method accepts and entry for error log stream
	 */
	public static void logError(String p_sContext, String p_sMessage) {
		logError(p_sContext, p_sMessage, null);
	}

	/**
	 * method accepts a message for info stream message without context
	 */
	private static void writeLine(String p_sMessage) {
		writeLog("", p_sMessage, false, null);
	}

	/**
	 * method checks on the detail in the trace message and the user trace
	 * filter; returns true when the message is filtered out
	 */
	private static boolean passesFilter(String p_szContext, String p_szMessage) {
		boolean exclude = false;
		if (!filter.isEnabled())
			return exclude; // no filters, no restriction
		String Contextfilter = filter.getContextFilter().trim().toUpperCase();
		String Messagefilter = filter.getMessageFilter().trim().toUpperCase();
		boolean Exclusive = filter.isFilterExclusive();
		boolean ContextMatch = false;
		if (Contextfilter.length() > 0) {
			if (p_szContext.trim().toUpperCase().indexOf(Contextfilter) != -1)
				ContextMatch = true;
		}
		boolean MessageMatch = false;
		if (Messagefilter.length() > 0) {
			if (p_szMessage.trim().toUpperCase().indexOf(Messagefilter) != -1)
				MessageMatch = true;
		}
		if (Exclusive) {
			if ((Contextfilter.length() > 0) && (Messagefilter.length() > 0)) {
				if (ContextMatch && MessageMatch)
					exclude = true;
			} else if (Contextfilter.length() > 0) {
				if (ContextMatch)
					exclude = true;
			} else if (Messagefilter.length() > 0) {
				if (MessageMatch)
					exclude = true;
			}
		} else {
			if ((Contextfilter.length() > 0) && (Messagefilter.length() > 0)) {
				exclude = true;
				if ((ContextMatch) && (MessageMatch))
					exclude = false;
			} else if (Contextfilter.length() > 0) {
				exclude = true;
				if (ContextMatch)
					exclude = false;
			} else if (Messagefilter.length() > 0) {
				exclude = true;
				if (MessageMatch)
					exclude = false;
			}
		}
		return exclude;
	}

	/**
	 * method escapes non printable chars in a string
	 */
	private static String escapeNonPrintable(String source) {
		StringBuffer buffer = new StringBuffer();
		for (int loop = 0; loop < source.length(); loop++) {
			int ch = (int) (source.charAt(loop)) & 0xFF;
			if (ch < 32 || ch >= 127) {
				String hex = Integer.toHexString(ch);
				if (hex.length() == 1)
					hex = "" + hex;
				buffer.append(encodedStrings[0]);
				buffer.append(hex.toUpperCase());
				buffer.append("");
			} else {
				buffer.append(source.charAt(loop));
			}
		}
		return buffer.toString();
	}

	/**
	 * method tells whether current trace settings allow for logging or not
	 */
	public static boolean isTraceEnabled() {
		if (!Trace.destination.isEnabled())
			return false;
		if (!level.isInfo())
			return false;
		return true;
	}

	/**
	 * first step of the string table decoding
	 */
	private static char[] toCharArray(String s) {
		char[] cs = s.toCharArray();
		if (cs.length == 1) {
			cs[0] ^= 0x26;
		}
		return cs;
	}

	/**
	 * second step of the string table decoding, xor with a five value key
	 */
	private static String decodeString(char[] cs) {
		for (int idx = 0; idx < cs.length; idx++) {
			int key;
			switch (idx % 5) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 19;
					break;
				default:
					key = 38;
					break;
			}
			cs[idx] = (char) (cs[idx] ^ key);
		}
		return new String(cs).intern();
	}

	private static TraceDestination destination;
	private static TraceFormat format;
	private static TraceLevel level;
	private static TraceFilter filter;
	private static PrintWriter consoleWriter;
	private static PrintWriter fileWriter;
	private static SimpleDateFormat dateFormat;
	private static SimpleDateFormat timeFormat;
	private static Pattern streamPattern;
	private static SimpleDateFormat fileDateFormat;
	private static final int s_iFileSizeUnits = 1000000; // current log file
															// size unit in
															// bytes
	private static int s_iLogSize; // current log file size
	private static int s_iLogCount; // number of log files
	private static int fileIndex; // current log file seq
	private static String logname;
	private static File currentFile;
	public static boolean enabled;
	private static final String[] encodedStrings = {
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")),
			decodeString(toCharArray("")), decodeString(toCharArray("")), decodeString(toCharArray("")) };

	static {
		Trace.destination = new TraceDestination();
		Trace.format = new TraceFormat();
		Trace.level = new TraceLevel();
		Trace.filter = new TraceFilter();
		Trace.consoleWriter = null;
		Trace.fileWriter = null;
		Trace.dateFormat = null;
		Trace.timeFormat = null;
		Trace.streamPattern = null;
		Trace.fileDateFormat = new SimpleDateFormat(decodeString(toCharArray("")));
		Trace.s_iLogSize = 0; // current log file size
		Trace.s_iLogCount = 0; // number of log files
		Trace.fileIndex = 0; // current log file seq
		Trace.logname = decodeString(toCharArray(""));
		Trace.currentFile = null;
	}
}
