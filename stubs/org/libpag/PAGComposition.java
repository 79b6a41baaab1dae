// Stand-in for the PAG animation library's org.libpag.PAGComposition (libpag, a renderer, is not served or
// rebuilt): an empty composition that draws nothing.
package org.libpag;

public class PAGComposition {
    public PAGComposition(long nativeContext) {
    }
}
