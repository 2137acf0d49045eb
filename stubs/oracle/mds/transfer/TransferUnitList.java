/*
 * Stand-in for the MDS transfer framework's list of transfer units.
 */
package oracle.mds.transfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransferUnitList
{
    private final List<TransferUnit> units = new ArrayList<TransferUnit>();

    public static TransferUnitList create() {
        return new TransferUnitList();
    }

    public void add(TransferUnit unit) {
        units.add(unit);
    }

    public Iterator<TransferUnit> iterator() {
        return units.iterator();
    }

    public int size() {
        return units.size();
    }

    boolean contains(TransferUnit unit) {
        return units.contains(unit);
    }
}
