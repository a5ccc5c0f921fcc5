/*
 * Static logging facade that forwards to android.util.Log through the nested Printer, which writes
 * a message only when currentLevel is below that method's level number.
 */
package cn.com.brirerel.mooc.util;

import android.util.Log;

public class Logger {
    private static class Printer {
    	public static int levelNone = 20;
    	public static int levelAll = 0;
    	
    	/**
    	 * Printer is private, so only code in this file can change this; at 0 every method logs
    	 * and at 20 none does.
    	 */
    	public static int currentLevel = levelAll;
    	
        private static int levelAssert = 17;
        private static int levelFatal = 16;
        private static int levelVerbose = 15;
        private static int levelDebug = 14;
        private static int levelInfo = 13;
        private static int levelWarn = 12;
        private static int levelError = 11;

        public static void verbose(String tag, String msg) {
            try {
				// Higher numbers mean less severe here: with currentLevel 13, verbose (15) and
				// debug (14) log while info (13) and error (11) do not.
				if (currentLevel < levelVerbose)
				    Log.v(tag, msg);
			} catch (Exception e) {
		        // Exceptions raised inside Log are printed rather than thrown to the caller.
		        e.printStackTrace();
			}
        }

        public static void debug(String tag, String msg) {
            try {
				if (currentLevel < levelDebug)
				    Log.d(tag, msg);
			} catch (Exception e) {
		        e.printStackTrace();
			}
        }

        public static void info(String tag, String msg) {
        	try {
				if (currentLevel < levelInfo)
				    Log.i(tag, msg);
			} catch (Exception e) {
		        e.printStackTrace();
			}
        }

        public static void error(String tag, String msg) {
            try {
				if (currentLevel < levelError)
				    Log.e(tag, msg);
			} catch (Exception e) {
			        e.printStackTrace();
			}
        }

    }

    public static void infoWithDefaultTag(String msg) {
        String tag = "交通云教育_";
        Printer.info(tag, msg);
    }

    public static void info(String tag, String msg) {
        Printer.info(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Printer.verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Printer.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        Printer.error(tag, msg);
    }
}
