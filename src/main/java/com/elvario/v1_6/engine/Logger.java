/*
 * Prints messages to standard output and error stack traces to standard error.
 */
package com.elvario.v1_6.engine;

public final class Logger {

	public final void logError(Throwable t) {
		log("Elvario Error -->");
		t.printStackTrace();
	}

	public final void log(String message) {
		System.out.println(message);
	}
}
