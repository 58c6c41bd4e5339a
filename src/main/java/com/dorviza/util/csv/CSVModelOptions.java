package com.dorviza.util.csv;

import java.util.Collections;
import java.util.Set;

/**
 * How CSVUtil reads a CSV stream into a CSVModel. Build one with builder().
 */
public final class CSVModelOptions {

    private final boolean parseHeaders;
    private final Set<String> limitHeaders;

    private CSVModelOptions(boolean parseHeaders, Set<String> limitHeaders) {
        this.parseHeaders = parseHeaders;
        this.limitHeaders = limitHeaders;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Whether the first row holds the column headers.
     */
    public boolean isParseHeaders() {
        return parseHeaders;
    }

    /**
     * The headers of the columns to keep; empty keeps all columns.
     */
    public Set<String> getLimitHeaders() {
        return limitHeaders;
    }

    public static final class Builder {

        private boolean parseHeaders;

        private Builder() {
        }

        public Builder parseHeaders() {
            this.parseHeaders = true;
            return this;
        }

        public CSVModelOptions build() {
            return new CSVModelOptions(parseHeaders, Collections.emptySet());
        }
    }
}
