/*
 * Describes an index by plain names: its key columns, included columns, optional name and
 * description, and PrimaryKey or Unique features. Instances are filled in through the Builder.
 * This happens either directly or through two factories: from copies a QIndex's column names, name
 * and uniqueness, and fromPrimaryKeyColumns marks the index as primary key. Lists and the feature
 * set that were never set stay null and are read back as empty collections.
 */
package com.dorviza.wcr.db.definition.constraints;

import com.dorviza.wcr.db.IJSON;
import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class IndexData implements IJSON {

    private String name;
    private String description;
    private List<String> columns;
    private List<String> include;
    private Set<Feature> features;

    public static enum Feature {
        PrimaryKey, Unique
    }

    public Optional<String> name() {
        return Optional.ofNullable(name);
    }

    public Optional<String> description() {
        return Optional.ofNullable(description);
    }

    public List<String> columns() {
        return this.columns == null ? Collections.emptyList() : columns;
    }

    public List<String> includes() {
        return include == null ? Collections.emptyList() : include;
    }

    public boolean hasFeature(Feature feature) {
        return features != null && features.contains(feature);
    }

    public Set<Feature> features() {
        // Only the feature set is wrapped as unmodifiable; columns() and includes() hand out the
        // stored lists themselves.
        return features == null ? Collections.emptySet() : Collections.unmodifiableSet(features);
    }

    public boolean isUnique() {
        return hasFeature(Feature.Unique);
    }


    public boolean isPrimaryKey() {
        return hasFeature(Feature.PrimaryKey);
    }


    /**
     * Names are taken from each column's metadata in iteration order. Description stays unset, and
     * a non-unique index gets no features.
     */
    public static IndexData from(QIndex qIndex) {
        var indexBuilder = IndexData.builder();
        for (IColumn<?, ?> col : qIndex.getColumns()) {
            indexBuilder.addColumn(col.getMetadata().columnName());
        }

        for (IColumn<?, ?> col : qIndex.getInclude()) {
            indexBuilder.addInclude(col.getMetadata().columnName());
        }
        indexBuilder.name(qIndex.name());
        if (qIndex.isUnique()) {
            indexBuilder.unique(true);
        }
        return indexBuilder.build();
    }

    /**
     * Produces an unnamed index whose only feature is PrimaryKey; Unique is not added.
     */
    public static IndexData fromPrimaryKeyColumns(Collection<IColumn<?, ?>> columns) {
        var indexBuilder = IndexData.builder();
        indexBuilder.primaryKey();
        for (IColumn<?, ?> col : columns) {
            indexBuilder.addColumn(col.getMetadata().columnName());
        }
        return indexBuilder.build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {

        }

        /**
         * Every setter writes straight into this single instance, and build returns that same
         * instance. Calls made on the Builder after build therefore change the IndexData already
         * handed out.
         */
        private final IndexData result = new IndexData();

        public Builder name(String name) {
            result.name = name;
            return this;
        }

        /**
         * Features live in a set, so calling this twice still records PrimaryKey once.
         */
        public Builder primaryKey() {
            if (result.features == null) {
                result.features = new HashSet<>();
            }
            result.features.add(Feature.PrimaryKey);
            return this;
        }

        /**
         * Passing false leaves the existing features untouched rather than removing Unique.
         */
        public Builder unique(boolean unique) {
            if (unique) {
                if (result.features == null) {
                    result.features = new HashSet<>();
                }
                result.features.add(Feature.Unique);
            }
            return this;
        }

        public Builder addInclude(String col) {
            if (result.include == null) {
                result.include = new ArrayList<>();
            }
            result.include.add(col);
            return this;
        }

        public Builder addColumn(String col) {
            if (result.columns == null) {
                result.columns = new ArrayList<>();
            }
            result.columns.add(col);
            return this;
        }

        public IndexData build() {
            return result;
        }
    }

}
