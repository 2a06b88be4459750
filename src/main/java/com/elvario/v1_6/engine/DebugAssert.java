/*
 * Sends assertion failures and thrown errors to one static logger and counts them. Once the count
 * reaches the limit, the logger is dropped, so later errors are counted but not printed until
 * resetErrors installs a new logger.
 */
package com.elvario.v1_6.engine;

public final class DebugAssert {
	private static int errorCount = 0;
	private static int errorLimit = 1;
	private static Logger logger = new Logger();

	static final synchronized void resetErrors() {
		errorCount = 0;
		logger = new Logger();
	}

	static final synchronized boolean isErrorLimitReached() {
		if (errorCount >= errorLimit) {
			return true;
		} else {
			return false;
		}
	}

	public static final synchronized void reportError(Throwable t) {

		// ThreadDeath is never logged, but it is counted and then rethrown so the dying thread
		// still ends.
		boolean td = (t instanceof ThreadDeath);

		if ((logger != null) && !td) {
			logger.logError(t);
		}
		errorCount++;

		if (isErrorLimitReached()) {
			logger = null;
		}

		if (td) {
			throw (ThreadDeath) t;
		}
	}

	public static final void fail(String reason) {
		reportError(new Exception(reason));
	}

	public static final void report(Throwable t) {
		reportError(t);
	}

	public static final void assertNotNull(Object data, String var) {
		if (data == null) {
			reportFailure("gbAssertion failed - variable " + var + " = null");
		}
	}

	public static final void assertValue(boolean condition, int value) {
		if (!condition) {
			reportFailure("gbAssertion failed - Bad value: " + value);
		}
	}

	public static final void assertTrue(boolean condition, String msg) {
		if (!condition) {
			reportFailure("gbAssertion failed - " + msg);
		}
	}

	private static final void reportFailure(String reason) {
		fail(reason);
	}

	static final synchronized void log(String message) {
		// The check passes when errorCount equals errorLimit, but by then reportError has already
		// nulled the logger, so messages print only while the count is below the limit.
		if (errorCount <= errorLimit) {
			if (logger != null) {
				logger.log(message);
			}
		}
	}
}
