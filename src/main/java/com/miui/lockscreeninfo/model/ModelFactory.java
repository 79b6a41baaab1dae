/*
 * Builds a SignatureInfo whose line count depends on the template id.
 */
package com.miui.lockscreeninfo.model;

/**
 * Creates the signature model of a clock template. Magazine A lays its signature out under the
 * clock in up to two lines; magazine B (and any other template) in up to three.
 */
public class ModelFactory {

    public static final String MAGAZINE_A = "magazine_a";

    public static SignatureInfo createModel(String templateId) {
        SignatureInfo info = new SignatureInfo();
        info.setTemplateId(templateId);
        // Any id other than the exact MAGAZINE_A string, including null, gets three lines.
        info.setLines(MAGAZINE_A.equals(templateId) ? 2 : 3);
        return info;
    }
}
