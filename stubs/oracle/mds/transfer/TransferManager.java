/*
 * Stand-in for the MDS transfer framework: moves every document of one repository into another,
 * less the units that the listener names in getTransferUnitsNotToProcess.
 */
package oracle.mds.transfer;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TransferManager
{
    public void transfer(Repository source, Repository target, TransferListener listener) throws IOException {
        Map<String, byte[]> documents = source.read();
        TransferUnitList units = TransferUnitList.create();
        for (String fullName : documents.keySet())
            units.add(new TransferUnit(fullName));
        listener.initOperation(new TransferContext(), units);
        TransferUnitList notToProcess = listener.getTransferUnitsNotToProcess();
        Map<String, byte[]> transferred = new TreeMap<String, byte[]>();
        for (Iterator<TransferUnit> iter = units.iterator(); iter.hasNext(); ) {
            TransferUnit unit = iter.next();
            if (notToProcess == null || !notToProcess.contains(unit)) {
                String fullName = unit.getDocumentName().toString();
                transferred.put(fullName, documents.get(fullName));
            }
        }
        target.write(transferred);
    }
}
