package quic;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountedRunner {
    private final AtomicInteger target = new AtomicInteger(1);
    private final AtomicInteger arrivals = new AtomicInteger(0);
    private static final int twice(int value) {
        return value * 2;
    }

    // runs the task on the 1st, 2nd, 4th, 8th, ... call
    public final void runAndAdvance(Runnable runnable) {
        int arrival = arrivals.incrementAndGet();
        // The target advances before run, so an arrival during the run, or after a run that
        // throws, still meets the next target.
        if (target.compareAndSet(arrival, twice(arrival))) {
            runnable.run();
        }
    }
}
