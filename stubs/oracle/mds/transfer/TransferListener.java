/*
 * Stand-in for the MDS transfer framework's listener: TransferManager hands it every document of
 * a transfer in initOperation, and leaves out the units that getTransferUnitsNotToProcess returns.
 */
package oracle.mds.transfer;

public abstract class TransferListener
{
    public abstract void initOperation(TransferContext transferContext, TransferUnitList transferUnitList);

    public abstract TransferUnitList getTransferUnitsNotToProcess();
}
