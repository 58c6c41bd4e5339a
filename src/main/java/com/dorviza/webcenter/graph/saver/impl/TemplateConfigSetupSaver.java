package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.webcenter.src.root.TemplateConfigSetup;

/**
 * Saver of a template's configuration setup; the template saver calls its steps itself.
 */
public class TemplateConfigSetupSaver extends GenericDiffSaver<TemplateConfigSetup> {
}
