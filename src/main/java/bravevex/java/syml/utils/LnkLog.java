package bravevex.java.syml.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * Static logger that prints to System.out. Levels rise with severity, and messages below the
 * current level are dropped. OFF is above FATAL, so setLevel(OFF) silences every level.
 */
public class LnkLog {
	public static final int OFF = 8;
	public static final int FATAL = 7;
	public static final int ERROR = 6;
	public static final int WARN = 5;
	public static final int INFO = 4;
	public static final int DEBUG = 3;

	// Keeps the current log level.
	private static Integer level = DEBUG;

	// The actual log tag.
	public static String TAG = "LnkLog";

	/**
	 * Returns the current log level of the system.
	 *
	 * @return The current log level.
	 */

	public static int getLevel() {
		return level;
	}

	/**
	 * Sets the log level for the whole system.
	 *
	 * @param level The new log level to be set.
	 */
	public static void setLevel(int level) {
		synchronized (LnkLog.class) {
			LnkLog.level = level;
		}
	}

	/**
	 * Sets the tag attached to all log messages.
	 *
	 * @param tag The tag to be used.
	 */
	public static void setTag(String tag) {
		// Logged before the change, so this message still carries the old tag.
		d("Changing log tag to %s", tag);
		synchronized (TAG) {
			TAG = tag;
		}
	}

	public static boolean isLoggable(int level) {
		// With DEBUG (3), everything prints. With WARN (5), debug and info messages are dropped.
		return level >= LnkLog.level;
	}

	/**
	 * Send a DEBUG log message.
	 *
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void d(String format, Object... args) {
		printMessage(DEBUG, null, buildMessage(format, args));
	}

	/**
	 * Send a DEBUG log message and log an exception.
	 *
	 * @param tr     An exception to log.
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void d(Throwable tr, String format, Object... args) {
		printMessage(DEBUG, tr, buildMessage(format, args));
	}

	/**
	 * Send a INFO log message.
	 *
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void i(String format, Object... args) {
		printMessage(INFO, null, buildMessage(format, args));
	}

	/**
	 * Send a INFO log message and log an exception.
	 *
	 * @param tr     An exception to log.
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void i(Throwable tr, String format, Object... args) {
		printMessage(INFO, tr, buildMessage(format, args));
	}

	/**
	 * Send a WARN log message.
	 *
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void w(String format, Object... args) {
		printMessage(WARN, null, buildMessage(format, args));
	}

	/**
	 * Send a WARN log message and log an exception.
	 *
	 * @param tr     An exception to log.
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void w(Throwable tr, String format, Object... args) {
		printMessage(WARN, tr, buildMessage(format, args));
	}

	/**
	 * Send a ERROR log message.
	 *
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void e(String format, Object... args) {
		printMessage(ERROR, null, buildMessage(format, args));
	}

	/**
	 * Send a ERROR log message and log an exception.
	 *
	 * @param tr     An exception to log.
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void e(Throwable tr, String format, Object... args) {
		printMessage(ERROR, tr, buildMessage(format, args));
	}

	/**
	 * Send a FATAL log message.
	 *
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void f(String format, Object... args) {
		printMessage(FATAL, null, buildMessage(format, args));
	}

	/**
	 * Send a FATAL log message and log an exception.
	 *
	 * @param tr     An exception to log.
	 * @param format String with placeholders for all arguments.
	 * @param args   All arguments to fill into the format string.
	 */
	public static void f(Throwable tr, String format, Object... args) {
		printMessage(FATAL, tr, buildMessage(format, args));
	}

	/**
	 * Synchronized so a message and its stack trace from one call print together.
	 */
	private static synchronized void printMessage(int level, Throwable tr, String message) {
		if (isLoggable(level)) {
			if (message != null) {
				System.out.println(buildHeader(level) + message);
			}
			if (tr != null) {
				System.out.println(buildThrowable(tr));
			}
		}
	}

	private static String levelName(int level) {
		String s;
		switch (level) {
			case DEBUG:
				s = "d";
				break;
			case INFO:
				s = "i";
				break;
			case WARN:
				s = "w";
				break;
			case ERROR:
				s = "e";
				break;
			case FATAL:
				s = "f";
				break;
			case OFF:
				s = "o";
				break;
			default:
				s = "u";
				break;
		}
		return s;
	}

	private static String buildHeader(int level) {
		String line = "------>";
		String header = "[" + levelName(level) + "]" + TAG;
		// The header is padded with '-' or cut to 17 characters, so with the 7-character arrow
		// every header is 24 wide. For example, "[d]LnkLog" (9 characters) gets 8 dashes.
		int remain = 24 - line.length();
		if (header.length() < remain) {
			StringBuilder sb = new StringBuilder(header);
			for (int i = 0; i < (remain - header.length()); i++) {
				sb.append("-");
			}
			return sb.toString() + line;
		} else {
			return header.substring(0, remain) + line;
		}
	}

	private static String buildThrowable(Throwable tr) {
		String s;
		if (tr == null) {
			s = null;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("Throwable occurred: ");
			PrintWriter pw = null;
			try {
				StringWriter sw = new StringWriter();
				pw = new PrintWriter(sw);
				tr.printStackTrace(pw);
				sb.append(sw.toString());
			} finally {
				if (pw != null) {
					try {
						pw.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
			s = sb.toString();
		}
		return s;
	}

	private static String buildMessage(String format, Object... args) {
		// A null format is logged as an empty message.
		if (null == format) {
			format = "";
		}

		// With no args the format is used as is, so a literal % in it is not interpreted.
		// Locale.US keeps number formatting the same on every device.
		String msg = (args == null || args.length == 0) ? format : String.format(Locale.US,
				format, args);
		StackTraceElement trace[] = new Throwable().fillInStackTrace().getStackTrace();

		String caller = "<unknown>";

		// Starting at 2 skips buildMessage and the public log method that called it.
		for (int i = 2; i < trace.length; i++) {
			if (trace[i].getClassName().equals(LnkLog.class.getName())) {
				continue;
			}
			String callingClass = trace[i].getClassName();
			// Keeps only the simple class name: "a.b.Outer$Inner" with method run becomes
			// "Inner.run".
			callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
			callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);
			caller = callingClass + "." + trace[i].getMethodName();
			break;
		}

		// Prefixes the thread id so output from different threads can be told apart.
		return "[" + Thread.currentThread().getId() + "] " + caller + ":" + msg;
	}
}
