/*
 * Describes the Project_Statuses table of named statuses, each with a translation tag, display
 * order, active flag, colour and icon. It also supplies the six built-in statuses as seed data.
 * defaultData reads the private defaultValues list of Data records and turns each into a QValue
 * for the id and six other columns. It marks displayOrder, colorRGB and iconURL as mutable in the
 * resulting QDataList. iconID is hard-linked to the icon table but is never set in the seed rows.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.enums.DataFeature;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QDataListOption;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QProjectStatusesTable extends QIdTable<QProjectStatusesTable> {
	
	private static final long serialVersionUID = 1L;
	public static final String TABLE_NAME = "Project_Statuses";
	public static final QProjectStatusesTable TABLE = new QProjectStatusesTable();
	
	public QProjectStatusesTable(String alias) {
		super(QProjectStatusesTable.class, alias, TABLE_NAME);
	}

	public QProjectStatusesTable() {
		super(QProjectStatusesTable.class, TABLE_NAME);
	}

	@Override
	protected IntColumn getSiteIndex(QSitesTable sites) {
		return sites.lastCustomProjStatusIndex;
	}
	
	/**
	 * Status_Name allows 255 characters and Translation_Tag 100; both are required, so every seed
	 * entry fills them.
	 */
	public final StringColumn statusName = stringColumn("Status_Name").size(255).build();
	public final StringColumn translationTag = stringColumn("Translation_Tag").size(100).build();
	public final StringColumn iconURL = stringColumn("Icon_URL").size(256).nullable().build();
	public final ShortColumn displayOrder = shortColumn("Display_Order").defaultValue(0).build();
	public final ShortColumn isActiveFlag = shortColumn("isActiveFlag").defaultValue(0).build();
	
	/**
	 * Seven characters holds a '#' plus six hex digits, as in '#2e2eff'.
	 */
	public final StringColumn colorRGB = stringColumn("Color_RGB").size(7).nullable().build();
	public final ObjectIDColumn iconID = objectIDColumn("Icon_ID").nullable().build();

	@Override
	public List<QIndex> indices() {
		// This table declares no indexes of its own and returns an empty list.
		return Collections.emptyList();
	}

	@Override
	public List<QLink> foreignKeys() {
		QIconTable icon = new QIconTable();
		return List.of(QLink.hardLink(iconID, icon).build()
		);
	}

	/**
	 * Data holds one seed row. Its int values are written to the short columns displayOrder and
	 * isActiveFlag, and its colour and icon strings fill colorRGB and iconURL.
	 */
	private record Data(String id, String statusName, String translationTag, int displayOrder, int isActiveFlag, String colorRGB, String iconURL) {
	}
	
	/**
	 * For example, the first entry writes id '00001_0000000001', Status_Name 'Active',
	 * Translation_Tag 'PS_ACTIVE', Display_Order 2, isActiveFlag 1, Color_RGB '#2e2eff' and
	 * Icon_URL 'In-progress_blue.png'.
	 */
	private static final List<Data> defaultValues = List.of(
			new Data("00001_0000000001", "Active", "PS_ACTIVE", 2, 1, "#2e2eff", "In-progress_blue.png"),
			new Data("00001_0000000002", "Non-active", "PS_NONACTIVE", 1, 0, "#d3d3d3", "Waiting_grey.png"),
			new Data("00001_0000000003", "Completed", "PS_COMPLETED", 99, 2, "#056e05", "Completed_green.png"), 
			new Data("00001_0000000005", "On Hold", "PS_ONHOLD", 100, 0, "#f79d00", "Waiting_blue.png"),
			new Data("00001_0000000006", "Canceled", "PS_CANCELLED", 101, 0, "#ff3000", "Canceled_pink.png"),
			new Data("00001_0000000007", "Archived", "PS_ARCHIVED", 102, 3, "#d3d3d3", "Archived_grey.png")
			);

	@Override
	public Optional<QDataList> defaultData() {
		QDataList.Builder builder = QDataList.builder();
		
		// Only these three columns get the MUTABLE feature; the other seeded columns receive no
		// option.
		builder.addOption(QDataListOption.builder(displayOrder).feature(DataFeature.MUTABLE).build());
		builder.addOption(QDataListOption.builder(colorRGB).feature(DataFeature.MUTABLE).build());
		builder.addOption(QDataListOption.builder(iconURL).feature(DataFeature.MUTABLE).build());
		
		// One QValue is added per record in list order, so the data list ends up with six rows.
		for(Data data : defaultValues) {
			builder.addValue(QValue.builder()
				.add(id,  data.id())
				.add(statusName, data.statusName())
				.add(translationTag, data.translationTag())
				.add(displayOrder, data.displayOrder())
				.add(isActiveFlag, data.isActiveFlag())
				.add(colorRGB, data.colorRGB())
				.add(iconURL, data.iconURL())
				.build());
		}
		return Optional.of(builder.build());
	}

}
