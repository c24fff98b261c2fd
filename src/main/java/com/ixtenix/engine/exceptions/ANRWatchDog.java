package com.ixtenix.engine.exceptions;

import android.os.Handler;
import android.os.Looper;

import com.ixtenix.engine.EngineApplication;

/**
 * Posts a tick to the main looper every few seconds. When a tick has not run by the next check,
 * the main thread is stuck: the watchdog reports it once to the app's exception handler, as an
 * error whose cause is an ANRException, and waits for the main thread to answer again.
 */
public class ANRWatchDog extends Thread {

    private static final long TIMEOUT_MILLIS = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int tick;
    private int reportedTick = -1;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick++;
        }
    };

    public ANRWatchDog() {
        super("ANRWatchDog");
        // A daemon thread, so the watchdog never keeps the process alive by itself.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            // Read before posting, so a ticker that runs during the sleep always moves tick past
            // lastTick.
            int lastTick = tick;
            mainHandler.post(ticker);
            try {
                Thread.sleep(TIMEOUT_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            // reportedTick stops one long stall from being reported on every check; once the main
            // thread runs a tick, a later stall counts as new.
            if (tick == lastTick && reportedTick != lastTick) {
                reportedTick = lastTick;
                Thread mainThread = Looper.getMainLooper().getThread();
                TopExceptionHandler handler = EngineApplication.getTopExceptionHandler();
                if (handler != null) {
                    handler.uncaughtException(mainThread, new Error("ANR", new ANRException(mainThread)));
                }
            }
        }
    }
}
