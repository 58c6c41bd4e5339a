/*
 * Defines a view that extends the company-and-location rows of another view with each location's
 * board-visibility rows and the board each one refers to. Both joins are inner joins, so a
 * location appears only if it has a visibility row whose board exists, and it appears once per
 * such row. Because the source is a view, viewDependencies names it, while tableDependencies lists
 * only the two tables joined directly.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QBoardLocationDefVisQView;
import com.dorviza.wcr.db.generated.definition.view.QCompanyListWithLocationsQView;
import com.dorviza.wcr.db.schemas.definition.table.QBoardLocationDefVisTable;
import com.dorviza.wcr.db.schemas.definition.table.QBoardTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.BOARD;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.BOARD_LOCATION_DEF_VIS;

public class BoardLocationDefVisQView extends QView {

    @Override
    public QBoardLocationDefVisQView getTable() {
        return QBoardLocationDefVisQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        QBoardLocationDefVisQView q = getTable();
        // The other view's descriptor is used as a query source just like a table; its company and
        // location columns are copied to the identically named columns of this view.
        QCompanyListWithLocationsQView vCompanyListWithLocationsQ = new QCompanyListWithLocationsQView();
        QBoardLocationDefVisTable boardLocationDefVis = new QBoardLocationDefVisTable();
        QBoardTable board = new QBoardTable();

        // Mapping of 28 source columns to view columns; the blID, bLDeleted and bLLastModified
        // targets take the visibility row's values, and the b-prefixed targets take the board's.
        var selection = list().add(vCompanyListWithLocationsQ.cID, q.cID)
                .add(vCompanyListWithLocationsQ.cDeleted, q.cDeleted)
                .add(vCompanyListWithLocationsQ.cLastModified, q.cLastModified)
                .add(vCompanyListWithLocationsQ.cCompanyName, q.cCompanyName)
                .add(vCompanyListWithLocationsQ.cLegalName, q.cLegalName)
                .add(vCompanyListWithLocationsQ.cMenuID, q.cMenuID)
                .add(vCompanyListWithLocationsQ.lID, q.lID)
                .add(vCompanyListWithLocationsQ.lDeleted, q.lDeleted)
                .add(vCompanyListWithLocationsQ.lLastModified, q.lLastModified)
                .add(vCompanyListWithLocationsQ.lLocationName, q.lLocationName)
                .add(vCompanyListWithLocationsQ.lLocationShortName, q.lLocationShortName)
                .add(vCompanyListWithLocationsQ.lCompanyID, q.lCompanyID)
                .add(vCompanyListWithLocationsQ.lAddr1, q.lAddr1)
                .add(vCompanyListWithLocationsQ.lAddr2, q.lAddr2)
                .add(vCompanyListWithLocationsQ.lCity, q.lCity)
                .add(vCompanyListWithLocationsQ.lLocationState, q.lLocationState)
                .add(vCompanyListWithLocationsQ.lZip, q.lZip)
                .add(vCompanyListWithLocationsQ.lCountry, q.lCountry)
                .add(vCompanyListWithLocationsQ.lPhone, q.lPhone)
                .add(vCompanyListWithLocationsQ.lFax, q.lFax)
                .add(boardLocationDefVis.id, q.blID)
                .add(boardLocationDefVis.deleted, q.bLDeleted)
                .add(boardLocationDefVis.lastModified, q.bLLastModified)
                .add(board.id, q.bID)
                .add(board.deleted, q.bDeleted)
                .add(board.lastModified, q.bLastModified)
                .add(board.boardCode, q.bCode)
                .add(board.description, q.bDescription)
                .build();

        // Chain of joins: location id to visibility locationID, then visibility boardID to board
        // id. No row is filtered on a deleted flag; the company, location, visibility and board
        // deleted flags are only passed through as columns.
        return query()
                .select(selection)
                .from(vCompanyListWithLocationsQ)
                .join(boardLocationDefVis)
                .on(vCompanyListWithLocationsQ.lID.eq(boardLocationDefVis.locationID))
                .join(board)
                .on(boardLocationDefVis.boardID.eq(board.id));
    }

    /**
     * Only the tables joined directly here; the tables behind the company-location view are not
     * listed.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(BOARD_LOCATION_DEF_VIS, BOARD);
    }

    /**
     * Declares the company-with-locations view because getQuery selects from it.
     */
    @Override
    public List<ViewSpecification> viewDependencies() {
        return List.of(ViewSpecification.COMPANY_LIST_WITH_LOCATIONS_Q);
    }

    @Override
    public List<ProcedureSpecification> procedureDependencies() {
        return Collections.emptyList();
    }

}
