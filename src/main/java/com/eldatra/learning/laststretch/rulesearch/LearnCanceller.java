/*
 * Lets a thread register a checker that long search loops poll through cancelIfRequested(). The
 * call throws an unchecked exception once cancellation is flagged and otherwise throttles the
 * thread. The checker and the timing are both per thread, so a thread with no checker registered
 * is never cancelled or slowed.
 */
package com.eldatra.learning.laststretch.rulesearch;

public class LearnCanceller {
    public static class LearnCancelledException extends RuntimeException {
        public LearnCancelledException() {
            super("Learning canceled.");
        }
    }

    public interface FlagChecker {
        boolean isCancelFlagSet();
    }

    private static ThreadLocal m_cancelFlagChecker = new ThreadLocal();

    private static ThreadLocal m_lastDelay = new ThreadLocal();

    public static void cancelIfRequested() {
        FlagChecker checker = (FlagChecker)m_cancelFlagChecker.get();
        if (checker != null) {
            if (checker.isCancelFlagSet()) throw new LearnCancelledException();
            // Once more than 500 ms have passed since the recorded time, the thread sleeps a ninth
            // of that gap and resets the clock; for example, 900 ms elapsed gives a 100 ms sleep.
            // An interrupted sleep leaves the clock unchanged.
            Long l = (Long)m_lastDelay.get();
            if (l == null) {
                m_lastDelay.set(new Long(System.currentTimeMillis()));
            } else {
                long delta = System.currentTimeMillis() - l.longValue();
                if (delta > 500) {
                    try {
                        Thread.sleep(delta/9);
                        m_lastDelay.set(new Long(System.currentTimeMillis()));
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public static void setThreadLocalFlagChecker(FlagChecker c) {
        m_cancelFlagChecker.set(c);
    }
}
