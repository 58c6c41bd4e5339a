/*
 * Names one schema item by its type and id; records with equal fields are the same graph node.
 */
package com.dorviza.wcr.db.definition.graph;

import com.dorviza.wcr.db.definition.enums.DependencyType;

public record Dependency(DependencyType type, String id) {};
