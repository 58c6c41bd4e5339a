package com.dorviza.webcenter.src.root.usecases.dto;

/**
 * The kind of object a document reference attribute value belongs to.
 */
public enum ParentType {
    DOC_VERSION, PROJECT, TASK
}
