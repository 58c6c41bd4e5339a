package com.dorviza.webcenter.src.root;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.SchemaDB;

import org.junit.jupiter.api.Test;

/** The documents placed in projects, on the H2 stand-in with the shipped schema and seed. */
class ProjectDocDBTest extends SchemaDB {

	@Test
	void aPlacementFoundByNameKeepsItsPushThroughStatus() throws Exception {
		con.createStatement().execute("SET REFERENTIAL_INTEGRITY FALSE");
		con.createStatement().execute("INSERT INTO Documents (Id, DocName) VALUES ('00001_0000000200', 'label.txt')");
		con.createStatement().execute("INSERT INTO Project_Docs (Id, Project_Id, Doc_Id, Version_Id, PushThroughStatus)"
				+ " VALUES ('00001_0000000300', '00001_0000000100', '00001_0000000200', '00001_0000000201', 2)");
		ProjectDoc placement = new ProjectDoc();
		assertTrue(new ProjectDocDB().loadByProjectIdAndName(ctx, "00001_0000000100", "label.txt", placement));
		// saving the placement writes this status back
		assertEquals(2, placement.getPushThroughStatus());
	}
}
