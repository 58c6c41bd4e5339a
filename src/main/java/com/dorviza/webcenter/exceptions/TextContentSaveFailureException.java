package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A change to text content could not be saved; the tag tells why.
 */
public class TextContentSaveFailureException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    private final List<TextContentSaveFailureException> embeddedErrors;

    public TextContentSaveFailureException(ErrorTag tag) {
        super(tag);
        embeddedErrors = Collections.emptyList();
    }

    /**
     * The reason tag's message is added to this one.
     */
    public TextContentSaveFailureException(ErrorTag tag, ErrorTag reason) {
        this(tag, reason == null ? null : reason.getDefaultMessage());
    }

    /**
     * The given text is added to this exception's message.
     */
    public TextContentSaveFailureException(ErrorTag tag, String addonMessage) {
        super(tag, addonMessage);
        embeddedErrors = Collections.emptyList();
    }

    /**
     * Sums up several failed changes; their messages are added to this one and they stay readable
     * through {@link #getEmbeddedErrors()}.
     */
    public TextContentSaveFailureException(ErrorTag tag, List<TextContentSaveFailureException> failures) {
        super(tag, failures.stream().map(Throwable::getMessage).collect(Collectors.joining("; ")));
        embeddedErrors = new ArrayList<>(failures);
    }

    /**
     * The failures this one sums up; empty for a single failure.
     */
    public List<TextContentSaveFailureException> getEmbeddedErrors() {
        return embeddedErrors;
    }
}
