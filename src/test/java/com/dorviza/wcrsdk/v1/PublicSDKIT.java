/*
 * Runs one long scenario inside a single admin request context that is closed at the end. A fresh
 * project gets two uploaded text files, and every later step reuses their document and version
 * ids. The SDK beans are found by remote lookup and take the session from the thread's context.
 * The older beans used for download configuration and reading take the session key explicitly, so
 * the test holds both. Content streams are told apart by content id and optional node name, which
 * a local helper passes through a download token to a reader.
 */
package com.dorviza.wcrsdk.v1;

import static com.dorviza.webcenter.document.ProjectDocuments.project;
import static com.dorviza.webcenter.document.ProjectDocuments.readAll;
import static com.dorviza.webcenter.document.ProjectDocuments.upload;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.data.DocumentLookup;
import com.dorviza.wcrsdk.v1.data.ProjectDocumentData;
import com.dorviza.wcrsdk.v1.data.ReferenceLookup;
import com.dorviza.wcrsdk.v1.gs1.GS1ContentStreamSDK;
import com.dorviza.wcrsdk.v1.requests.DownloadContentStreamRequest;
import com.dorviza.wcrsdk.v1.requests.DownloadDocumentRequest;
import com.dorviza.wcrsdk.v1.requests.FindDocumentRequest;
import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentFileOptions;
import com.dorviza.wcrsdk.v1.requests.UploadDocumentRequest;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadConfigurationOptions;
import com.dorviza.webcenter.filereader.ContentStreamReader;
import com.dorviza.webcenter.filereader.DocReader;
import com.dorviza.webcenter.filewriter.ContentStreamWriter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocumentDownloadTM;
import com.dorviza.webcenter.src.root.Project;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up: the public SDK beans (WCRSDK.*)
 * with ADMIN's session as the web tier's request context carries it: a project's documents are
 * listed and found (a type that names no document type finds none), a document's versions and a version's data read, a version downloaded
 * through a download token, an upload token issued (one without a document name refused), two
 * content streams written (directly and through an upload token), listed and read back through
 * download tokens and a missing one refused, and the GS1 content stream
 * reaches the PCM licence check (no licence here, content mapping off).
 */
class PublicSDKIT {

