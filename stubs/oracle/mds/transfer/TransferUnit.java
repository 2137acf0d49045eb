/*
 * Stand-in for the MDS transfer framework's unit: one document of a transfer.
 */
package oracle.mds.transfer;

public class TransferUnit
{
    private final DocumentName documentName;

    TransferUnit(String fullName) {
        this.documentName = new DocumentName(fullName);
    }

    public DocumentName getDocumentName() {
        return documentName;
    }
}
