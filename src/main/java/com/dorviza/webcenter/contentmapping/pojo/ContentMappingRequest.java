package com.dorviza.webcenter.contentmapping.pojo;

import java.io.Serializable;

/**
 * One mapping to save: its ID (not in ID format for a new mapping), its type, the generator
 * definition as JSON text, and whether it is deleted.
 */
public record ContentMappingRequest(String id, Type type, String data, boolean isDeleted) implements Serializable {
}
