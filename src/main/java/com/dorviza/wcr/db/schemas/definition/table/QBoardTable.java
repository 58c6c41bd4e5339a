/*
 * Defines the Board table: code and description, caliper and flute, test results, allowances,
 * liner and medium codes, weight and cost, ten composition references, texture and color settings,
 * and adhesive figures. Of the columns declared here only boardCode, description and validated are
 * required; every other one is nullable. foreignKeys ties each composition column either back to
 * this same table or to the medium table, and ties the flute column to the flute table. indices
 * gives lookups by code and by description, plus a unique code-plus-description pair.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import lombok.val;

import java.util.List;
import java.util.Optional;

import static com.dorviza.wcr.qdsl.core.tables.data.QLink.hardLink;
import static com.dorviza.wcr.qdsl.core.tables.data.QLink.softLink;

public class QBoardTable extends QIdTable<QBoardTable> {

	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Board";
	public static final QBoardTable TABLE = new QBoardTable();

	// Primary definition
	public final StringColumn boardCode = stringColumn("boardCode").size(255).build();
	public final StringColumn description = stringColumn("description").size(255).build();
	public final DoubleColumn boardCaliper = doubleColumn("boardCaliper").nullable().build();
	/**
	 * Both nullable; boardFlute is tied to the flute table by the soft link in foreignKeys.
	 */
	public final ObjectIDColumn boardFlute = objectIDColumn("boardFlute").nullable().build();
	public final BooleanColumn validated = booleanColumn("validated").build();

	// Test results
	public final StringColumn testCode = stringColumn("testCode").size(6).nullable().build();
	public final DoubleColumn testValue = doubleColumn("testValue").nullable().build();

	// Internal board allowances
	public final DoubleColumn insideLoss = doubleColumn("insideLoss").nullable().build();
	public final DoubleColumn outsideGain = doubleColumn("outsideGain").nullable().build();
	public final DoubleColumn roundingValue = doubleColumn("roundingValue").nullable().build();

	// Varied board configs
	public final StringColumn liner1 = stringColumn("liner1").size(7).nullable().build();
	public final StringColumn medium1 = stringColumn("medium1").size(7).nullable().build();
	public final StringColumn liner2 = stringColumn("liner2").size(7).nullable().build();
	public final StringColumn medium2 = stringColumn("medium2").size(7).nullable().build();
	public final StringColumn liner3 = stringColumn("liner3").size(7).nullable().build();

	// Various board characteristics
	public final DoubleColumn basisWeight = doubleColumn("basisWeight").nullable().build();
	public final DoubleColumn basisCost = doubleColumn("basisCost").nullable().build();

	// Board composition
	public final ObjectIDColumn l1 = objectIDColumn("L1").nullable().build();
	public final ObjectIDColumn m1 = objectIDColumn("M1").nullable().build();
	public final ObjectIDColumn l2 = objectIDColumn("L2").nullable().build();
	public final ObjectIDColumn m2 = objectIDColumn("M2").nullable().build();
	public final ObjectIDColumn l3A = objectIDColumn("L3A").nullable().build();
	public final ObjectIDColumn l3B = objectIDColumn("L3B").nullable().build();
	public final ObjectIDColumn m3 = objectIDColumn("M3").nullable().build();
	public final ObjectIDColumn l4 = objectIDColumn("L4").nullable().build();
	public final ObjectIDColumn m4 = objectIDColumn("M4").nullable().build();
	public final ObjectIDColumn l5 = objectIDColumn("L5").nullable().build();

	// Texture
	public final DoubleColumn transparency = doubleColumn("transparency").nullable().build();
	public final IntColumn outsideDiffuseColor = intColumn("outsideDiffuseColor").nullable().build();
	public final IntColumn outsideAmbientColor = intColumn("outsideAmbientColor").nullable().build();
	public final IntColumn outsideSpecularColor = intColumn("outsideSpecularColor").nullable().build();
	public final IntColumn insideDiffuseColor = intColumn("insideDiffuseColor").nullable().build();
	public final IntColumn insideAmbientColor = intColumn("insideAmbientColor").nullable().build();
	public final IntColumn insideSpecularColor = intColumn("insideSpecularColor").nullable().build();
	public final StringColumn outsideTextureimage = stringColumn("outsideTextureimage").size(255).nullable().build();
	public final DoubleColumn outsideTextureHeight = doubleColumn("outsideTextureHeight").nullable().build();
	/**
	 * Has a default of 0 yet stays nullable, so in the usual SQL sense an insert that omits it
	 * gets 0 while an explicit null is still accepted; the inside and flute texture widths and the
	 * flute texture option follow the same pattern.
	 */
	public final IntColumn outsideTextureWidth = intColumn("outsideTextureWidth").defaultValue(0).nullable().build();
	public final StringColumn insideTextureimage = stringColumn("insideTextureimage").size(255).nullable().build();
	public final DoubleColumn insideTextureHeight = doubleColumn("insideTextureHeight").nullable().build();
	public final IntColumn insideTextureWidth = intColumn("insideTextureWidth").defaultValue(0).nullable().build();
	public final StringColumn fluteTextureimage = stringColumn("fluteTextureimage").size(255).nullable().build();
	public final IntColumn fluteTexturewidth = intColumn("fluteTexturewidth").defaultValue(0).nullable().build();
	public final IntColumn fluteTextureOption = intColumn("fluteTextureOption").defaultValue(0).nullable().build();

	// Adhesive costs
	public final DoubleColumn adhesiveWeight = doubleColumn("adhesiveWeight").nullable().build();
	public final DoubleColumn adhesiveCost = doubleColumn("adhesiveCost").nullable().build();

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites)
	{
		return sites.lastBoardIndex;
	}

	@Override
	public List<QLink> foreignKeys()
	{
		// The board-to-board links are built against this very instance as self-references, while
		// the medium and flute tables are fresh unaliased instances made on each call.
		val boardsTable = this;
		val mediumTable = new QMediumTable();
		val fluteTable = new QFluteTable();
		// Ten hard links cover the composition columns; boardFlute is the only column linked with
		// softLink.
		return List.of(
			hardLink(l1, boardsTable).build(),
			hardLink(m1, mediumTable).build(),
			hardLink(l2, boardsTable).build(),
			hardLink(m2, mediumTable).build(),
			hardLink(l3A, boardsTable).build(),
			hardLink(l3B, boardsTable).build(),
			hardLink(m3, mediumTable).build(),
			hardLink(l4, boardsTable).build(),
			hardLink(m4, mediumTable).build(),
			hardLink(l5, boardsTable).build(),
			softLink(boardFlute, fluteTable).build()
		);
	}

	public Optional<QDataList> defaultData()
	{
		return Optional.empty();
	}

	public List<QIndex> indices()
	{
		// boardCode gets its own non-unique index, while the pair index is unique: two rows coded
		// X with descriptions A and B are allowed, but a second X/A row is rejected.
		return List.of(
			QIndex.builder("boarddescriptionindex").columns(description).build(),
			QIndex.builder("BoardCodeDescindex").columns(boardCode, description).unique().build(),
			QIndex.builder("boardcodeindex").columns(boardCode).build()
		);
	}

	public QBoardTable(String alias)
	{
		super(QBoardTable.class, alias, TABLE_NAME);
	}

	public QBoardTable()
	{
		super(QBoardTable.class, TABLE_NAME);
	}
}
