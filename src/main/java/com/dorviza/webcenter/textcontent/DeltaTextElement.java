/*
 * Compares one language's text between a source entry and a target entry. The second constructor
 * reads both texts and states, reduces each text to simple text with ContentUtil and classifies
 * the pair. getCompareResults then diffs the two simple texts word by word. The first constructor
 * and the setters store values as given, so the simple texts and the type are not recomputed after
 * they are used.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.textcontent.util.ContentUtil;
import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeltaTextElement implements Serializable {

    private static final long serialVersionUID = -280080225532824321L;

    /**
     * Splits text into alternating runs of whitespace and non-whitespace, so joining the tokens
     * gives back the original text exactly.
     */
    private static final Pattern WORD_OR_SPACE = Pattern.compile("\\s+|\\S+");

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
     * The simple texts stay null here, and words treats null as empty text.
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
        // A missing text becomes an empty simple text, so the equality check below never sees
        // null.
        this.sourceSimpleText = sourceText != null ? ContentUtil.convertRichToSimpleText(sourceText) : "";
        this.targetSimpleText = targetText != null ? ContentUtil.convertRichToSimpleText(targetText) : "";
        // A text only in the target counts as REMOVED and a text only in the source counts as
        // ADDED. When both are present or both are null, only the simple texts are compared, so
        // two texts that differ only in rich markup are UNCHANGED, and so are two nulls.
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

    /**
     * The simple texts compared word by word, from target to source: pairs of a Type name (ADDED
     * for words only the source has, REMOVED for words only the target has, UNCHANGED) and the
     * words, whitespace included, in text order.
     */
    public List<List<String>> getCompareResults() {
        List<String> targetWords = words(targetSimpleText);
        List<String> sourceWords = words(sourceSimpleText);
        List<List<String>> results = new ArrayList<>();
        int targetPos = 0;
        // The target words are the original and the source words are the revision, so each delta's
        // source chunk holds target words and its target chunk holds source words. For target "a
        // b" and source "a c", the tokens are [a, space, b] and [a, space, c]; one delta at
        // position 2 gives [UNCHANGED, "a "], [REMOVED, "b"], [ADDED, "c"].
        for (AbstractDelta<String> delta : DiffUtils.diff(targetWords, sourceWords).getDeltas()) {
            addResult(results, Type.UNCHANGED, targetWords.subList(targetPos, delta.getSource().getPosition()));
            addResult(results, Type.REMOVED, delta.getSource().getLines());
            addResult(results, Type.ADDED, delta.getTarget().getLines());
            // Moves past the target words the delta replaced, so the next unchanged run starts
            // after them.
            targetPos = delta.getSource().getPosition() + delta.getSource().size();
        }
        // Emits any unchanged words after the last delta, or the whole text when there are no
        // deltas.
        addResult(results, Type.UNCHANGED, targetWords.subList(targetPos, targetWords.size()));
        return results;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD_OR_SPACE.matcher(text == null ? "" : text);
        while (matcher.find()) {
            words.add(matcher.group());
        }
        return words;
    }

    private static void addResult(List<List<String>> results, Type type, List<String> words) {
        // Empty runs are skipped, so a pure insertion yields no REMOVED entry and two texts with
        // no words give an empty list.
        if (!words.isEmpty()) {
            results.add(Arrays.asList(type.name(), String.join("", words)));
        }
    }

}
