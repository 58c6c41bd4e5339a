package com.dorviza.webcenter;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocWriter;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.ProjectTM;

import java.nio.charset.StandardCharsets;

/**
 * The projects and documents the job tests work on, made on the started program as the project
 * and upload pages make them: a project managed by ADMIN, a file uploaded through the DocWriter
 * stream (doc type Other).
 */
public final class JobFixtures {

	public static final String ADMIN_ID = "00001_0000000001";
	public static final String OTHER_DOC_TYPE = "00001_0000000005";

	private JobFixtures() {
	}

	public static Project project(String key, String name) throws Exception {
		Project project = new Project();
		project.setName(name + "-" + System.nanoTime());
		project.setManagerID(ADMIN_ID);
		project.setProjectCreationForm(new ProjectCreationForm());
		return RemoteBeanFinder.findException(ProjectTM.class).save(key, project);
	}

	public static DocVersionPair upload(String key, String projectId, String fileName, String content) throws Exception {
		DocWriter writer = RemoteBeanFinder.findException(DocWriter.class);
		writer.setDocProperties(key, new UploadDocProperties(fileName, fileName));
		writer.open(key, projectId, null, OTHER_DOC_TYPE, null, false);
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		writer.write(bytes, bytes.length);
		return writer.close();
	}
}
