/*
 * Maps the Submitted_Approval_StatusQ view into a typed Querydsl path with 25 unprefixed columns.
 * The static TABLE instance and the alias constructor play the same roles as in the other view
 * paths. The column factories run after the superclass constructor has bound the view name. Only
 * the quoted column names reach SQL, so the field names can change while those strings must match
 * the view.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TextColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QSubmittedApprovalStatusQView extends WRelationalPath<QSubmittedApprovalStatusQView> {

	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Submitted_Approval_StatusQ";

	public static final QSubmittedApprovalStatusQView TABLE = new QSubmittedApprovalStatusQView();

	/**
	 * Positions run 1 to 25 in declaration order with no gaps. A new column must take 26, or the
	 * columns after its insertion point must be renumbered.
	 */
	public final ObjectIDColumn id = this.createObjectIDColumn(ColumnMetadata.named("ID").withIndex(1));
	public final BooleanColumn deleted = this.createBooleanColumn(ColumnMetadata.named("Deleted").withIndex(2));
	public final TimestampColumn lastModified = this.createTimestampColumn(ColumnMetadata.named("Last_Modified").withIndex(3));
	public final ObjectIDColumn docVersionID = this.createObjectIDColumn(ColumnMetadata.named("DocVersion_Id").withIndex(4));
	public final ObjectIDColumn docID = this.createObjectIDColumn(ColumnMetadata.named("Doc_Id").withIndex(5));
	public final ObjectIDColumn projectID = this.createObjectIDColumn(ColumnMetadata.named("Project_Id").withIndex(6));
	public final ObjectIDColumn submittedApprovalStatusID = this.createObjectIDColumn(ColumnMetadata.named("Submitted_Approval_Status_ID").withIndex(7));
	/**
	 * Approval_Status is typed as an ObjectID column, not as a number or string, so conditions on
	 * it take ObjectID values.
	 */
	public final ObjectIDColumn approvalStatus = this.createObjectIDColumn(ColumnMetadata.named("Approval_Status").withIndex(8));
	public final StringColumn approvalComment = this.createStringColumn(ColumnMetadata.named("Approval_Comment").withIndex(9));
	/**
	 * ReasonsForRejection uses the text column factory, while Approval_Comment uses the string
	 * one. The two factories produce different column classes, so a similar field must pick one of
	 * them on purpose.
	 */
	public final TextColumn reasonsForRejection = this.createTextColumn(ColumnMetadata.named("ReasonsForRejection").withIndex(10));
	public final ObjectIDColumn stageID = this.createObjectIDColumn(ColumnMetadata.named("Stage_ID").withIndex(11));
	public final StringColumn stageName = this.createStringColumn(ColumnMetadata.named("Stage_Name").withIndex(12));
	public final ShortColumn stageCounter = this.createSmallIntColumn(ColumnMetadata.named("Stage_Counter").withIndex(13));
	/**
	 * User_ID, Delegate_ID, Group_ID, Approver_ID, Approver_Group_ID and Forwarded_Approver_ID are
	 * distinct ObjectID columns, so each must be joined or filtered on its own.
	 */
	public final ObjectIDColumn userID = this.createObjectIDColumn(ColumnMetadata.named("User_ID").withIndex(14));
	public final ObjectIDColumn delegateID = this.createObjectIDColumn(ColumnMetadata.named("Delegate_ID").withIndex(15));
	public final ObjectIDColumn groupID = this.createObjectIDColumn(ColumnMetadata.named("Group_ID").withIndex(16));
	public final ObjectIDColumn approverID = this.createObjectIDColumn(ColumnMetadata.named("Approver_ID").withIndex(17));
	public final ObjectIDColumn approverGroupID = this.createObjectIDColumn(ColumnMetadata.named("Approver_Group_ID").withIndex(18));
	public final ObjectIDColumn forwardedApproverID = this.createObjectIDColumn(ColumnMetadata.named("Forwarded_Approver_ID").withIndex(19));
	public final ShortColumn versionPageIndex = this.createSmallIntColumn(ColumnMetadata.named("VersionPageIndex").withIndex(20));
	/**
	 * Signed_Approval is a SMALLINT mapped to short rather than a boolean column. Conditions
	 * therefore compare it with numbers within -32768 to 32767.
	 */
	public final ShortColumn signedApproval = this.createSmallIntColumn(ColumnMetadata.named("Signed_Approval").withIndex(21));
	/**
	 * The CopiedFrom group is three separate columns: a string, a short counter at 23 and a
	 * timestamp at 25.
	 */
	public final StringColumn copiedFrom = this.createStringColumn(ColumnMetadata.named("CopiedFrom").withIndex(22));
	public final ShortColumn copiedFromCounter = this.createSmallIntColumn(ColumnMetadata.named("CopiedFrom_Counter").withIndex(23));
	public final TimestampColumn submittedDate = this.createTimestampColumn(ColumnMetadata.named("Submitted_Date").withIndex(24));
	public final TimestampColumn copiedFromSubmittedDate = this.createTimestampColumn(ColumnMetadata.named("CopiedFrom_SubmittedDate").withIndex(25));

	/**
	 * Gives an independently named instance, needed when one query uses this view more than once,
	 * such as in a self-join.
	 */
	public QSubmittedApprovalStatusQView(String alias) {
		super(QSubmittedApprovalStatusQView.class, alias, TABLE_NAME);
	}

	public QSubmittedApprovalStatusQView() {
		super(QSubmittedApprovalStatusQView.class, TABLE_NAME);
	}

}
