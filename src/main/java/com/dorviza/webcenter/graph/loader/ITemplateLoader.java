/*
 * Template loader that adds nothing to the generic entity loader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.Template;

public interface ITemplateLoader extends IEntityLoader<Template> {
}
