package com.dorviza.webcenter.exceptions;

import jakarta.ejb.ApplicationException;

/**
 * Checked; a template cannot be removed while other projects use it.
 */
@ApplicationException
public class TemplateInUse extends Exception {

    private static final long serialVersionUID = 1L;

    private final String _templateName;

    public TemplateInUse(String message, String templateID, String templateName) {
        super(message);
        _templateName = templateName;
    }

    public String getTemplateName() {
        return _templateName;
    }
}
