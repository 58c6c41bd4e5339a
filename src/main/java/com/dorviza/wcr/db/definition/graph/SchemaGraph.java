/*
 * Builds a dependency graph of tables, procedures and views from the schema definitions and
 * derives a creation order in which each item comes after what it needs. process() indexes foreign
 * keys, procedure dependencies and view dependencies once, into two edge maps keyed by source and
 * by target. The ordering methods then sweep a backlog repeatedly, emitting items whose blocking
 * edges all point at items already emitted. Tables are ordered in their own pass, before views and
 * procedures.
 */
package com.dorviza.wcr.db.definition.graph;

import com.dorviza.wcr.db.definition.SchemaDefinitions;
import com.dorviza.wcr.db.definition.enums.DependencyType;
import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.procedure.ProcedureDefinition;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchemaGraph {
	private final static Logger logger = LoggerFactory.getLogger(SchemaGraph.class);

	private SchemaDefinitions definitions;
	/**
	 * Edges keyed by their source; the ordering pass reads these to decide whether an item is
	 * ready.
	 */
	private MultiSetMap<Dependency, DependencyEdge> outgoing = new MultiSetMap<>();
	/**
	 * Edges keyed by their target; read only through incoming().
	 */
	private MultiSetMap<Dependency, DependencyEdge> incoming = new MultiSetMap<>();
	private boolean indexed = false;

	public SchemaGraph(SchemaDefinitions definitions) {
		this.definitions = definitions;

	}

	public Collection<DependencyEdge> incoming(Dependency target) {
		var result = incoming.get(target);
		return result == null ? Collections.emptyList() : result;
	}

	public Stream<Dependency> findIncomingDependencies(Dependency target) {
		return incoming(target).stream().map(DependencyEdge::source);
	}

	/**
	 * The first call indexes everything and later calls return at once; each public ordering
	 * method calls this first, so callers need not.
	 */
	public void process() {
		if (indexed) {
			return;
		}

		definitions.tables().forEach(this::add);

		for (ProcedureSpecification spec : ProcedureSpecification.values()) {
			add(spec.definition());
		}

		for (ViewSpecification spec : ViewSpecification.values()) {
			add(spec);
		}

		indexed = true;
	}

	/**
	 * Adds edges from the procedure to each table, view and procedure it names. A table spec that
	 * definitions cannot map is logged and skipped, while views and procedures are linked by name
	 * with no lookup.
	 */
	private void add(ProcedureDefinition procedureDefinition) {
		var procedure = new Dependency(DependencyType.FUNCTION, procedureDefinition.id());
		procedureDefinition.tableDependencies().forEach(spec -> {
			definitions.findTable(spec).ifPresentOrElse(qTable -> {
				var target = new Dependency(DependencyType.TABLE, qTable.getTableName());
				link(new DependencyEdge(procedure, target, false, false));
			}, () -> logger.warn("Unmapped table: {}", spec));
		});
		procedureDefinition.viewDependencies().forEach(spec -> {
			var target = new Dependency(DependencyType.VIEW, spec.getViewName());
			link(new DependencyEdge(procedure, target, false, false));
		});
		procedureDefinition.procedureDependencies().forEach(spec -> {
			var target = new Dependency(DependencyType.FUNCTION, spec.getProcedureName());
			link(new DependencyEdge(procedure, target, false, false));
		});
	}

	/**
	 * Instantiates the view class through its public no-argument constructor to read its
	 * dependencies. A reflection failure or a table that definitions cannot map (orElseThrow)
	 * surfaces as a RuntimeException wrapping the cause, unlike the procedure path, which only
	 * logs.
	 */
	private void add(ViewSpecification spec) {
		var view = new Dependency(DependencyType.VIEW, spec.getViewName());

		try {
			var v = spec.getViewClass().getConstructor().newInstance();

			for (var t : v.tableDependencies()) {
				var table = definitions.findTable(t).orElseThrow();
				var target = new Dependency(DependencyType.TABLE, table.getTableName());
				link(new DependencyEdge(view, target, false, false));
			}

			for (var t : v.viewDependencies()) {
				var target = new Dependency(DependencyType.VIEW, t.getViewName());
				link(new DependencyEdge(view, target, false, false));
			}

			for (var p : v.procedureDependencies()) {
				var target = new Dependency(DependencyType.FUNCTION, p.getProcedureName());
				link(new DependencyEdge(view, target, false, false));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	private void add(QTable<?> qTable) {
		var table = new Dependency(DependencyType.TABLE, qTable.getTableName());
		qTable.foreignKeys().forEach(link -> {
			link(table, link);
		});
	}

	/**
	 * Only foreign keys whose target column belongs to a QTable produce an edge; the soft and
	 * delayed flags are carried over so acceptOut can ignore them.
	 */
	private void link(Dependency table, QLink link) {
		WRelationalPath<?> targetObject = link.targetColumn().getParent();

		if (targetObject instanceof QTable) {
			var qTable = (QTable<?>) targetObject;
			var target = new Dependency(DependencyType.TABLE, qTable.getTableName());
			var edge = new DependencyEdge(table, target, link.isSoftLink(), link.isDelayedLink());
			link(edge);
		}
	}

	/**
	 * Registers the edge in both directions; the maps hold sets, so an equal edge added twice is
	 * kept once.
	 */
	private void link(DependencyEdge edge) {
		this.outgoing.add(edge.source(), edge);
		this.incoming.add(edge.target(), edge);
	}

	/**
	 * The second pass never waits on tables, because acceptOut skips table targets for views and
	 * functions.
	 */
	public List<Dependency> calculateOrder() {
		process();
		List<Dependency> result = new ArrayList<>();
		result.addAll(calculateTableOrder());
		result.addAll(calculateViewAndProcedureOrder());
		return result;
	}

	public List<Dependency> calculateViewAndProcedureOrder() {
		process();
		Set<Dependency> backlog = new LinkedHashSet<>();
		for (ProcedureSpecification p : ProcedureSpecification.values()) {
			backlog.add(new Dependency(DependencyType.FUNCTION, p.getProcedureName()));
		}
		for (ViewSpecification v : ViewSpecification.values()) {
			backlog.add(new Dependency(DependencyType.VIEW, v.getViewName()));
		}
		return calculateOrder(backlog);
	}

	public List<Dependency> calculateTableOrder() {
		process();
		Set<Dependency> backlog = new LinkedHashSet<>();
		definitions.tables().forEach(v -> backlog.add(new Dependency(DependencyType.TABLE, v.getTableName())));
		return calculateOrder(backlog);
	}

	/**
	 * Each round moves the backlog onto the stack and tests items in insertion order; an item is
	 * emitted once nothing blocks it, otherwise it waits for the next round. Because processed
	 * grows within a round, order matters: with backlog [A, B] where A needs B, round one rejects
	 * A and emits B, and round two emits A, giving [B, A].
	 */
	private List<Dependency> calculateOrder(Set<Dependency> backlog) {
		var stack = new LinkedList<Dependency>();
		Set<Dependency> processed = new HashSet<>();
		List<Dependency> result = new ArrayList<>();

		int cycles = 0;
		while (!backlog.isEmpty()) {
			// At most 10 rounds run; the check before an eleventh throws, so a longer chain, or a
			// cycle of blocking edges, ends in IllegalStateException listing what is left.
			if (cycles++ >= 10) {
				throw new IllegalStateException("Couldn't resolve in less than 10 iterations " + backlog);
			}

			stack.addAll(backlog);
			backlog.clear();

			while (!stack.isEmpty()) {
				Dependency r = stack.poll();
				var outrefs = outgoing.get(r);
				if (acceptOut(r, outrefs, processed)) {
					processed.add(r);
					result.add(r);
				} else {
					backlog.add(r);
				}
			}
		}
		return result;
	}

	/**
	 * Returns false at the first edge that still blocks; edges pointing at the item itself or at
	 * something already processed are ignored.
	 */
	private boolean acceptOut(Dependency current, Collection<DependencyEdge> outrefs, Set<Dependency> processed) {
		if (outrefs.isEmpty()) {
			return true;
		}

		for (var edge : outrefs) {
			// check if self reference
			if (current.equals(edge.target())) {
				continue;
			}

			if (processed.contains(edge.target())) {
				continue;
			}

			switch (current.type()) {

			case TABLE:
				// A missing target table is only warned about, so it cannot block forever.
				if (edge.soft() || edge.delayed()) {
					continue;
				}

				if (!definitions.hasTable(edge.target().id())) {
					logger.warn("No table mapped for {}", edge.target().id());
					continue;
				}

				break;
			// Functions and views wait only on other functions and views; tables come from the
			// earlier pass.
			case FUNCTION:
				if (edge.target().type() == DependencyType.TABLE) {
					continue;
				}
				break;
			case VIEW:
				if (edge.target().type() == DependencyType.TABLE) {
					continue;
				}
				break;
			// Any other type reaches the false return, so each of its remaining edges blocks it.
			default:

				break;

			}
			return false;
		}

		return true;
	}

}
