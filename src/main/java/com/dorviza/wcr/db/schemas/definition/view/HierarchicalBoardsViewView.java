/*
 * Defines a database view of hierarchical board entries, each with its board's full property set
 * and the folder it sits in. getQuery maps board columns under the b prefix, folder columns under
 * bf and the hierarchical entry's own columns under hb into the generated
 * QHierarchicalBoardsViewView type. The dependency methods declare the three tables the query
 * joins.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QHierarchicalBoardsViewView;
import com.dorviza.wcr.db.schemas.definition.table.QBoardFolderTable;
import com.dorviza.wcr.db.schemas.definition.table.QBoardTable;
import com.dorviza.wcr.db.schemas.definition.table.QHierarchicalBoardsTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class HierarchicalBoardsViewView extends QView {

    @Override
    public QHierarchicalBoardsViewView getTable() {
        return QHierarchicalBoardsViewView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QHierarchicalBoardsViewView q = getTable();
        // Each table appears once, so the default aliases are enough here.
        final QBoardTable board = new QBoardTable();
        final QBoardFolderTable boardFolder = new QBoardFolderTable();
        final QHierarchicalBoardsTable hierarchicalBoards = new QHierarchicalBoardsTable();
        // Of the hierarchical entry, only its id, deleted flag, last modified value and
        // boardFolderKey are selected. The boardid and folderid columns used in the joins are not
        // exposed by the view.
        final QList selection = list()
                .add(board.id, q.bID)
                .add(board.deleted, q.bDeleted)
                .add(board.lastModified, q.bLastModified)
                .add(board.boardCode, q.bCode)
                .add(board.description, q.bDescription)
                .add(board.boardCaliper, q.bBoardCaliper)
                .add(board.boardFlute, q.bBoardFlute)
                .add(board.validated, q.bValidated)
                .add(board.testCode, q.bTestCode)
                .add(board.testValue, q.bTestValue)
                .add(board.insideLoss, q.bInsideLoss)
                .add(board.outsideGain, q.bOutsideGain)
                .add(board.roundingValue, q.bRoundingValue)
                .add(board.liner1, q.bLiner1)
                .add(board.medium1, q.bMedium1)
                .add(board.liner2, q.bLiner2)
                .add(board.medium2, q.bMedium2)
                .add(board.liner3, q.bLiner3)
                .add(board.basisWeight, q.bBasisWeight)
                .add(board.basisCost, q.bBasisCost)
                .add(board.l1, q.bL1)
                .add(board.m1, q.bM1)
                .add(board.l2, q.bL2)
                .add(board.m2, q.bM2)
                .add(board.l3A, q.bL3A)
                .add(board.l3B, q.bL3B)
                .add(board.m3, q.bM3)
                .add(board.l4, q.bL4)
                .add(board.m4, q.bM4)
                .add(board.l5, q.bL5)
                .add(board.transparency, q.bTransparency)
                .add(board.outsideDiffuseColor, q.bOutsideDiffuseColor)
                .add(board.outsideAmbientColor, q.bOutsideAmbientColor)
                .add(board.outsideSpecularColor, q.bOutsideSpecularColor)
                .add(board.insideDiffuseColor, q.bInsideDiffuseColor)
                .add(board.insideAmbientColor, q.bInsideAmbientColor)
                .add(board.insideSpecularColor, q.bInsideSpecularColor)
                .add(board.outsideTextureimage, q.bOutsideTextureimage)
                .add(board.outsideTextureHeight, q.bOutsideTextureHeight)
                .add(board.outsideTextureWidth, q.bOutsideTextureWidth)
                .add(board.insideTextureimage, q.bInsideTextureimage)
                .add(board.insideTextureHeight, q.bInsideTextureHeight)
                .add(board.insideTextureWidth, q.bInsideTextureWidth)
                .add(board.fluteTextureimage, q.bFluteTextureimage)
                .add(board.fluteTexturewidth, q.bFluteTexturewidth)
                .add(board.fluteTextureOption, q.bFluteTextureOption)
                .add(board.adhesiveWeight, q.bAdhesiveWeight)
                .add(board.adhesiveCost, q.bAdhesiveCost)
                .add(boardFolder.id, q.bfID)
                .add(boardFolder.deleted, q.bfDeleted)
                .add(boardFolder.lastModified, q.bfLastModified)
                .add(boardFolder.folderName, q.bfFolderName)
                .add(hierarchicalBoards.id, q.hbID)
                .add(hierarchicalBoards.deleted, q.hbDELETED)
                .add(hierarchicalBoards.lastModified, q.hbLastModified)
                .add(hierarchicalBoards.boardFolderKey, q.hbBoardFolderKey)
                .build();
        // Starting from board and right joining the hierarchical table keeps every hierarchical
        // entry. An entry whose boardid matches no board gets null b columns, and boards no entry
        // references are left out. The left join on folder then keeps entries whose folderid
        // matches no folder, with null bf columns. No deleted flag is filtered on any of the three
        // tables, so callers see them in bDeleted, bfDeleted and hbDELETED.
        return query()
                .select(selection)
                .from(board)
                .rightJoin(hierarchicalBoards).on(board.id.eq(hierarchicalBoards.boardid))
                .leftJoin(boardFolder).on(hierarchicalBoards.folderid.eq(boardFolder.id));
    }

    /**
     * Matches the three tables joined in getQuery; the query uses no other view or procedure,
     * hence the two empty lists below.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.BOARD_FOLDER,
                TableSpecification.HIERARCHICAL_BOARDS,
                TableSpecification.BOARD
        );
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
