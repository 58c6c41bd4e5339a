/*
 * Defines a database view of non-deleted discussion participants, each carrying the display
 * details of the user and group it points to. getQuery reads the participant table and left-joins
 * users and groups, writing each source expression into the matching column of the generated view
 * definition returned by getTable. tableDependencies names the three tables the query reads, and
 * the view needs no other views or procedures.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDiscussionParticipantQView;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionParticipantTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DiscussionParticipantQView extends QView {

    /**
     * Returns the shared generated view definition, whose columns serve as the targets of every
     * selection entry in getQuery.
     */
    @Override
    public QDiscussionParticipantQView getTable() {
        return QDiscussionParticipantQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        var q = getTable();
        // The aliases DP, U and G give each table its own name in the generated SQL.
        var dP = new QDiscussionParticipantTable("DP");
        var u = new QUsersTable("U");
        var g = new QGroupsTable("G");

        // gIsRole is coalesced to 0, so a participant with no matching group, or a group whose
        // isRole is null, yields 0 rather than null.
        QList selection = list()
                .add(dP.id, q.dpID)
                .add(dP.lastModified, q.dpLastModified)
                .add(dP.discussionThreadID, q.dpDiscussionThreadID)
                .add(dP.userID, q.dpUserID)
                .add(dP.groupID, q.dpGroupID)
                .add(u.userName, q.uUserName)
                .add(u.firstName, q.uFirstName)
                .add(u.lastName, q.uLastName)
                .add(u.email, q.uEmail)
                .add(u.activeUntil, q.uActiveUntil)
                .add(u.registeredUser, q.uRegisteredUser)
                .add(u.avatarFilename, q.uAvatarFilename)
                .add(u.avatarID, q.uAvatarID)
                .add(u.timezoneId, q.uTimezoneID)
                .add(u.creationDate, q.uCreationDate)
                .add(g.groupName, q.gGroupName)
                .add(coalesce(g.isRole, constant(0)), q.gIsRole)
                .build();

        // Left joins keep a participant whose userID or groupID matches nothing, and that side's
        // columns come back null; only the participant's own deleted flag filters rows.
        return query()
                .select(selection)
                .from(dP)
                .leftJoin(u).on(dP.userID.eq(u.id))
                .leftJoin(g).on(dP.groupID.eq(g.id))
                .where(dP.deleted.isFalse());
    }

    /**
     * Lists every table the query reads, so all three must exist before this view.
     */
    @Override
    public List<TableSpecification> tableDependencies() {
        return List.of(
                TableSpecification.DISCUSSION_PARTICIPANT,
                TableSpecification.USERS,
                TableSpecification.GROUPS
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
