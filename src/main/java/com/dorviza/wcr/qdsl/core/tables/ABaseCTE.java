/*
 * Wraps a set of existing columns as a common table expression. During construction the subclass
 * supplies its source columns, and each one gets a column of the same class owned by this CTE,
 * named after the source path with dots turned into underscores. sourceColumns and cteColumns
 * return the two lists in matching order, and col translates one source column into its CTE
 * counterpart. bind builds a MappingDefinition whose links point at those counterparts.
 */
package com.dorviza.wcr.qdsl.core.tables;

import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.interfaces.ICreateBinding;
import com.dorviza.wcr.qdsl.core.interfaces.IPathProvider;
import com.dorviza.wcr.qdsl.core.query.WCRQueryFactory;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.SubQueryExpression;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Base class for all tables used in the query DSL used as Common Table Expressions.
 * Allows easy mapping to the actual tables in the project.
 *
 */
public abstract class ABaseCTE extends WRelationalPath<ABaseCTE> {

	private static final long serialVersionUID=1L;

	/**
	 * Set before initTables runs so that subclass code called from this constructor can read the
	 * context; subclass field initializers have not run yet at that point.
	 */
	protected final Object inflexibleConstructorWorkaround;

	private final Path<?>[] sourceColumns;
	private final Map<IPathProvider<?>, IPathProvider<?>> sourceToTargetMap;

	protected ABaseCTE(Class<? extends ABaseCTE> type, String table) {
		this(type,table,null);
	}

	protected ABaseCTE(Class<? extends ABaseCTE> type, String table,Object tableContext) {
		super(type, table);
		this.inflexibleConstructorWorkaround=tableContext;
		initTables();
		List<IPathProvider<?>> columns=this.columns();
		sourceColumns=columns.stream().map(IPathProvider::getPath).toArray(Path[]::new);
		// Collectors.toMap throws IllegalStateException if columns() returns equal entries twice.
		sourceToTargetMap=columns.stream().collect(Collectors.toMap(k->k, this::mapColumn));
	}

	private final IPathProvider<?> mapColumn(IPathProvider<?> source){
		// A source path printing as "emp.name" gives the alias "emp_name". The matching case fixes
		// the class of the new column, so each target has the class of the case it matched.
		String alias=source.getPath().toString().replace('.', '_');
		return switch(source) {
			case BinaryColumn binary -> new BinaryColumn(this,alias);
			case BooleanColumn b-> new BooleanColumn(this,alias);
			case DoubleColumn d-> new DoubleColumn(this,alias);
			case IntColumn i -> new IntColumn(this,alias);
			case ObjectIDColumn id-> new ObjectIDColumn(this,alias);
			case ShortColumn sc-> new ShortColumn(this,alias);
			case StringColumn sc-> new StringColumn(this,alias);
			case TextColumn txt->new TextColumn(this,alias);
			case TimestampColumn ts->new TimestampColumn(this,alias);
			default -> throw new IllegalStateException("Using unknown column type: "+source.getClass());
		};
	}

	public Path<?>[] sourceColumns(){
		return sourceColumns;
	}

	public Stream<IPathProvider<?>> targetColumns(){
		// Calls columns() again and maps each entry through the map built at construction; an
		// entry absent from that map becomes null.
		return this.columns().stream().map(sourceToTargetMap::get);
	}

	public Path<?>[] cteColumns(){
		return targetColumns().map(IPathProvider::getPath).toArray(Path[]::new);
	}

	protected Path<?>[] addColumnToEnd(Path<?>[] baseColumns,IPathProvider<?> column){
		Path<?>[] withExtraColumn=Arrays.copyOf(baseColumns, baseColumns.length+1);
		withExtraColumn[withExtraColumn.length-1]=column.getPath();
		return withExtraColumn;
	}

	/**
	 * Returns null for a column that was not among columns() at construction. The unchecked cast
	 * relies on mapColumn creating the class of the case that matched.
	 */
	public final <T extends IPathProvider<?>> T col(T sourceColumn){
		return (T)this.sourceToTargetMap.get(sourceColumn);
	}

	protected abstract void initTables();

	protected  abstract List<IPathProvider<?>> columns();

	public abstract SubQueryExpression<?> query(WCRQueryFactory queryFactory);

	public class DefinitionBinder<T>{

		private final MappingDefinition.Builder<T> builder;

		private DefinitionBinder(MappingDefinition.Builder<T> builder){
			this.builder=builder;
		}

		public void link(BooleanColumn column, BiConsumer<T, Boolean> setter){
			BooleanColumn childColumn=col(column);
			BooleanColumn real=childColumn==null?column:childColumn;
			// Uses the CTE's counterpart when col finds one, otherwise the given column; the first
			// argument passed to link is a function that returns null for any input.
			this.builder.add(real.link(value->null, setter));
		}

		public <V> void link(ICreateBinding<V> column, BiConsumer<T, V> setter){
			ICreateBinding<V> childColumn=col(column);
			ICreateBinding<V> real=childColumn==null?column:childColumn;
			this.builder.add(real.link(value->null, setter));
		}

		public MappingDefinition<T> build(){
			return builder.build();
		}
	}

	/**
	 * Links are added in the order the consumer calls link, and that order becomes the argument
	 * order of the resulting MappingDefinition.
	 */
	public <T> MappingDefinition<T> bind(Class<T> clazz, Consumer<DefinitionBinder<T>> binder){
		DefinitionBinder<T> builder=new DefinitionBinder<>(MappingDefinition.customBuilder(clazz));
		binder.accept(builder);
		return builder.build();
	}

}
