/*
 * Stand-in for an MDS document name: toString() is the full name, such as /pageDefs/xPageDef.xml,
 * and getBaseDocumentName() the name without its folders, such as xPageDef.xml.
 */
package oracle.mds.transfer;

public class DocumentName
{
    private final String fullName;

    DocumentName(String fullName) {
        this.fullName = fullName;
    }

    public String getBaseDocumentName() {
        return fullName.substring(fullName.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return fullName;
    }
}
