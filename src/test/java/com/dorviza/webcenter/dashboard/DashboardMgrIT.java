/*
 * Runs against a live server, passing the admin session key to each remote bean from
 * RemoteBeanFinder. The first test saves a named global dashboard and ADMIN's own, then checks
 * that loading adds a version entry and keeps the block order. It then saves the name a second
 * time to provoke the conflict. The second test saves a script through DashboardScriptTM, renames
 * it through RenderFrameworkDataApi.saveForm, and reads it back. The third sends a plain HTTP
 * request with no session cookie. Names carry System.nanoTime(), so repeated runs do not collide
 * with data left by earlier ones.
 */
package com.dorviza.webcenter.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcr.sso.mgmt.LoginResponse;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dashboardscript.DashboardScript;
import com.dorviza.webcenter.dashboardscript.DashboardScriptTM;
import com.dorviza.webcenter.enums.DashboardContext;
import com.dorviza.webcenter.enums.DashboardScriptType;
import com.dorviza.webcenter.exceptions.DashboardErrorTags;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.renderfw.editing.EditDelta;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: a global dashboard and
 * ADMIN's own dashboard are saved, ADMIN's is loaded back (by user, its blocks in their order,
 * and as one of ADMIN's dashboards), and a second global dashboard under a name that is taken is
 * refused. A dashboard script renamed through the edit form keeps its script. The PCM data servlet
 * answers; without a logged-in web session it hands back no content.
 */
class DashboardMgrIT {

	@Test
	void dashboardsAreSavedAndLoaded() throws Exception {
		// The login's encrypted id serves as the key for every DashboardMgr call below.
		LoginResponse admin = AdminLogin.login("ADMIN", AdminLogin.password());
		String key = admin.login.getEncryptedId();
		String adminId = admin.login.getProfile().getUserID();
		DashboardMgr dashboards = RemoteBeanFinder.findException(DashboardMgr.class);
		// A unique name keeps the first save from conflicting with a dashboard from an earlier
		// run; the conflict is provoked later on purpose.
		String name = "Packaging " + System.nanoTime();

		Dashboard global = new Dashboard();
		global.setName(name);
		global.setConfiguration(configuration("Global work"));
		dashboards.saveDashboard(key, global);
		Dashboard own = new Dashboard();
		own.setUserID(adminId);
		// Blocks are given as "b" then "a", so reading back "b a" shows the stored order is kept
		// rather than sorted.
		own.setConfiguration(configuration("My work", "b", "a"));
		dashboards.saveDashboard(key, own);

		Dashboard loaded = dashboards.loadDashboard(key, Dashboard.Type.USER, adminId);
		assertEquals("My work", new JSONObject(loaded.getConfiguration()).getJSONObject("config").getString("title"));
		// configuration() writes no version entry, so its presence shows the save adds one.
		assertTrue(new JSONObject(loaded.getConfiguration()).has("version"));
		JSONArray blocks = new JSONObject(loaded.getConfiguration()).getJSONObject("config").getJSONArray("blocks");
		assertEquals("b a", blocks.getJSONObject(0).getString("id") + " " + blocks.getJSONObject(1).getString("id"));
		// The user dashboard found among ADMIN's dashboards is the same object that was loaded
		// directly.
		assertEquals(loaded.getObjectID(), dashboards.loadMyWorkDashboardsForUser(key, adminId).get(Dashboard.Type.USER).getObjectID());

		Dashboard sameName = new Dashboard();
		sameName.setName(name);
		sameName.setConfiguration(configuration("Copy"));
		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class, () -> dashboards.saveDashboard(key, sameName));
		// The conflict tag sits on the cause of the thrown exception, not on the exception itself.
		assertEquals(DashboardErrorTags.DASHBOARD_NAMECONFLICTEXCEPTION_TAG, ((WebCenterRemoteException) refused.getCause()).getTag());
	}

	@Test
	void aDashboardScriptRenamedInTheEditFormKeepsItsScript() throws Exception {
		// The key is read before entering the admin context and passed to saveForm explicitly.
		String key = AdminLogin.key();
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			DashboardScriptTM scripts = RemoteBeanFinder.findException(DashboardScriptTM.class);
			DashboardScript script = new DashboardScript();
			script.setName("Check " + System.nanoTime());
			script.setContext(DashboardContext.NONE);
			script.setType(DashboardScriptType.VALIDATION);
			script.setScript("return true;");
			String id = scripts.save(new HistoryVersionComment(), script).getObjectID();

			String renamed = "Renamed " + System.nanoTime();
			// The delta targets the script's typed id and its db_name field; the new value is sent
			// as JSON of the form {"value": name}.
			EditDelta name = new EditDelta(RFDataObjectTypeEnum.DASHBOARDSCRIPTS.toTypedId(id), "db_name", new JSONObject().put("value", renamed).toString(), 0);
			assertTrue(RemoteBeanFinder.findException(RenderFrameworkDataApi.class).saveForm(key, new EditFormSubmit(List.of(name), false), 0).getErrors().isEmpty());
			DashboardScript saved = scripts.loadById(id);
			// Name and script are compared in one string, so the rename must not alter the script
			// text.
			assertEquals(renamed + " / return true;", saved.getName() + " / " + saved.getScript());
		}
	}

	@Test
	void pcmDataServletAnswersWithoutContentForASessionNotLoggedIn() throws Exception {
		// The cells parameter is JSON and must be URL-encoded to travel in the query string.
		String cells = URLEncoder.encode("{\"0_\": {\"0\": [\"v00001_0000000001\"]}}", StandardCharsets.UTF_8);
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
				URI.create("http://127.0.0.1:8080/wcr-ear/dashboardpcmdataservice.wcr?cells=" + cells)).build(), HttpResponse.BodyHandlers.ofString());
		assertEquals(200, response.statusCode());
		// The call still answers with status 200, but its "response" object has no entries.
		assertEquals(0, new JSONObject(response.body()).getJSONObject("response").length());
	}

	/**
	 * Builds {"type": "dashboard/Dashboard", "config": {"title": ..., "blocks": [...]}}, with one
	 * Text block of empty config per id.
	 */
	private static String configuration(String title, String... blockIds) {
		JSONArray blocks = new JSONArray();
		for (String id : blockIds) {
			blocks.put(new JSONObject().put("type", "dashboard/Text").put("id", id).put("config", new JSONObject()));
		}
		return new JSONObject().put("type", "dashboard/Dashboard").put("config", new JSONObject().put("title", title).put("blocks", blocks)).toString();
	}
}
