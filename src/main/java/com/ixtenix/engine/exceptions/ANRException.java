package com.ixtenix.engine.exceptions;

/**
 * The main thread did not answer in time; its stack trace is the main thread's at that moment.
 */
public class ANRException extends Exception {

    public ANRException(Thread mainThread) {
        super("Application not responding");
        // Replaces the trace of this constructor with the main thread's, so a report shows where
        // the main thread is stuck.
        setStackTrace(mainThread.getStackTrace());
    }
}
