/*
 * Defines a view that joins each cart to its items with a left join, copying cart columns to the
 * c-prefixed view columns and item columns to the ci-prefixed ones. The where clause requires the
 * deleted flag of both the cart and the item to be false.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QCartCartItemsViewQView;
import com.dorviza.wcr.db.schemas.definition.table.QCartItemTable;
import com.dorviza.wcr.db.schemas.definition.table.QCartTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;

import java.util.Collections;
import java.util.List;

import static com.dorviza.wcr.db.definition.enums.TableSpecification.CART;
import static com.dorviza.wcr.db.definition.enums.TableSpecification.CART_ITEM;

public class CartCartItemsViewQView extends QView {

    @Override
    public QCartCartItemsViewQView getTable() {
        return QCartCartItemsViewQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        // q names the target columns; cart and cartItem are fresh table instances for this query.
        QCartCartItemsViewQView q = getTable();
        QCartTable cart = new QCartTable();
        QCartItemTable cartItem = new QCartItemTable();

        // Eleven mappings: five cart columns followed by six item columns, including the item's
        // cartID, projectID and docVersionID references.
        var selection = list().add(cart.id, q.cID)
                .add(cart.deleted, q.cDeleted)
                .add(cart.lastModified, q.cLastModified)
                .add(cart.name, q.cName)
                .add(cart.userID, q.cUserID)
                .add(cartItem.id, q.ciID)
                .add(cartItem.deleted, q.ciDeleted)
                .add(cartItem.lastModified, q.ciLastModified)
                .add(cartItem.cartID, q.ciCartID)
                .add(cartItem.projectID, q.ciProjectID)
                .add(cartItem.docVersionID, q.ciDocVersionID)
                .build();

        // Items are matched by cartItem.cartID equal to cart.id; a cart with several items yields
        // one row per item.
        return query()
                .select(selection)
                .from(cart)
                .leftJoin(cartItem)
                .on(cart.id.eq(cartItem.cartID))
                .where(cart.deleted.isFalse().and(cartItem.deleted.isFalse()));
    }

    /**
     * Both tables used by getQuery; no view or procedure is read.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(CART, CART_ITEM);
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
