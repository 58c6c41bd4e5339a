package com.dorviza.webcenter.exceptions;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A change to text content could not be saved; the tag tells why.
 */
public class TextContentSaveFailureException extends WebCenterRemoteException {

    private static final long serialVersionUID = 1L;

    public TextContentSaveFailureException(ErrorTag tag) {
        super(tag);
    }

    /**
     * The reason tag's message is added to this one.
     */
    public TextContentSaveFailureException(ErrorTag tag, ErrorTag reason) {
        super(tag, reason == null ? null : reason.getDefaultMessage());
    }

    /**
     * Sums up several failed changes; their messages are added to this one.
     */
    public TextContentSaveFailureException(ErrorTag tag, List<TextContentSaveFailureException> failures) {
        super(tag, failures.stream().map(Throwable::getMessage).collect(Collectors.joining("; ")));
    }
}
