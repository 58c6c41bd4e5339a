package com.dorviza.webcenter.src.util.sqlformatter.querydsl.from;

/**
 * The table (or view) a statement works on.
 */
public record FromField(String table) {
}
