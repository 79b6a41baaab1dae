/*
 * Empty handler type, registered by the processor for both field annotations.
 */
package com.miui.aod.aodannotation;

public final class AodAnnotationHandler
        implements AodAnnotationProcessor.annotationProcessor {
}
