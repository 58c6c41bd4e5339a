package com.dorviza.webcenter.coldstorage;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentFileOptions;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentRequest;
import com.dorviza.webcenter.filewriter.SDKUploadWriter;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The history the job tests of the started program archive: projects ADMIN creates, documents
 * ADMIN uploads into them (an upload is a history event of its project), and the program's own
 * database, which the tests open beside the server (its data source has AUTO_SERVER) to date rows
 * back: the program stamps every event with the current time.
 */
final class HistoryData {

	static final List<Integer> ALL_EVENT_TYPES = List.of(0, 1, 2, 3, 4, 5, 6, 7, 8);

	private HistoryData() {
	}

	static Connection database() throws SQLException {
		Path db = Path.of("target/wildfly-39.0.1.Final/standalone/data/wc/wc").toAbsolutePath();
		return DriverManager.getConnection("jdbc:h2:" + db + ";MODE=MSSQLServer;IGNORECASE=TRUE;NON_KEYWORDS=VALUE;SCHEMA=webcenter;AUTO_SERVER=TRUE", "sa", "sa");
	}

	static final String ACTIVE = "00001_0000000001";
	static final String ARCHIVED = "00001_0000000007";

	/** A new project managed by ADMIN, in the given status; its id. */
	static String project(String key, String name, String statusId) throws Exception {
		Project project = new Project();
		project.setName(name);
		project.setManagerID("00001_0000000001");
		project.setStatusID(statusId);
		return RemoteBeanFinder.findException(ProjectTM.class).save(key, project).getObjectID();
	}

	/** Uploads a small text file into the project as ADMIN and returns the new document's id. */
	static String upload(String projectId) throws Exception {
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			SDKUploadWriter writer = RemoteBeanFinder.findException(SDKUploadWriter.class);
			writer.open(UploadDocumentRequest.builder().project(ReferenceLookup.builder().id(projectId).build())
					.document(UploadDocumentFileOptions.builder().name("notes.txt").autoName(false).build()).build(), "notes.txt", null);
			writer.write("history".getBytes(StandardCharsets.UTF_8));
			return writer.getResult().documents().get(0).document().id();
		}
	}

	/** Moves the date of every history event of the projects the given number of days back. */
	static void dateHistoryBack(int days, String... projectIds) throws SQLException {
		try (Connection db = database();
				PreparedStatement update = db.prepareStatement("UPDATE Project_History SET Event_Date = DATEADD(DAY, ?, Event_Date) WHERE Project_id = ?")) {
			for (String projectId : projectIds) {
				update.setInt(1, -days);
				update.setString(2, projectId);
				update.executeUpdate();
			}
		}
	}

	static int count(String sql, String id) throws SQLException {
		try (Connection db = database(); PreparedStatement select = db.prepareStatement(sql)) {
			select.setString(1, id);
			try (ResultSet rs = select.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	static int liveHistory(String projectId) throws SQLException {
		return count("SELECT count(*) FROM Project_History WHERE Project_id = ?", projectId);
	}

	static HistoryFilter filter(String targetId) {
		return new HistoryFilter(null, null, null, null, "0", "50", targetId, ALL_EVENT_TYPES, null);
	}

	static ProjectHistoryFilter projectFilter(String projectId, String projectName) {
		return new ProjectHistoryFilter(null, null, null, null, "0", "50", projectId, ALL_EVENT_TYPES, null, projectName);
	}
}
