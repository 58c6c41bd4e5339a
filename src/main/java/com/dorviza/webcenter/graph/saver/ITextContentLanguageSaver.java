/*
 * Narrows the generic entity saver to text content languages, adding nothing.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.textcontent.TextContentLanguage;

public interface ITextContentLanguageSaver extends IEntitySaver<TextContentLanguage> {
}
