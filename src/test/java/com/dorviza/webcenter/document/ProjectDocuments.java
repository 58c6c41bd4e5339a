package com.dorviza.webcenter.document;

import com.dorviza.webcenter.filereader.GenericFileReader;
import com.dorviza.webcenter.filewriter.DocWriter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.util.AttrValuesContainer;

import java.io.ByteArrayOutputStream;

/**
 * Projects and documents for the job tests, made through the deployed beans as the web pages make
 * them: a project managed by ADMIN, a file added as a new document through DocWriter (as
 * DocStreamMgr does), a reader's bytes read to their end.
 */
public final class ProjectDocuments {

	/** The document type Other. */
	public static final String OTHER = "00001_0000000005";
	private static final String ADMIN_ID = "00001_0000000001";

	private ProjectDocuments() {
	}

	public static Project project(String key, String name) throws Exception {
		Project project = new Project();
		project.setName(name + " " + System.nanoTime());
		project.setManagerID(ADMIN_ID);
		project.setProjectCreationForm(new ProjectCreationForm());
		return RemoteBeanFinder.findException(ProjectTM.class).save(key, project);
	}

	/** Adds the bytes as file name to the project: a single file, or with archive a document archive. */
	public static DocVersionPair upload(String key, String projectID, String name, String docTypeID, byte[] bytes, boolean archive)
			throws Exception {
		try (DocWriter writer = RemoteBeanFinder.findException(DocWriter.class)) {
			writer.open(key, projectID, null, docTypeID, null, archive, new AttrValuesContainer());
			writer.setDescription(key, name);
			if (!archive) {
				writer.setDocProperties(key, new UploadDocProperties(name, name));
			}
			writer.write(bytes);
			return writer.getResult();
		}
	}

	public static DocVersionPair upload(String key, String projectID, String name, byte[] bytes) throws Exception {
		return upload(key, projectID, name, OTHER, bytes, false);
	}

	/** What the opened reader gives until its end, closed then. */
	public static byte[] readAll(GenericFileReader reader) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk;
		while ((chunk = reader.read(65536)) != null) {
			out.write(chunk);
		}
		reader.close();
		return out.toByteArray();
	}
}
