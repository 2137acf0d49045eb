/*
 * Stand-in for the host framework's ADF context: a context bound to the current thread, which
 * gives the application's MDS repository, the folder named by the system property mds.store.
 */
package oracle.adf.share;

import java.io.File;

import oracle.mds.transfer.Repository;

public class ADFContext
{
    private static final ThreadLocal<ADFContext> current = new ThreadLocal<ADFContext>();

    public static boolean hasCurrent() {
        return current.get() != null;
    }

    public static ADFContext getCurrent() {
        return current.get();
    }

    /**
     * Binds a new context to the current thread; the host's environment arguments are not read.
     */
    public static ADFContext initADFContext(Object environment, Object session, Object request, Object response) {
        ADFContext context = new ADFContext();
        current.set(context);
        return context;
    }

    public static void resetADFContext(ADFContext context) {
        current.set(context);
    }

    /**
     * The application's MDS repository: each document a file under the mds.store folder.
     */
    public Repository getMDSRepository() {
        String store = System.getProperty("mds.store");
        if (store == null || store.isEmpty())
            throw new IllegalStateException("The system property mds.store names no MDS repository");
        return new Repository(store, new File(store));
    }
}
