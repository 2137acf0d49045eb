/*
 * Supplies the display name and description text for the ADF customization migration, under the
 * keys DISPLAY_NAME and DESCRIPTION.
 */
package oracle.adfinternal.customizationset.mds.resBundle;

import java.util.ListResourceBundle;

public class CSMdsResourceBundle extends ListResourceBundle 
{

        static final Object[][] contents = 
        {
         {"DISPLAY_NAME", "ADF Customization Migration"},
         {"DESCRIPTION", "ADF Customization Migration from MDS. This will migrate all the CS customizations."}
         };

        protected Object[][] getContents() {
            return contents;
        }
    }
