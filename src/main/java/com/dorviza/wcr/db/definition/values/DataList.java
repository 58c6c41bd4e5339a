/*
 * Holds a table of JSON cell values under an ordered list of column names, with optional feature
 * options per column. DataListAdapter builds instances through the nested Builder, and the list
 * getters return empty lists instead of null. Feature checks go through getOptions(String), which
 * builds a case-insensitive index over the options on first use and reuses it afterwards.
 */
package com.dorviza.wcr.db.definition.values;

import com.dorviza.wcr.db.IJSON;
import com.dorviza.wcr.qdsl.core.enums.DataFeature;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Column names, per-column options and value rows of a data list.
 */
@JsonAdapter(DataListAdapter.class)
public class DataList implements IJSON {

    private List<String> columns;
    private List<DataListOption> options;
    /**
     * Transient, so serialization skips it. getOptions(String) fills it lazily and never rebuilds
     * it, so it reflects the options present at the first lookup.
     */
    private transient Map<String, DataListOption> optionsMap;
    private List<List<JsonElement>> values;

    public List<DataListOption> getOptions() {
        if (options == null)
            return Collections.emptyList();
        return options;
    }

    public List<String> getColumns() {
        return columns == null ? Collections.emptyList() : columns;
    }

    public Optional<DataListOption> getOptions(String columnName) {
        if (options == null)
            return Optional.empty();
        if (optionsMap == null) {
            // Keys ignore case, so a lookup of "id" finds an option for column "ID". If two
            // options differ only by case, the later one in the list replaces the earlier.
            optionsMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            options.forEach(o -> optionsMap.put(o.getColumn(), o));
        }
        return Optional.ofNullable(optionsMap.get(columnName));
    }

    public boolean hasFeature(String columnName, DataFeature f) {
        // False when the column has no option or its option lacks f.
        return getOptions(columnName).filter(o -> o.hasFeature(f)).isPresent();
    }

    public boolean hasOracleFeature(String columnName, DataFeature f) {
        return getOptions(columnName).filter(o -> o.hasOracleFeature(f)).isPresent();
    }

    public List<List<JsonElement>> getValues() {
        return values == null ? Collections.emptyList() : values;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private final DataList result = new DataList();

        public Builder columns(List<String> columns) {
            this.result.columns = columns;
            return this;
        }

        public Builder value(List<JsonElement> value) {
            if (this.result.values == null)
                this.result.values = new ArrayList<>();
            this.result.values.add(value);
            return this;
        }

        public Builder option(DataListOption option) {
            if (this.result.options == null)
                this.result.options = new ArrayList<>();
            this.result.options.add(option);
            return this;
        }

        public DataList build() {
            return this.result;
        }
    }


}
