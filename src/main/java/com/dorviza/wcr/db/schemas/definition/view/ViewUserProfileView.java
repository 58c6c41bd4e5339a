/*
 * Defines a view that lists user profile entries, each with its owner's user name taken from the
 * users table. getQuery joins the two tables and drops deleted rows, and tableDependencies names
 * both tables it reads.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QViewUserProfileView;
import com.dorviza.wcr.db.schemas.definition.table.QUserProfileTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

/**
 * Representation of database ViewUserProfile view, that provides all not deleted user profile properties
 * with specified user name and user id.
 */
public class ViewUserProfileView extends QView {

    @Override
    public QViewUserProfileView getTable(){
        return QViewUserProfileView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QViewUserProfileView q = getTable();

        final QUserProfileTable userProfile = new QUserProfileTable();
        final QUsersTable users = new QUsersTable();

        // Only the user name comes from users; the id, timestamps and deleted flag are the profile
        // row's own, and the profile value is exposed under the name profileValue.
        final QList selection =
                list()
                .add(userProfile.id, q.id)
                .add(userProfile.lastModified, q.lastModified)
                .add(userProfile.deleted, q.deleted)
                .add(users.userName, q.username)
                .add(userProfile.userId, q.userID)
                .add(userProfile.profileName, q.profileName)
                .add(userProfile.value, q.profileValue)
                .build();

        // The inner join on users.id = userProfile.userId plus both deleted checks keeps a profile
        // row only when it is not deleted and its user exists and is not deleted, so q.deleted is
        // false in every row of the view.
        return query().select(selection)
                      .from(users)
                      .join(userProfile).on(users.id.eq(userProfile.userId))
                      .where(users.deleted.isFalse().and(userProfile.deleted.isFalse()));
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(TableSpecification.USER_PROFILE, TableSpecification.USERS);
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
