/*
 * Stand-in for the MDS transfer framework's context of one transfer, handed to the listener; the
 * project's listener reads nothing from it.
 */
package oracle.mds.transfer;

public class TransferContext
{
}
