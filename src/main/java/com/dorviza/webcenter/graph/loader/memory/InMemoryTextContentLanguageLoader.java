/*
 * Reads and writes text content languages in the in-memory model under LANGUAGE. The type is not a
 * BaseObject, so the class extends the plain in-memory loader and supplies the saver's insert,
 * update and placeholder steps itself. Insert adds the object to the model, update writes fields
 * onto a language already held, and a placeholder is inserted from the source data it comes with.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.ITextContentLanguageLoader;
import com.dorviza.webcenter.graph.saver.ITextContentLanguageSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.google.inject.Inject;

import java.util.Optional;

/**
 * Loads text content languages from the in-memory model and saves imported ones into it. A
 * language is no BaseObject, so it is saved here rather than through InMemorySaver.
 */
public class InMemoryTextContentLanguageLoader extends InMemoryLoader<TextContentLanguage>
        implements ITextContentLanguageLoader, ITextContentLanguageSaver {

    /**
     * Guice sets this field after construction, so it stays null until injection; getOperator
     * hands it out unchanged.
     */
    @Inject
    protected Operator operator;

    @Override
    protected EntityType getType() {
        return EntityType.LANGUAGE;
    }

    @Override
    public Operator getOperator() {
        return operator;
    }

    /**
     * When the existing entry is only a placeholder, nothing is edited: the incoming data is
     * returned as it is and the model is left alone. Otherwise all eleven language fields are
     * written onto the held object, and that object is returned, so the model keeps the same
     * instance.
     */
    @Override
    public TextContentLanguage update(TextContentLanguage data, ImportData<TextContentLanguage> existing) throws Exception {
        if (existing.isPlaceHolder()) {
            return data;
        }
        TextContentLanguage target = existing.getData();
        target.setLanguageCode(data.getLanguageCode());
        target.setDescriptor(data.getDescriptor());
        target.setFlagName(data.getFlagName());
        target.setLanguageIndex(data.getLanguagIndex());
        target.setIsoLanguageCode(data.getIsoLanguageCode());
        target.setDirection(data.getDirection());
        target.setFontFamilyID(data.getFontFamilyID());
        target.setFontFamily(data.getFontFamily());
        target.setFollowLanguage(data.getFollowLanguage());
        target.setDictionaryCode(data.getDictionaryCode());
        target.setIndesignLanguage(data.getIndesignLanguage());
        return target;
    }

    @Override
    public TextContentLanguage insert(TextContentLanguage data) throws Exception {
        // Adds the given instance itself, so later changes to data show in the model too.
        datamodel.addObject(data);
        return data;
    }

    @Override
    public TextContentLanguage insertPlaceholder(EntityReference ref, Optional<TextContentLanguage> sourceData) throws Exception {
        // Needs sourceData to be present: Optional.get throws NoSuchElementException when it is
        // empty.
        return insert(sourceData.get());
    }
}
