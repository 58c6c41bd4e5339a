/*
 * Defines a common table expression whose columns mirror a set of source columns. A subclass
 * supplies the source columns, the select query and any setup in initTables. The constructor turns
 * each source column into a column of this CTE of the same type. Callers then use col,
 * targetColumns and cteColumns to translate source columns into CTE columns, and bind to build a
 * MappingDefinition that reads CTE rows into objects.
 */
package com.dorviza.webcenter.core;

import com.dorviza.webcenter.config.WCRQueryFactory;
import com.dorviza.webcenter.core.columns.BinaryColumn;
import com.dorviza.webcenter.core.columns.BooleanColumn;
import com.dorviza.webcenter.core.columns.DoubleColumn;
import com.dorviza.webcenter.core.columns.ICreateBinding;
import com.dorviza.webcenter.core.columns.IPathProvider;
import com.dorviza.webcenter.core.columns.IntColumn;
import com.dorviza.webcenter.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.core.columns.ShortColumn;
import com.dorviza.webcenter.core.columns.StringColumn;
import com.dorviza.webcenter.core.columns.TextColumn;
import com.dorviza.webcenter.core.columns.TimestampColumn;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class ABaseCTE extends QDSLWebcenterTable<ABaseCTE> {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned before initTables is called, so a subclass can read its context there; the
     * subclass's own fields are not yet initialized while this superclass constructor runs.
     */
    protected final Object inflexibleConstructorWorkaround;
    private final Path<?>[] sourceColumns;
    private final Map<IPathProvider<?>, IPathProvider<?>> sourceToTargetMap;

    protected ABaseCTE(Class<? extends ABaseCTE> type, String table) {
        this(type, table, null);
    }

    protected ABaseCTE(Class<? extends ABaseCTE> type, String table, Object tableContext) {
        super(type, table);
        this.inflexibleConstructorWorkaround = tableContext;

        // initTables runs before the first call to columns(), so columns() can rely on whatever
        // initTables sets up; both run inside this constructor, before the subclass constructor
        // body.
        initTables();

        var columns = columns();
        // The source paths are captured once, in the order columns() returns them.
        sourceColumns = columns.stream().map(IPathProvider::getPath).toArray(Path[]::new);
        // Collectors.toMap throws IllegalStateException if columns() lists two equal columns, so
        // every source column must appear only once.
        sourceToTargetMap = columns.stream()
                .collect(Collectors.toMap(k -> k, this::mapColumn));
    }


    //Re-creates a source column as a column of this CTE, aliased by its source path.
    private final IPathProvider<?> mapColumn(IPathProvider<?> source) {
        // A source path that prints as person.name becomes the alias person_name, which keeps the
        // column name free of the dot.
        String alias = source.getPath().toString().replace('.', '_');
        return switch (source) {
            case BinaryColumn binary -> new BinaryColumn(this, alias);
            case BooleanColumn bool -> new BooleanColumn(this, alias);
            case DoubleColumn d -> new DoubleColumn(this, alias);
            case IntColumn i -> new IntColumn(this, alias);
            case ObjectIDColumn id -> new ObjectIDColumn(this, alias);
            case ShortColumn s -> new ShortColumn(this, alias);
            case StringColumn s -> new StringColumn(this, alias);
            case TextColumn t -> new TextColumn(this, alias);
            case TimestampColumn ts -> new TimestampColumn(this, alias);
            default -> throw new MatchException(null, null);
        };
    }

    /**
     * Subclass specific initialization code
     */
    protected abstract void initTables();

    /**
     * Return the list of source columns
     */
    protected abstract List<IPathProvider<?>> columns();

    /**
     * Return the underlying query. The query MUST ONLY SELECT COLUMNS of {@link #columns()}
     */
    public abstract SubQueryExpression<?> query(WCRQueryFactory queryFactory);

    public Path<?>[] sourceColumns() {
        return sourceColumns;
    }

    public Stream<IPathProvider<?>> targetColumns() {
        // Calls columns() again and looks each entry up in the map, so the order follows
        // columns(); an entry that is not a map key yields null.
        return columns().stream().map(sourceToTargetMap::get);
    }

    public Path<?>[] cteColumns() {
        // Lines up position by position with sourceColumns as long as columns() returns the same
        // list each time, which keeps the CTE column list and the selected source columns in step.
        return targetColumns().map(IPathProvider::getPath).toArray(Path[]::new);
    }

    protected Path<?>[] addColumnToEnd(Path<?>[] baseColumns, IPathProvider<?> column) {
        // Returns a new array and leaves baseColumns unchanged; for three base columns the result
        // has four, with the new path at index 3.
        var withExtraColumn = Arrays.copyOf(baseColumns, baseColumns.length + 1);
        withExtraColumn[withExtraColumn.length - 1] = column.getPath();
        return withExtraColumn;
    }

    /**
     * Give the table column equivalent of the requested source table column
     */
    @SuppressWarnings("unchecked")
    public final <T extends IPathProvider<?>> T col(T sourceColumn) {
        // Returns null when sourceColumn is not one of the columns(); DefinitionBinder relies on
        // that null to fall back to the column itself.
        return (T) sourceToTargetMap.get(sourceColumn);
    }

    /**
     * An inner class, so each binder uses the col mapping of the CTE that created it.
     */
    public class DefinitionBinder<T> {
        private final MappingDefinition.Builder<T> builder;

        private DefinitionBinder(MappingDefinition.Builder<T> builder) {
            this.builder = builder;
        }

        public void link(BooleanColumn column, BiConsumer<T, Boolean> setter) {
            var childColumn = col(column);
            // A column that is not a source column of this CTE is linked as it is.
            BooleanColumn real = childColumn == null ? column : childColumn;
            // The getter passed here always returns null; only the setter supplied by the caller
            // writes values into the object.
            var link = real.<T>link(a -> null, setter);
            builder.add(link);
        }

        public <V> void link(ICreateBinding<V> column, BiConsumer<T,V> setter) {
            var childColumn = col(column);
            var real = childColumn == null ? column : childColumn;
            var link = real.<T>link(a -> null, setter);
            builder.add(link);
        }

        @SuppressWarnings("preview")
        public MappingDefinition<T> build() {
            return builder.build();
        }
    }

    /**
     * The callback must register all its links before returning, because build() is called right
     * after it.
     */
    public <T> MappingDefinition<T> bind(Class<T> clazz, Consumer<DefinitionBinder<T>> binder) {
        var builder = new DefinitionBinder<T>(MappingDefinition.customBuilder(clazz));
        binder.accept(builder);
        return builder.build();
    }
}
