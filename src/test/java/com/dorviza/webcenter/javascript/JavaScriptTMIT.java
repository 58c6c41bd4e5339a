package com.dorviza.webcenter.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.ruleengine.RuleEngineTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: two scripts are saved
 * through JavaScriptTM and read back, the API the scripts see describes the project and attribute
 * objects they read, a deleted script is gone. A script runs only in a rule's JavaScriptAction (or
 * a workflow's script node), and the rule engine is behind the advanced task management licence,
 * which refuses the rule that would run it.
 */
class JavaScriptTMIT {

	private static final String SCRIPT = "var project = API.getProject(); project.setDescription(project.getName() + ': ' + project.getAttribute('Colour').getValue());";

	@Test
	void scriptsAreSavedAndTheirRuleReachesTheLicenceCheck() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		JavaScriptTM scripts = RemoteBeanFinder.findException(JavaScriptTM.class);
		String describe = "Describe " + System.nanoTime();
		String broken = "Broken " + System.nanoTime();
		scripts.saveScript(admin.key, null, describe, "puts the colour in the description", SCRIPT);
		scripts.saveScript(admin.key, null, broken, "calls what the API does not have", "API.getProject().noSuchCall();");

		String overview = scripts.getAllScriptsOverviewXml(admin.key);
		String describeId = idOf(overview, describe);
		String brokenId = idOf(overview, broken);
		assertTrue(scripts.getScriptXml(admin.key, describeId).contains("project.getAttribute('Colour')"));
		String api = scripts.getJavaScriptAPIJson(admin.key, APIContext.WORKFLOW);
		assertTrue(api.contains("'Project' : [") && api.contains("{ 'name': 'getAttribute', 'returns': 'Attribute'}"), api);

		scripts.deleteJsAction(admin.key, brokenId);
		assertFalse(scripts.getAllScriptsOverviewXml(admin.key).contains(brokenId));

		JSONObject rule = new JSONObject().put("triggers", new JSONArray().put(new JSONObject().put("type", "ProjectStatus")))
				.put("actions", new JSONArray().put(new JSONObject().put("type", "JavaScriptAction").put("javaScriptID", describeId)));
		String projectId = admin.project("Scripted");
		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class, () -> RemoteBeanFinder.findException(RuleEngineTM.class)
				.save(admin.key, rule.toString(), null, projectId, "describe on status change", "", 1, true, false));
		assertEquals(TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE, refused.getTag());
	}

	private static String idOf(String overview, String name) {
		int at = overview.indexOf("<name>" + name + "</name>");
		assertTrue(at >= 0, overview);
		int id = overview.indexOf("<id>", at) + "<id>".length();
		return overview.substring(id, overview.indexOf("</id>", id));
	}
}
