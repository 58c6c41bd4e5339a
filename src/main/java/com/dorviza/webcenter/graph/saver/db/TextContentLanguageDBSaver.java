/*
 * Saver for imported text content languages that takes all of its behavior from NoPersistDBSaver
 * and adds nothing.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.ITextContentLanguageSaver;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

public class TextContentLanguageDBSaver extends NoPersistDBSaver<TextContentLanguage> implements
        ITextContentLanguageSaver {
}
