/*
 * Represents a directed edge to a target record, flagged soft or delayed. Equality, hashing and
 * ordering look only at the target, so a set of edges keeps at most one edge per target. A Gson
 * type adapter writes the table name and key, adds each flag only when it is true, and reads the
 * same form back.
 */
package com.dorviza.webcenter.coldstorage.indexer.graph;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

@JsonAdapter(IndexGraphEdge.Adapter.class)
public class IndexGraphEdge implements Comparable<IndexGraphEdge> {
    /**
     * Fixed at construction, since equality and ordering depend on it; the flags stay mutable.
     */
    private final TableReference target;
    private boolean soft;
    private boolean delayed;

    public IndexGraphEdge(TableReference target) {
        this.target = target;
    }
    @Override
    public int hashCode() {
        return Objects.hash(target);
    }

    public TableReference getTarget() {
        return target;
    }

    public boolean isSoft() {
        return soft;
    }

    public void setSoft(boolean soft) {
        this.soft = soft;
    }

    public boolean isDelayed() {
        return delayed;
    }

    public void setDelayed(boolean delayed) {
        this.delayed = delayed;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IndexGraphEdge other = (IndexGraphEdge) obj;
        return Objects.equals(target, other.target);
    }

    /**
     * Orders by target, matching what equals compares.
     */
    @Override
    public int compareTo(IndexGraphEdge o) {
        return getTarget().compareTo(o.getTarget());
    }

    public static class Adapter extends TypeAdapter<IndexGraphEdge> {

        @Override
        public void write(JsonWriter out, IndexGraphEdge value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }

            out.beginObject();
            out.name("table").value(value.getTarget().table().name());
            out.name("key").value(value.getTarget().key());
            if (value.soft) {
                out.name("soft").value(true);
            }
            if (value.delayed) {
                out.name("delayed").value(true);
            }

            out.endObject();
        }

        @Override
        public IndexGraphEdge read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }

            String table = null, key = null;
            boolean soft = false, delayed = false;

            in.beginObject();
            while (in.hasNext()) {
                JsonToken token = in.peek();
                String fieldName = null;
                if (token.equals(JsonToken.NAME)) {
                    fieldName = in.nextName();
                }

                if ("table".equals(fieldName)) {
                    token = in.peek();
                    table = in.nextString();
                } else if ("key".equals(fieldName)) {
                    token = in.peek();
                    key = in.nextString();
                } else if ("soft".equals(fieldName)) {
                    token = in.peek();
                    soft = in.nextBoolean();
                } else if ("delayed".equals(fieldName)) {
                    token = in.peek();
                    delayed = in.nextBoolean();
                } else {
                    // unknown field, skip its value
                    in.skipValue();
                }
            }
            in.endObject();

            // Both table and key are required; an edge without a complete target is rejected.
            if (table == null || key == null) {
                throw new IllegalArgumentException();
            }

            // valueOf throws IllegalArgumentException if the table name matches no enum constant.
            IndexGraphEdge result = new IndexGraphEdge(new TableReference(TableSpecification.valueOf(table), key));
            result.soft = soft;
            result.delayed = delayed;
            return result;
        }

    }
}
