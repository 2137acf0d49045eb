/*
 * Holds the document-path wildcard patterns whose MDS documents CSMdsMigratorListener leaves out
 * of a transfer.
 */
package oracle.adfinternal.customizationset.mds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSMdsListenerExcludeList
{
    /**
     * A growable list shared by all callers; "*" is the only wildcard, and the listener turns each
     * entry into a regular expression that must match a whole document name.
     */
    private static List<String> excludeList = new ArrayList<String>(Arrays.asList("/oracle/adf/share/customizationsets/*", 
                                                                                   "/oracle/apps/*/flex/*", 
                                                                                   "/oracle/apps/*/publicFlex/*", 
                                                                                   "/persdef/oracle/apps/*/flex/*", 
                                                                                   "/persdef/oracle/apps/*/publicFlex/*", 
                                                                                   "/dummybindings/*", 
                                                                                   "/pageDefs/*", 
                                                                                   "/udapageservicetemplates/*" ));
    
    /**
     * Returns the stored list itself, so a change made by one caller is seen by every later user.
     */
    public static List<String> getExcludeList() {
        return excludeList;
    }

}
