/*
 * Mutable holder of one signature's settings, filled through setters and read back by the views
 * that draw it. Every field has its Java default except content, autoPrimaryColor and lines. No
 * setter checks its value, so the only invariant it keeps is that content is never null. Numeric
 * fields such as alignment, clockEffect and displayType are stored as given, with no range check.
 */
package com.miui.lockscreeninfo.model;

/**
 * The signature shown beside a magazine clock: its text, alignment, colours, effect, font and
 * sizes. The letter-space, line-space and text-size-state fields are one-shot offsets that the
 * text views add to the base values and then clear.
 */
public class SignatureInfo {

    private String templateId;
    /**
     * Content starts empty, and setContent turns null into the empty string, so getContent never
     * returns null.
     */
    private String content = "";
    private int alignment;
    private int primaryColor;
    /**
     * The auto primary colour starts on, so primaryColor, which starts at 0, only matters once
     * this is set to false.
     */
    private boolean autoPrimaryColor = true;
    private int blendColor;
    private int clockEffect;
    private int displayType;
    private int templateFontType;
    /**
     * textsize starts at 0 until it is set. textSizeState is added to it as an offset, and 0 adds
     * nothing.
     */
    private float textsize;
    private float textSizeState;
    /**
     * Letter-space and line-space values start at 0, so until they are set they add no offset to
     * the base spacing. Their unit fields are stored apart and are not combined with them here.
     */
    private float letterSpaceValue;
    private float letterSpaceUnit;
    private float lineSpaceValue;
    private float lineSpaceUnit;
    /**
     * lines is 1 on a bare instance. ModelFactory.createModel always overwrites it with 2 or 3.
     */
    private int lines = 1;
    private boolean verticalMode;
    /**
     * VerticalTextViewUtils.setContainerPassBlur takes a flag of the same name, where true picks
     * DECAL edges instead of CLAMP.
     */
    private boolean multiWindowBlur;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Storing "" instead of null lets callers call length or isEmpty on the content without a
        // null check.
        this.content = content == null ? "" : content;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public boolean isAutoPrimaryColor() {
        return autoPrimaryColor;
    }

    public void setAutoPrimaryColor(boolean autoPrimaryColor) {
        this.autoPrimaryColor = autoPrimaryColor;
    }

    public int getBlendColor() {
        return blendColor;
    }

    public void setBlendColor(int blendColor) {
        this.blendColor = blendColor;
    }

    public int getClockEffect() {
        return clockEffect;
    }

    public void setClockEffect(int clockEffect) {
        this.clockEffect = clockEffect;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public int getTemplateFontType() {
        return templateFontType;
    }

    public void setTemplateFontType(int templateFontType) {
        this.templateFontType = templateFontType;
    }

    public float getTextsize() {
        return textsize;
    }

    public void setTextsize(float textsize) {
        this.textsize = textsize;
    }

    public float getTextSizeState() {
        return textSizeState;
    }

    public void setTextSizeState(float textSizeState) {
        this.textSizeState = textSizeState;
    }

    public float getLetterSpaceValue() {
        return letterSpaceValue;
    }

    public void setLetterSpaceValue(float letterSpaceValue) {
        this.letterSpaceValue = letterSpaceValue;
    }

    public float getLetterSpaceUnit() {
        return letterSpaceUnit;
    }

    public void setLetterSpaceUnit(float letterSpaceUnit) {
        this.letterSpaceUnit = letterSpaceUnit;
    }

    public float getLineSpaceValue() {
        return lineSpaceValue;
    }

    public void setLineSpaceValue(float lineSpaceValue) {
        this.lineSpaceValue = lineSpaceValue;
    }

    public float getLineSpaceUnit() {
        return lineSpaceUnit;
    }

    public void setLineSpaceUnit(float lineSpaceUnit) {
        this.lineSpaceUnit = lineSpaceUnit;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public boolean isVerticalMode() {
        return verticalMode;
    }

    public void setVerticalMode(boolean verticalMode) {
        this.verticalMode = verticalMode;
    }

    public boolean isMultiWindowBlur() {
        return multiWindowBlur;
    }

    public void setMultiWindowBlur(boolean multiWindowBlur) {
        this.multiWindowBlur = multiWindowBlur;
    }
}
