/*
 * Runs against deployed beans with two handles: an admin login key for remote bean calls and an
 * admin web session for the ThumbnailMgr and UploadMgr helpers. Each test builds its own project,
 * and a folder or document where needed, through RemoteBeanFinder. It then hands generated images
 * to the helpers and reads them back, either from the session's temp folder on disk or from the
 * beans. The PNGs differ in width, so each stored copy can be matched to its source byte for byte.
 */
package com.dorviza.webcenter.jsp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.document.ProjectDocuments;
import com.dorviza.webcenter.filestream.FolderThumbStreamerStub;
import com.dorviza.webcenter.search12.WebTier;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderTM;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconTM;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * The page helpers' file jobs with ADMIN's session, on the deployed beans: thumbnails set for a
 * project, a folder and a document come back through ThumbnailMgr's getters (and the folder's
 * through the folder thumbnail streamer), a project that does not exist gets none; a status icon
 * uploaded as the admin page uploads it is stored in the icon gallery, a file that is no icon is
 * refused. A completed project's folder thumbnail is not changed.
 */
class ThumbnailMgrIT {

	/**
	 * Returns a black PNG of the given width and height 10; widths 10, 20 and 30 give three
	 * different byte arrays, so a thumbnail returned for the wrong object fails the comparison.
	 */
	private static byte[] png(int width) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, 10, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Each call writes into a new temporary directory, so a name used again, such as folder.png in
	 * two tests, never overwrites an earlier file.
	 */
	private static File file(String name, byte[] bytes) throws Exception {
		return Files.write(Files.createTempDirectory("thumbnails-it").resolve(name), bytes).toFile();
	}

	/** The bytes of the file a getter copied into the session's folder (its path relative to it). */
	private static byte[] shown(WebTier web, String relativePath) throws Exception {
		// An empty path means the getter showed no thumbnail; the assertion fails with that
		// message rather than reading the folder itself.
		assertTrue(!relativePath.isEmpty(), "no thumbnail shown");
		// The getters return paths relative to the webapp's temp files directory, resolved here to
		// a real path through the session's servlet context.
		String tempfiles = web.session.getServletContext().getRealPath(ConfigurationMgr.getInstance().getTempfilesRelDir());
		return Files.readAllBytes(Path.of(tempfiles, relativePath));
	}

	@Test
	void thumbnailsSetForAProjectAFolderAndADocumentAreShown() throws Exception {
		String key = AdminLogin.key();
		WebTier web = WebTier.asAdmin();
		Project project = ProjectDocuments.project(key, "thumbnails");
		Folder folder = new Folder();
		folder.setName("artwork");
		folder.setProjectID(project.getObjectID());
		// The saved folder is assigned back because only the returned copy carries the object ID
		// that the thumbnail calls need.
		folder = RemoteBeanFinder.findException(FolderTM.class).save(key, folder);
		DocVersionPair document = ProjectDocuments.upload(key, project.getObjectID(), "notes.txt", "notes".getBytes());
		byte[] projectImage = png(10), folderImage = png(20), documentImage = png(30);

		ThumbnailMgr.setProjectThumbnail(null, web.session, project.getObjectID(), "project.png", file("project.png", projectImage));
		ThumbnailMgr.setFolderThumbnail(null, web.session, project.getObjectID(), folder.getObjectID(), "folder.png", file("folder.png", folderImage));
		ThumbnailMgr.setDocumentThumbnail(null, web.session, document.getDocID(), "document.png", file("document.png", documentImage), false);

		// Each object is reloaded through its bean so the getter sees what the setter stored, not
		// the copy held since before.
		assertArrayEquals(projectImage, shown(web,
				ThumbnailMgr.getProjectThumbnail(web.session, RemoteBeanFinder.findException(ProjectTM.class).findById(key, project.getObjectID()), false)));
		assertArrayEquals(folderImage, shown(web,
				ThumbnailMgr.getFolderThumbnail(web.session, RemoteBeanFinder.findException(FolderTM.class).findById(key, folder.getObjectID()), false)));
		// The document getter returns a path with a leading segment; cutting at the first '/'
		// leaves the part relative to the temp folder, e.g. "a/b/c.png" gives "b/c.png", and a
		// path with no slash stays whole because indexOf gives -1 and -1 + 1 is 0.
		String documentUrl = ThumbnailMgr.getDocumentThumbnail(web.session,
				RemoteBeanFinder.findException(DocumentMgrTM.class).findById(key, document.getDocID()), "");
		assertArrayEquals(documentImage, shown(web, documentUrl.substring(documentUrl.indexOf('/') + 1)));
		// The folder thumbnail streamer returns the stored bytes by folder ID alone, with no temp
		// file in between.
		assertArrayEquals(folderImage, RemoteBeanFinder.findException(FolderThumbStreamerStub.class).getData(key, folder.getObjectID()));

		// The javadoc's nonexistent project: the setter throws instead of returning quietly.
		assertThrows(WebCenterRemoteException.class, () -> ThumbnailMgr.setProjectThumbnail(null, web.session, "00001_9999999999",
				"lost.png", file("lost.png", projectImage)));
	}

	@Test
	void aCompletedProjectsFolderKeepsItsThumbnail() throws Exception {
		String key = AdminLogin.key();
		WebTier web = WebTier.asAdmin();
		Project project = ProjectDocuments.project(key, "completed");
		Folder folder = new Folder();
		folder.setName("artwork");
		folder.setProjectID(project.getObjectID());
		String folderID = RemoteBeanFinder.findException(FolderTM.class).save(key, folder).getObjectID();
		// The status is set on the saved project and saved again, so the folder thumbnail call
		// sees it.
		project.setStatusID("00001_0000000003");
		RemoteBeanFinder.findException(ProjectTM.class).save(key, project);

		assertThrows(WebCenterRemoteException.class, () -> ThumbnailMgr.setFolderThumbnail(null, web.session, project.getObjectID(), folderID,
				"folder.png", file("folder.png", png(20))));
	}

	@Test
	void statusIconUploadedOnTheAdminPageIsStoredInTheGallery() throws Exception {
		WebTier web = WebTier.asAdmin();
		// UploadMgr gets its own temporary directory to work in.
		UploadMgr upload = new UploadMgr(Files.createTempDirectory("icons-it").toFile());
		byte[] image = png(16);
		// nanoTime makes the file name unique, so the gallery lookup by name and the content
		// comparison cannot hit an icon from an earlier run.
		String name = "status-" + System.nanoTime() + ".png";

		// The upload yields an Optional; orElseThrow fails the test if the icon was refused.
		Icon icon = upload.uploadIconToFilestore(null, web.session, file(name, image), name).orElseThrow();
		IconTM icons = RemoteBeanFinder.findException(IconTM.class);
		// Looking up the returned ID must give exactly one icon, with the uploaded file name.
		assertEquals(List.of(name), icons.loadIconsList(AdminLogin.key(), List.of(icon.getObjectID())).stream().map(Icon::getFileName).toList());
		// The stored icon is compared by name against the Base64 text of the uploaded bytes.
		assertTrue(icons.checkIfIconIsEqual(name, Base64.getEncoder().encodeToString(image)));

		// A file that is not an image is refused with an empty Optional, not an exception.
		assertTrue(upload.uploadIconToFilestore(null, web.session, file("notes.txt", "text".getBytes()), "notes.txt").isEmpty());
	}
}
