/*
 * Picks out the MDS documents to leave out of a transfer by matching each document name against
 * the wildcard patterns of CSMdsListenerExcludeList. The transfer framework calls initOperation
 * with the units it selected; each unit whose name fully matches a pattern is put into
 * ExcludeTransferList, which getTransferUnitsNotToProcess later hands back. The patterns are
 * turned into regular expressions and compiled once, on the first match attempt, into
 * PatternListCache. The post-operation, commit and rollback callbacks do nothing, and no extra
 * units are ever added.
 */
package oracle.adfinternal.customizationset.mds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.adf.share.customizationset.util.CSMigratorUtil;
import oracle.mds.transfer.TransferContext;
import oracle.mds.transfer.TransferListener;
import oracle.mds.transfer.TransferUnit;
import oracle.mds.transfer.TransferUnitList;

public class CSMdsMigratorListener extends TransferListener 
{
    
    /**
     * Created by each initOperation call and null until then, so getTransferUnitsNotToProcess
     * returns null if it runs first or if initOperation failed before creating the list.
     */
    private TransferUnitList ExcludeTransferList;
    /**
     * The shared static list itself; it is read only when the cache is built, so entries added
     * after the first match attempt have no effect here.
     */
    List<String> ExcludeList = CSMdsListenerExcludeList.getExcludeList();
    /**
     * Compiled patterns in exclude-list order, filled lazily by patternListCacheInit.
     */
    private List<Pattern> PatternListCache = null;
    
    /**
     * Convert a wildcard pattern to a regular expression pattern: every "*"
     * becomes ".*", all other characters are kept as they are.
     */
    private String convertToRegularExpn(String wildcard) {
        StringBuffer s = new StringBuffer(wildcard.length());
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            switch (c) {
            case '*':
                s.append(".*");
                break;
            default:
                s.append(c);
            }
        }
        return s.toString();
    }
    
    /**
     * Convert every wildcard pattern of the exclude list to a regular expression.
     */
    private List<String> convertToRegularExpn() {
        List<String> regExpnList = new ArrayList<String>();
        for( String str:ExcludeList ) {
            regExpnList.add(convertToRegularExpn(str));
        }
        return regExpnList;
    }
    
    private void patternListCacheInit () {
        // A non-empty cache is kept as it is; an empty one is rebuilt, so with an empty exclude
        // list this runs again on every match attempt and nothing ever matches.
        if (PatternListCache != null && !PatternListCache.isEmpty())
            return;
        PatternListCache = new ArrayList<Pattern>();
        for ( String regexp:convertToRegularExpn() ) {
            PatternListCache.add(Pattern.compile(regexp));
        }
    }

    
    
    private boolean matchTextWithPatternList (String text) {
        if( PatternListCache == null || PatternListCache.isEmpty() )
            patternListCacheInit();
        for(Pattern pattern:PatternListCache ) {
            Matcher matcher = pattern.matcher(text);
            // matches() needs the whole text to fit: "/pageDefs/.*" accepts
            // "/pageDefs/xPageDef.xml" but not "/app/pageDefs/xPageDef.xml".
            if(matcher.matches()) {
                return true;
            }
        }
        return false;
    }
    
    public void initOperation(TransferContext transferContext, 
                              TransferUnitList transferUnitList) {
        try {
            CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "initOperation", "Get the list of the namespace patterns athat needs to be excluded");
            //The transferListener interface only allows to exclude or include the list to process based on 
            //the TransferUnitList it receives. Hence we need to identify the TransferUnits matching the exclude list 
            //and return it to the call back methods.
            
            //Here we initialize the transferUnitList corresponding to TransferUnits we needs to exclude
            
            CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "initOperation", "Initialize the transfer unit list");
            // A new list on every call, so units excluded by an earlier transfer are not carried
            // over.
            ExcludeTransferList = TransferUnitList.create();
            
            //Get the iterator for the transfer unit list selected by the /** doc pattern in the session
            CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "initOperation", "Get the iterator of the entire MDS Transfer unit list");
            Iterator iter = transferUnitList.iterator();
            
            CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "initOperation", "Iterate over the TransferUnitList originally selected by /** doc pattern");
            while(iter.hasNext()) {
                CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "initOperation", "For each transfer unit");
                TransferUnit tUnit = (TransferUnit)iter.next();
                //Check if the TransferUnit matches the exclude list pattern
                CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "initOperation", "Match with the exclusion pattern list");
                // Units are added in the order the iterator yields them, and a unit matching
                // several patterns is added once, since matching stops at the first hit.
                if(matchTextWithPatternList(tUnit.getDocumentName().toString())) {
                    CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "initOperation", "If matches add to the exclusion list");
                    ExcludeTransferList.add(tUnit);
                }
            }
        }
        catch(Throwable e) {
            // Any error ends the loop and is only logged, leaving the units added so far as the
            // exclusion list.
            CSMigratorUtil.getADFLogger().severe(CSMdsMigratorListener.class.getName(), "initOperation", e.getLocalizedMessage());
        }
    }
    
    public TransferUnitList getTransferUnitsNotToProcess() {
        //Return the transferUnitList of the excluded documents
        CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "getTransferUnitsNotToProcess", "Return the exclude list:");
        // The loop only logs each excluded document's base name; the same list object is returned,
        // not a copy.
        if(ExcludeTransferList != null) {
            CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "getTransferUnitsNotToProcess", "Size:" + ExcludeTransferList.size());
            Iterator exIterator = ExcludeTransferList.iterator();
            while(exIterator.hasNext()) {
                TransferUnit tUnit = (TransferUnit)exIterator.next();
                CSMigratorUtil.logInfo(CSMdsMigratorListener.class.getName(), "getTransferUnitsNotToProcess", "Documents excluded:" + tUnit.getDocumentName().getBaseDocumentName());
            }
        }
        return ExcludeTransferList;
    }
    
    public void postOperation(TransferContext transferContext, 
                              TransferUnitList transferUnitList, 
                              List list) {
    }
    
    public void postCommit(TransferContext transferContext, 
                           TransferUnitList transferUnitList, List list) {
    }
    
    public void rollback(TransferContext transferContext, 
                         TransferUnitList transferUnitList, List list) {
    }
    
    /**
     * No units are added to the transfer.
     */
    public TransferUnitList getAdditionalTransferUnitsToProcess() {
        return null;
    }

}
