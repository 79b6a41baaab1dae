/*
 * Compile-time annotation processor, registered as a service through AutoService and declared for
 * Java 8 sources. Two static blocks fill its tables. The first maps each of the two
 * source-retained field annotations to its own new handler instance. The second records the
 * canonical names of both annotations.
 */
package com.miui.aod.aodannotation;

import com.google.auto.service.AutoService;
import com.miui.aod.aodannotation.annotations.FrameRes;
import com.miui.aod.aodannotation.annotations.JsonString;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Processor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.TypeElement;

@SupportedSourceVersion(SourceVersion.RELEASE_8)
@AutoService(Processor.class)
public class AodAnnotationProcessor extends AbstractProcessor {
    private static final Map toolsMap = new HashMap();
    private static final Set mSet = new HashSet();
    static {
        toolsMap.put(JsonString.class, new AodAnnotationHandler());
        toolsMap.put(FrameRes.class, new AodAnnotationHandler());
    }
    static {
        mSet.add(JsonString.class.getCanonicalName());
        mSet.add(FrameRes.class.getCanonicalName());
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // Returning false claims no annotations, so other processors can still handle them, and
        // this processor generates nothing.
        return false;
    }

    interface annotationProcessor {
    }
}