	@Test
	void theSdkListsReadsDownloadsAndIssuesTokens() throws Exception {
		// asAdmin sets the thread's request context that the key-less SDK calls rely on;
		// try-with-resources destroys that context even when an assertion fails.
		try (AutoCloseable admin = AdminLogin.asAdmin()) {
			// A separate login gives the explicit session key that the key-taking beans and the
			// project and upload helpers need.
			String key = AdminLogin.key();
			Project project = project(key, "sdk");
			DocVersionPair one = upload(key, project.getObjectID(), "one.txt", "one".getBytes());
			DocVersionPair two = upload(key, project.getObjectID(), "two.txt", "two".getBytes());
			// One project reference built from the project id serves every find and upload request
			// below.
			ReferenceLookup projectRef = ReferenceLookup.builder().id(project.getObjectID()).build();

			List<ProjectDocumentData> listed = RemoteBeanFinder.findException(ProjectsSDK.class)
					.getDocuments(ObjectID.of(project.getObjectID()), null).documents();
			// Compared as sets, since the listing order is not part of the check.
			assertEquals(Set.of("one.txt", "two.txt"), listed.stream().map(d -> d.document().name()).collect(Collectors.toSet()));
			List<ProjectDocumentData> found = RemoteBeanFinder.findException(ProjectsSDK.class).findDocuments(FindDocumentRequest
					.builder().project(projectRef).document(DocumentLookup.builder().name("two.txt").build()).build()).documents();
			// A name lookup must return exactly the version of two.txt and nothing else.
			assertEquals(List.of(two.getVersionID()), found.stream().map(d -> d.version().id()).toList());
			// A type name that matches no document type yields an empty list rather than an error.
			assertEquals(List.of(), RemoteBeanFinder.findException(ProjectsSDK.class).findDocuments(FindDocumentRequest.builder().project(projectRef)
					.document(DocumentLookup.builder().type(ReferenceLookup.builder().name("NoSuchType").build()).build()).build()).documents());

			// A document uploaded once has exactly one version.
			assertEquals(List.of(one.getVersionID()), RemoteBeanFinder.findException(DocumentsSDK.class)
					.getVersions(ObjectID.of(one.getDocID()), null).versions().stream().map(v -> v.id()).toList());
			assertEquals("one.txt", RemoteBeanFinder.findException(DocumentVersionsSDK.class)
					.getData(ObjectID.of(one.getVersionID()), null).document().name());

			DocumentDownloadSDK downloads = RemoteBeanFinder.findException(DocumentDownloadSDK.class);
			// The version id parsed back out of the token, not the one in the pair, drives the
			// download, so the bytes check also proves the token carries the right version.
			String token = downloads.createDownloadToken(DownloadDocumentRequest.builder().documentVersion(two.getVersionID()).build(), null);
			String tokenVersion = downloads.parseDownloadToken(token).getData().documentVersion();
			// The configuration comes from the key-taking download bean, and the reader opens it
			// with the same key before all bytes are read.
			DownloadConfiguration download = RemoteBeanFinder.findException(DocumentDownloadTM.class).getDownloadConfiguration(key,
					new com.dorviza.webcenter.document.dto.DownloadDocumentRequest(tokenVersion, null, null), new DownloadConfigurationOptions());
			DocReader reader = RemoteBeanFinder.findException(DocReader.class);
			reader.open(key, download);
			assertArrayEquals("two".getBytes(), readAll(reader));

			DocumentUploadSDK uploads = RemoteBeanFinder.findException(DocumentUploadSDK.class);
			// An upload token is only checked for the dot in it; no upload is made with it.
			assertTrue(uploads.createUploadToken(UploadDocumentRequest.builder().project(projectRef)
					.document(UploadDocumentFileOptions.builder().name("three.txt").build()).build(), null).contains("."));
			// A request with no document options is refused, and its message must name the missing
			// document name.
			assertTrue(assertThrows(WebCenterRemoteException.class,
					() -> uploads.createUploadToken(UploadDocumentRequest.builder().project(projectRef).build(), null))
					.getMessage().contains("document name"));

			ContentStreamSDK streams = RemoteBeanFinder.findException(ContentStreamSDK.class);
			ObjectID version = ObjectID.of(one.getVersionID());
			// The version starts with no content streams, so the set checked later holds only the
			// two written here.
			assertEquals(List.of(), streams.getContentStreams(version).streams());
			ContentStreamWriter writer = RemoteBeanFinder.findException(ContentStreamWriter.class);
			// The first stream is opened directly on the version with content id preview and no
			// node name.
			writer.open(version, UploadContentStreamRequest.builder().contentID("preview").build());
			writer.write("first stream".getBytes());
			assertEquals("preview", writer.getResult().contentID());
			ContentStreamWriter byToken = RemoteBeanFinder.findException(ContentStreamWriter.class);
			// The second writer opens with an upload token from the stream bean for content report
			// on node node.
			byToken.open(streams.createUploadToken(version,
					UploadContentStreamRequest.builder().contentID("report").nodeName("node").build(), null));
			byToken.write("second".getBytes());
			byToken.getResult();
			// Each stream is keyed as its content id plus a space and the node name when one is
			// present; for example, report on node gives report node, and preview alone stays
			// preview.
			assertEquals(Set.of("preview", "report node"), streams.getContentStreams(version).streams().stream()
					.map(s -> s.contentID() + s.nodeName().map(n -> " " + n).orElse("")).collect(Collectors.toSet()));
			assertArrayEquals("first stream".getBytes(), readStream(key, streams, version, null, "preview"));
			assertArrayEquals("second".getBytes(), readStream(key, streams, version, "node", "report"));
			// report exists only together with node, so asking for it with no node is refused as a
			// missing stream.
			assertTrue(assertThrows(WebCenterRemoteException.class, () -> readStream(key, streams, version, null, "report"))
					.getMessage().contains("No such content stream"));

			// The GS1 lookup for one.xml on the first version is refused before any content is
			// returned.
			assertTrue(assertThrows(WebCenterRemoteException.class, () -> RemoteBeanFinder.findException(GS1ContentStreamSDK.class)
					.getContentStream(ObjectID.of(one.getVersionID()), "one.xml", null)).getMessage()
					.contains("No PCM license or content mapping"));
		}
	}

	/**
	 * Reads one content stream back. A download token for the content id and optional node name is
	 * turned into a download configuration, a newly looked-up reader opens it with the key, and
	 * readAll returns its bytes.
	 */
	private static byte[] readStream(String key, ContentStreamSDK streams, ObjectID version, String node, String content) throws Exception {
		ContentStreamReader reader = RemoteBeanFinder.findException(ContentStreamReader.class);
		reader.open(key, streams.getDownloadConfiguration(streams.createDownloadToken(version,
				DownloadContentStreamRequest.builder().contentID(content).nodeName(node).build(), null)));
		return readAll(reader);
	}
}
