// Stand-in for the PAG animation library's org.libpag.PAGFile (libpag is not served or rebuilt): only the load
// callback interface the app implements.
package org.libpag;

public class PAGFile extends PAGComposition {
    private PAGFile() {
        super(0L);
    }

    public interface LoadListener {
        void onSucceed();

        void onFailed(int errorCode);
    }
}
