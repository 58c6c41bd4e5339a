package com.dorviza.wcrsdk.v1.mixins;

/**
 * What is loaded with each document version beside its own data.
 */
public interface IDocumentVersionOptions {

    boolean includeAnnotations();

    boolean includeApprovals();
}
