package com.dorviza.webcenter.src.dam.eskocloud;

/**
 * none leaves topics whole; qrd_headings splits them at headings.
 */
public enum TopicSplitPolicy {
    none,
    qrd_headings //splitting topics based on headings
}
