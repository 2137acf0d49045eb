/*
 * Logs as severe an exception that escapes a CSADFMigratorThread; CSADFMigratorImpl sets it on
 * each thread before starting it.
 */
package oracle.adfinternal.customizationset;

import oracle.adf.share.customizationset.util.CSMigratorUtil;

public class CSADFUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    public void uncaughtException(Thread thread, Throwable e) {
        CSMigratorUtil.getADFLogger().severe(CSADFUncaughtExceptionHandler.class.getName(),
                                             "uncaughtException",
                                             "Thread " + thread.getName() + " ended: " + e.getLocalizedMessage());
    }
}
