/*
 * Shared string constants for MDS migration: source and destination instance keys, the MDS config
 * namespace, and an ADF config MBean name prefix.
 */
package oracle.adfinternal.customizationset.mds;

public class CSMdsConstants 
{
    public static final String SourceMDSInstance = "SRC_CS_MDS_INSTANCE";
    public static final String DestMDSInstance = "DEST_CS_MDS_INSTANCE";
    public static final String MDS_NS = "http://xmlns.oracle.com/mds/config";
    public static final String ADF_MBEAN_PATH = "oracle.adf.share.config:name=ADFConfig,type=ADFConfig,Application=";
}
