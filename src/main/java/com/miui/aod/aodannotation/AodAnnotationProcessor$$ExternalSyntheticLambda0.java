package com.miui.aod.aodannotation;

/**
 * Handler type registered for both JsonString and FrameRes in toolsMap.
 */
public final class AodAnnotationProcessor$$ExternalSyntheticLambda0
        implements AodAnnotationProcessor.annotationProcessor {
}
