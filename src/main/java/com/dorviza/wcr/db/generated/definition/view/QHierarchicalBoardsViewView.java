/*
 * Maps the hierarchical_boards_view view to 56 typed column fields for Querydsl queries through
 * WRelationalPath. B_ columns fill positions 1–48 and mix strings, doubles, ints, booleans and
 * ObjectIDs. BF_ columns take 49–52 and HB_ columns 53–56, each block starting with an identifier,
 * a deleted flag and a timestamp. All fields are created in declaration order once the superclass
 * constructor has the class and view name. TABLE is a shared instance built through the
 * no-argument constructor.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QHierarchicalBoardsViewView extends WRelationalPath<QHierarchicalBoardsViewView>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike the other views in this package, the view name is lowercase with underscores. It is
	 * passed as written.
	 */
	public static final String TABLE_NAME = "hierarchical_boards_view";;
	/**
	 * Built during class initialization after the constant TABLE_NAME is available.
	 */
	public static final QHierarchicalBoardsViewView TABLE = new QHierarchicalBoardsViewView();

	/**
	 * Indexes run 1 to 56 in declaration order without gaps: B_ 1–48, BF_ 49–52, HB_ 53–56. A new
	 * column should take the next free position.
	 */
	public final ObjectIDColumn bID = createObjectIDColumn(ColumnMetadata.named("B_ID").withIndex(1));
	public final BooleanColumn bDeleted = createBooleanColumn(ColumnMetadata.named("B_Deleted").withIndex(2));
	public final TimestampColumn bLastModified = createTimestampColumn(
			ColumnMetadata.named("B_Last_Modified").withIndex(3));
	public final StringColumn bCode = createStringColumn(ColumnMetadata.named("B_Code").withIndex(4));
	public final StringColumn bDescription = createStringColumn(ColumnMetadata.named("B_description").withIndex(5));
	/**
	 * Measurements such as caliper, test value, losses, gains, rounding, weights and costs are
	 * DoubleColumns, so they carry fractional values.
	 */
	public final DoubleColumn bBoardCaliper = createDoubleColumn(ColumnMetadata.named("B_boardCaliper").withIndex(6));
	/**
	 * B_boardFlute is an ObjectID column, not a string, so it is matched against identifiers.
	 */
	public final ObjectIDColumn bBoardFlute = createObjectIDColumn(ColumnMetadata.named("B_boardFlute").withIndex(7));
	public final BooleanColumn bValidated = createBooleanColumn(ColumnMetadata.named("B_validated").withIndex(8));
	public final StringColumn bTestCode = createStringColumn(ColumnMetadata.named("B_testCode").withIndex(9));
	public final DoubleColumn bTestValue = createDoubleColumn(ColumnMetadata.named("B_testValue").withIndex(10));
	public final DoubleColumn bInsideLoss = createDoubleColumn(ColumnMetadata.named("B_insideLoss").withIndex(11));
	public final DoubleColumn bOutsideGain = createDoubleColumn(ColumnMetadata.named("B_outsideGain").withIndex(12));
	public final DoubleColumn bRoundingValue = createDoubleColumn(
			ColumnMetadata.named("B_roundingValue").withIndex(13));
	/**
	 * B_liner1 to B_liner3 and B_medium1 to B_medium2 are strings, kept apart from the ObjectID
	 * columns B_L1 to B_L5 and B_M1 to B_M4 further down.
	 */
	public final StringColumn bLiner1 = createStringColumn(ColumnMetadata.named("B_liner1").withIndex(14));
	public final StringColumn bMedium1 = createStringColumn(ColumnMetadata.named("B_medium1").withIndex(15));
	public final StringColumn bLiner2 = createStringColumn(ColumnMetadata.named("B_liner2").withIndex(16));
	public final StringColumn bMedium2 = createStringColumn(ColumnMetadata.named("B_medium2").withIndex(17));
	public final StringColumn bLiner3 = createStringColumn(ColumnMetadata.named("B_liner3").withIndex(18));
	public final DoubleColumn bBasisWeight = createDoubleColumn(ColumnMetadata.named("B_basisWeight").withIndex(19));
	public final DoubleColumn bBasisCost = createDoubleColumn(ColumnMetadata.named("B_basisCost").withIndex(20));
	/**
	 * Ten ObjectID columns fill positions 21–30. B_L3A and B_L3B take two separate positions, 25
	 * and 26.
	 */
	public final ObjectIDColumn bL1 = createObjectIDColumn(ColumnMetadata.named("B_L1").withIndex(21));
	public final ObjectIDColumn bM1 = createObjectIDColumn(ColumnMetadata.named("B_M1").withIndex(22));
	public final ObjectIDColumn bL2 = createObjectIDColumn(ColumnMetadata.named("B_L2").withIndex(23));
	public final ObjectIDColumn bM2 = createObjectIDColumn(ColumnMetadata.named("B_M2").withIndex(24));
	public final ObjectIDColumn bL3A = createObjectIDColumn(ColumnMetadata.named("B_L3A").withIndex(25));
	public final ObjectIDColumn bL3B = createObjectIDColumn(ColumnMetadata.named("B_L3B").withIndex(26));
	public final ObjectIDColumn bM3 = createObjectIDColumn(ColumnMetadata.named("B_M3").withIndex(27));
	public final ObjectIDColumn bL4 = createObjectIDColumn(ColumnMetadata.named("B_L4").withIndex(28));
	public final ObjectIDColumn bM4 = createObjectIDColumn(ColumnMetadata.named("B_M4").withIndex(29));
	public final ObjectIDColumn bL5 = createObjectIDColumn(ColumnMetadata.named("B_L5").withIndex(30));
	/**
	 * B_transparency is a double, while the six color columns that follow are ints.
	 */
	public final DoubleColumn bTransparency = createDoubleColumn(ColumnMetadata.named("B_transparency").withIndex(31));
	/**
	 * Each of the six color columns is an IntColumn, read as a Java int.
	 */
	public final IntColumn bOutsideDiffuseColor = createIntColumn(
			ColumnMetadata.named("B_outsideDiffuseColor").withIndex(32));
	public final IntColumn bOutsideAmbientColor = createIntColumn(
			ColumnMetadata.named("B_outsideAmbientColor").withIndex(33));
	public final IntColumn bOutsideSpecularColor = createIntColumn(
			ColumnMetadata.named("B_outsideSpecularColor").withIndex(34));
	public final IntColumn bInsideDiffuseColor = createIntColumn(
			ColumnMetadata.named("B_insideDiffuseColor").withIndex(35));
	public final IntColumn bInsideAmbientColor = createIntColumn(ColumnMetadata.named("B_insideAmbientColor").withIndex(36));
	public final IntColumn bInsideSpecularColor = createIntColumn(
			ColumnMetadata.named("B_insideSpecularColor").withIndex(37));
	public final StringColumn bOutsideTextureimage = createStringColumn(
			ColumnMetadata.named("B_outsideTextureimage").withIndex(38));
	/**
	 * Texture heights are doubles but texture widths are ints, so the two sizes of one texture are
	 * read with different Java types.
	 */
	public final DoubleColumn bOutsideTextureHeight = createDoubleColumn(
			ColumnMetadata.named("B_outsideTextureHeight").withIndex(39));
	public final IntColumn bOutsideTextureWidth = createIntColumn(
			ColumnMetadata.named("B_outsideTextureWidth").withIndex(40));
	public final StringColumn bInsideTextureimage = createStringColumn(
			ColumnMetadata.named("B_insideTextureimage").withIndex(41));
	public final DoubleColumn bInsideTextureHeight = createDoubleColumn(
			ColumnMetadata.named("B_insideTextureHeight").withIndex(42));
	public final IntColumn bInsideTextureWidth = createIntColumn(
			ColumnMetadata.named("B_insideTextureWidth").withIndex(43));
	public final StringColumn bFluteTextureimage = createStringColumn(
			ColumnMetadata.named("B_fluteTextureimage").withIndex(44));
	/**
	 * The flute texture block has a width and an option, both ints, after its string image column.
	 */
	public final IntColumn bFluteTexturewidth = createIntColumn(
			ColumnMetadata.named("B_fluteTexturewidth").withIndex(45));
	public final IntColumn bFluteTextureOption = createIntColumn(
			ColumnMetadata.named("B_fluteTextureOption").withIndex(46));
	/**
	 * The two adhesive columns close the B_ block at positions 47 and 48.
	 */
	public final DoubleColumn bAdhesiveWeight = createDoubleColumn(
			ColumnMetadata.named("B_adhesiveWeight").withIndex(47));
	public final DoubleColumn bAdhesiveCost = createDoubleColumn(ColumnMetadata.named("B_adhesiveCost").withIndex(48));

	/**
	 * BF_id keeps its lowercase suffix as passed, while HB_ID below is upper-case.
	 */
	public final ObjectIDColumn bfID = createObjectIDColumn(ColumnMetadata.named("BF_id").withIndex(49));
	public final BooleanColumn bfDeleted = createBooleanColumn(ColumnMetadata.named("BF_Deleted").withIndex(50));
	public final TimestampColumn bfLastModified = createTimestampColumn(
			ColumnMetadata.named("BF_Last_Modified").withIndex(51));
	public final StringColumn bfFolderName = createStringColumn(ColumnMetadata.named("BF_folderName").withIndex(52));

	public final ObjectIDColumn hbID = createObjectIDColumn(ColumnMetadata.named("HB_ID").withIndex(53));
	/**
	 * The field name keeps the upper-case DELETED spelling of its HB_DELETED column, so it differs
	 * in case from the other deleted fields.
	 */
	public final BooleanColumn hbDELETED = createBooleanColumn(ColumnMetadata.named("HB_DELETED").withIndex(54));
	public final TimestampColumn hbLastModified = createTimestampColumn(ColumnMetadata.named("HB_Last_Modified").withIndex(55));
	/**
	 * HB_board_folder_key is a string column, unlike the ObjectID identifiers, and it ends the
	 * sequence at position 56.
	 */
	public final StringColumn hbBoardFolderKey = createStringColumn(ColumnMetadata.named("HB_board_folder_key").withIndex(56));

	/**
	 * Passes the caller's variable along with the class and view name.
	 */
	public QHierarchicalBoardsViewView(String variable)
	{
		super(QHierarchicalBoardsViewView.class, variable, TABLE_NAME);
	}

	/**
	 * Leaves the variable to WRelationalPath. TABLE is built this way.
	 */
	public QHierarchicalBoardsViewView()
	{
		super(QHierarchicalBoardsViewView.class, TABLE_NAME);
	}
}
