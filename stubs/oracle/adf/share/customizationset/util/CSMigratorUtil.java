/*
 * Stand-in for the host framework's customization-set utility: logging through java.util.logging,
 * and an in-memory status store that keeps, for each customization id, the last status of each
 * operation under "<operation in lower case>Status", for example {exportStatus=SUCCESS}.
 */
package oracle.adf.share.customizationset.util;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CSMigratorUtil
{
    private static final Map<String, Map<String, String>> statusStore = new HashMap<String, Map<String, String>>();
    private static final ADFLogger adfLogger = new ADFLogger();

    /**
     * The logger that getADFLogger returns; severe goes to java.util.logging at level SEVERE.
     */
    public static class ADFLogger
    {
        public void severe(String className, String methodName, String message) {
            Logger.getLogger(className).logp(Level.SEVERE, className, methodName, message);
        }
    }

    public static ADFLogger getADFLogger() {
        return adfLogger;
    }

    public static void logInfo(String className, String methodName, String message) {
        Logger.getLogger(className).logp(Level.INFO, className, methodName, message);
    }

    /**
     * Records status for the operation; the module, messages, flag and times are not kept.
     */
    public static synchronized void updateCustomizationSetStatus(Number pCustomizationId, String module, String status,
                                                                 String message, String description, String operation,
                                                                 boolean flag, long startTime, long endTime) {
        String id = String.valueOf(pCustomizationId);
        if (!statusStore.containsKey(id))
            statusStore.put(id, new HashMap<String, String>());
        statusStore.get(id).put(operation.toLowerCase() + "Status", status);
    }

    /**
     * Returns a copy of the statuses recorded for the id, empty for an id never recorded.
     */
    public static synchronized Map<String, String> getCustomizationSetStatus(Number pCustomizationId) {
        Map<String, String> statusMap = statusStore.get(String.valueOf(pCustomizationId));
        return statusMap == null ? new HashMap<String, String>() : new HashMap<String, String>(statusMap);
    }
}
