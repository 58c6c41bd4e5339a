/*
 * Defines a view of live discussion mentions, each enriched with the details of whatever it points
 * at: a user, a group, a project or a document. getQuery starts from the mention table and
 * left-joins each possible target by its id. The dependency methods report the five tables read.
 */
package com.dorviza.wcr.db.schemas.definition.view;

import com.dorviza.wcr.db.definition.enums.ProcedureSpecification;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.enums.ViewSpecification;
import com.dorviza.wcr.db.definition.view.QView;
import com.dorviza.wcr.db.generated.definition.view.QDiscussionMentionListQView;
import com.dorviza.wcr.db.schemas.definition.table.QDiscussionMentionTable;
import com.dorviza.wcr.db.schemas.definition.table.QDocumentsTable;
import com.dorviza.wcr.db.schemas.definition.table.QGroupsTable;
import com.dorviza.wcr.db.schemas.definition.table.QProjectsTable;
import com.dorviza.wcr.db.schemas.definition.table.QUsersTable;
import com.dorviza.wcr.qdsl.core.views.expressions.WCRQuery;
import com.querydsl.core.types.QList;

import java.util.Collections;
import java.util.List;

public class DiscussionMentionListQView extends QView {

    @Override
    public QDiscussionMentionListQView getTable() {
        return QDiscussionMentionListQView.TABLE;
    }

    @Override
    protected WCRQuery<?> getQuery() {
        final QDiscussionMentionListQView q = getTable();

        final QDiscussionMentionTable dM = new QDiscussionMentionTable("DM");
        final QUsersTable u = new QUsersTable("U");
        final QGroupsTable g = new QGroupsTable("G");
        final QProjectsTable p = new QProjectsTable("P");
        final QDocumentsTable d = new QDocumentsTable("D");
        // The targets' deleted flags are selected rather than filtered, so a mention of a deleted
        // user, group, project or document still appears. Its uDeleted, gDeleted, pDeleted or
        // dDeleted column tells the reader which.
        final QList selection = list()
            .add(dM.id, q.dmID)
            .add(dM.lastModified, q.dmLastModified)
            .add(dM.discussionThreadID, q.dmDiscussionThreadID)
            .add(dM.discussionMessageID, q.dmDiscussionMessageID)
            .add(dM.userID, q.dmUserID)
            .add(dM.groupID, q.dmGroupID)
            .add(dM.projectID, q.dmProjectID)
            .add(dM.documentID, q.dmDocumentID)
            .add(u.userName, q.uUsername)
            .add(u.firstName, q.uFirstName)
            .add(u.lastName, q.uLastName)
            .add(u.email, q.uEmail)
            .add(u.activeUntil, q.uActiveUntil)
            .add(u.deleted, q.uDeleted)
            .add(u.registeredUser, q.uRegisteredUser)
            .add(u.avatarFilename, q.uAvatarFilename)
            .add(u.avatarID, q.uAvatarID)
            .add(u.timezoneId, q.uTimezoneID)
            .add(u.creationDate, q.uCreationDate)
            .add(g.groupName, q.gGroupName)
            .add(g.isRole, q.gIsRole)
            .add(g.deleted, q.gDeleted)
            .add(p.projectName, q.pProjectName)
            .add(p.deleted, q.pDeleted)
            .add(d.docName, q.dDocumentName)
            .add(d.deleted, q.dDeleted)
            .build();

        // Every target join is a left join, so a mention keeps its row when a target id is null or
        // matches nothing. For example, a mention with only userID set gets its user columns
        // filled and null group, project and document columns. Only the mention's own deleted flag
        // filters rows.
        return query()
            .select(selection)
            .from(dM)
            .leftJoin(u).on(u.id.eq(dM.userID))
            .leftJoin(g).on(g.id.eq(dM.groupID))
            .leftJoin(d).on(d.id.eq(dM.documentID))
            .leftJoin(p).on(p.id.eq(dM.projectID))
            .where(dM.deleted.isFalse());
    }

    @Override
    public List<TableSpecification> tableDependencies() {
        // Lists the four target tables plus the mention table, matching the joins in getQuery.
        return List.of(TableSpecification.USERS,
            TableSpecification.DOCUMENTS,
            TableSpecification.GROUPS,
            TableSpecification.PROJECTS,
            TableSpecification.DISCUSSION_MENTION);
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
