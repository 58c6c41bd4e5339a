/*
 * Builds a view over the board table that exposes only the id, code, description, flute and
 * caliper columns. Rows flagged as deleted are excluded.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QRunAStandardBoardsView;
import com.dorviza.wcr.db.schemas.definition.table.QBoardTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class RunAStandardBoardsView extends QView {

	@Override
	public QRunAStandardBoardsView getTable() {
		return QRunAStandardBoardsView.TABLE;
	}

	@Override
	protected WCRQuery<?> getQuery() {
		QRunAStandardBoardsView q = getTable();
		QBoardTable board = new QBoardTable();
		QList selection = list().add(board.id, q.boardID)
				.add(board.boardCode, q.boardCode)
				.add(board.description, q.boardDesc)
				.add(board.boardFlute, q.boardFlute)
				.add(board.boardCaliper, q.boardCal)
				.build();
		// isFalse compiles to an equality test against false, so a board whose deleted flag is
		// null is excluded as well as one flagged true.
		return query().select(selection).from(board).where(board.deleted.isFalse());
	}

	@Override
	public List<TableSpecification> tableDependencies() {
		return List.of(TableSpecification.BOARD);
	}

	@Override
	public List<ViewSpecification> viewDependencies() {
		return Collections.emptyList();
	}

	@Override
	public List<ProcedureSpecification> procedureDependencies() {
		return Collections.emptyList();
	}
}
