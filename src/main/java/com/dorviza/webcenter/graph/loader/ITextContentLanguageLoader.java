/*
 * Ties the generic entity loader contract to TextContentLanguage, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.textcontent.TextContentLanguage;

public interface ITextContentLanguageLoader extends IEntityLoader<TextContentLanguage> {
}
