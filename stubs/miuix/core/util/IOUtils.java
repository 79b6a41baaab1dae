// Stand-in for the outside UI framework's miuix.core.util.IOUtils: closes streams, ignoring errors.
package miuix.core.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // quietly
        }
    }
}
