/*
 * Records, for one column name, a general set of features and a second set read through
 * hasOracleFeature and getOracle. DataList looks these options up by column and asks whether a
 * given feature is present. Both sets stay null until the Builder adds a first element, and the
 * getters and checks treat null as empty.
 */
package com.dorviza.wcr.db.definition.values;

import com.dorviza.wcr.qdsl.core.enums.DataFeature;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Features of a single data list column, with a separate set of features for Oracle.
 */
public class DataListOption {

    private String column;
    private Set<DataFeature> features;
    private Set<DataFeature> oracle;

    public String getColumn() {
        return column;
    }

    public boolean hasFeature(DataFeature f) {
        return this.features != null && this.features.contains(f);
    }

    public boolean hasOracleFeature(DataFeature f) {
        return this.oracle != null && this.oracle.contains(f);
    }

    public Set<DataFeature> getFeatures() {
        return this.features == null ? Collections.emptySet() : this.features;
    }

    public Set<DataFeature> getOracle() {
        return this.oracle == null ? Collections.emptySet() : this.oracle;
    }

    public static class Builder {

        private final DataListOption result = new DataListOption();

        public Builder(String column) {
            this.result.column = column;
        }

        public Builder feature(DataFeature f) {
           // Sets are created on first use, and duplicate features collapse. build returns the
           // same instance, so calls made after build still change it.
           if (result.features == null)
               result.features = new HashSet<>();
           result.features.add(f);
           return this;
        }

        public Builder oracleFeature(DataFeature f) {
            if (result.oracle == null)
                result.oracle = new HashSet<>();
            result.oracle.add(f);
            return this;
        }

        public DataListOption build() {
            return this.result;
        }
    }
}
