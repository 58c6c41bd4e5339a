package com.dorviza.wf.eng;

import java.util.Observer;

/**
 * Hands tokens one by one to an observer; an IndexOutOfBoundsException from the observer stops
 * the iteration.
 */
public interface WF_ITokensIterator {
    void IterateTokens(Observer obs);
}
