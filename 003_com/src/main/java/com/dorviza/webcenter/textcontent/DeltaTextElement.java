package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.io.Serializable;

public class DeltaTextElement implements Serializable {

    private static final long serialVersionUID = -280080225532824321L;

    /**
     * Direction is from source to target: text present only in the target counts as REMOVED, text
     * only in the source counts as ADDED.
     */
    public enum Type {
        ADDED, REMOVED, CHANGED, UNCHANGED;
    }

    private String langCode;
    private String sourceText;
    private String targetText;
    private ContentState sourceStatus;
    private ContentState targetStatus;
    private Type type;

    private String sourceSimpleText;
    private String targetSimpleText;

    /**
     * This constructor takes the type as given and leaves both simple texts null.
     */
    public DeltaTextElement(String langCode, Type type, String sourceText, ContentState sourceStatus, String targetText, ContentState targetStatus) {
        this.langCode = langCode;
        this.type = type;
        this.sourceText = sourceText;
        this.targetText = targetText;
        this.sourceStatus = sourceStatus;
        this.targetStatus = targetStatus;
    }

    public DeltaTextElement(String langCode, ComparableTextContentEntry sourceTextEntry, ComparableTextContentEntry targetTextEntry) {
        updateProperties(langCode, sourceTextEntry, targetTextEntry);
    }

    private void updateProperties(String langCode, ComparableTextContentEntry sourceTextEntry, ComparableTextContentEntry targetTextEntry) {
        this.langCode = langCode;
        this.sourceText = sourceTextEntry.getText(langCode);
        this.targetText = targetTextEntry.getText(langCode);
        this.sourceStatus = sourceTextEntry.getState(langCode);
        this.targetStatus = targetTextEntry.getState(langCode);
        // A missing text compares as an empty string, so two missing texts come out UNCHANGED.
        this.sourceSimpleText = sourceText != null ? ContentUtil.convertRichToSimpleText(sourceText) : "";
        this.targetSimpleText = targetText != null ? ContentUtil.convertRichToSimpleText(targetText) : "";
        if (sourceText == null && targetText != null) {
            type = Type.REMOVED;
        } else if (sourceText != null && targetText == null) {
            type = Type.ADDED;
        } else if (!sourceSimpleText.equals(targetSimpleText)) {
            type = Type.CHANGED;
        } else {
            type = Type.UNCHANGED;
        }
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getSourceText() {
        return sourceText;
    }

    public void setSourceText(String sourceText) {
        this.sourceText = sourceText;
    }

    public String getTargetText() {
        return targetText;
    }

    public void setTargetText(String targetText) {
        this.targetText = targetText;
    }

    public ContentState getSourceStatus() {
        return sourceStatus;
    }

    public void setSourceStatus(ContentState sourceStatus) {
        this.sourceStatus = sourceStatus;
    }

    public ContentState getTargetStatus() {
        return targetStatus;
    }

    public void setTargetStatus(ContentState targetStatus) {
        this.targetStatus = targetStatus;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getSourceSimpleText() {
        return sourceSimpleText;
    }

    public void setSourceSimpleText(String sourceSimpleText) {
        this.sourceSimpleText = sourceSimpleText;
    }

    public String getTargetSimpleText() {
        return targetSimpleText;
    }

    public void setTargetSimpleText(String targetSimpleText) {
        this.targetSimpleText = targetSimpleText;
    }

}
