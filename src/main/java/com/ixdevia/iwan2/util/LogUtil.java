/*
 * Logging front end that writes each message to logcat under one tag and also appends it to a
 * daily text file on external storage through a java.util.logging Logger. The level methods pick
 * the logcat level and route to i2f or w2f. Those fetch the logger from getLogger, which builds it
 * lazily and tears it down when storage is not mounted.
 */
package com.ixdevia.iwan2.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogUtil {

	private static final boolean	toggle		= true;

	private static final String		TAG			= "Tohow";

	private static final String		LOG_DIR		= ".iwanlog";

	/**
	 * Both outputs are on only while the master toggle is on; all three are compile-time
	 * constants.
	 */
	private static final boolean	logcatToggle	= true && toggle;

	private static final boolean	flogToggle	= true && toggle;

	private static Logger			logger;

	public static final void i(String msg) {
		if (logcatToggle) {
			Log.i(TAG, msg);
		}
		if (flogToggle) {
			i2f(msg);
		}
	}

	/**
	 * e, w and wtf go to the file at WARNING; i, d and v go at INFO.
	 */
	public static final void e(String msg) {
		if (logcatToggle) {
			Log.e(TAG, msg);
		}
		if (flogToggle) {
			w2f(msg);
		}
	}

	public static final void d(String msg) {
		if (logcatToggle) {
			Log.d(TAG, msg);
		}
		if (flogToggle) {
			i2f(msg);
		}
	}

	public static final void v(String msg) {
		if (logcatToggle) {
			Log.v(TAG, msg);
		}
		if (flogToggle) {
			i2f(msg);
		}
	}

	public static final void w(String msg) {
		if (logcatToggle) {
			Log.w(TAG, msg);
		}
		if (flogToggle) {
			w2f(msg);
		}
	}

	public static final void wtf(String msg) {
		if (logcatToggle) {
			Log.wtf(TAG, msg);
		}
		if (flogToggle) {
			w2f(msg);
		}
	}

	/**
	 * 分段输出长日志
	 */
	public static final void iLong(String msg) {
		// Logcat gets 2048-character pieces. For example, 5000 characters give 0 to 2048 and 2048
		// to 4096 here and the 904-character tail below. The file gets the whole message once.
		int length = 2048;
		int count = msg.length() / length;
		for (int i = 0; i < count; i++) {
			if (logcatToggle) {
				Log.i(TAG, msg.substring(i * length, (i + 1) * length));
			}
		}
		if (count * length < msg.length()) {
			if (logcatToggle) {
				Log.i(TAG, msg.substring(count * length));
			}
		}
		if (flogToggle) {
			i2f(msg);
		}
	}

	/**
	 * 日志到文件
	 */
	public static final void i2f(String msg) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.info(msg);
		}
	}

	public static final void w2f(String msg) {
		Logger logger = getLogger();
		if (logger != null) {
			logger.log(Level.WARNING, msg);
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static final synchronized Logger getLogger() {
		// Checked on every call. If storage is not mounted, the cached logger's file is closed and
		// null is returned. It is rebuilt on a later call once storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (logger == null) {
				// Logger.getLogger returns the same named logger each time, so after an unmount
				// the rebuilt logger gets a fresh file handler added to that same instance.
				logger = Logger.getLogger(TAG);
				Calendar cal = Calendar.getInstance();
				try {
					File logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
							+ LOG_DIR);
					// If the directory exists or is created, a file handler is added. If mkdirs
					// fails, the logger is kept without one and is not retried until storage is
					// unmounted.
					boolean b = true;
					if (!logDir.exists()) {
						b = logDir.mkdirs();
					}
					if (b) {
						// The name joins year, month and day without padding, so 2014, March 5
						// gives "201435.txt". It uses the date on which the logger was built, and
						// later runs of that day append to it.
						FileHandler logHandler = new FileHandler(logDir.getAbsolutePath() + "/" + cal.get(Calendar.YEAR)
								+ (cal.get(Calendar.MONTH) + 1) + cal.get(Calendar.DAY_OF_MONTH) + ".txt", true);
						// Each record reads as the level, a space, the time as yyyy-MM-dd
						// HH:mm:ss.S, a colon and newline, then the message and a newline.
						logHandler.setFormatter(new Formatter() {
							SimpleDateFormat	simpleDateFormat	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

							@Override
							public String format(LogRecord r) {
								return r.getLevel() + " " + simpleDateFormat.format(new Date(r.getMillis())) + ":\n"
										+ r.getMessage() + "\n";
							}
						});
						logger.addHandler(logHandler);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (logger != null) {
				for (Handler handler : logger.getHandlers()) {
					logger.removeHandler(handler);
					handler.close();
				}
			}
			logger = null;
		}
		return logger;
	}
}
