package com.dorviza.webcenter.contentmapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.HistoryTM;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.pojo.ContentMappingRequest;
import com.dorviza.webcenter.contentmapping.pojo.Type;
import com.dorviza.webcenter.contentmapping.types.resolved.IResolvedType;
import com.dorviza.webcenter.contentmapping.types.resolved.ResolvedText;
import com.dorviza.webcenter.history.HistoryTM;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;
import com.dorviza.webcenter.src.root.ContentMappingTM;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.ProfileDefaultTM;
import com.dorviza.webcenter.src.root.projectcenter.ProjectCenter;
import com.dorviza.webcenter.textcontent.ContentFixture;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Runs against the deployment that wildfly/start.sh brought up, as ADMIN: the administrator turns
 * content mapping on (the profile setting, then the feature flags read again as the admin page
 * does), maps two document attributes (the text's type and language) and a document reference
 * (the text's value) into a text, and a second text of fixed values; a mapping with characters a
 * fixed value may not hold is not stored, and the save reports it. Resolving a document gives the fixed text (the document
 * holds none of the mapped attributes), resolving an uploaded document that holds them gives its values; the mappings' creation is in the system history.
 */
class ContentMappingIT {

	@Test
	void attributesAReferenceAndFixedValuesAreMappedIntoContent() throws Exception {
		ContentFixture admin = ContentFixture.admin();
		TypeAwareProperties flag = new TypeAwareProperties();
		flag.put("WC_ENABLE_CONTENT_MAPPING", "1");
		RemoteBeanFinder.findException(ProfileDefaultTM.class).save(admin.key, flag);
		RemoteBeanFinder.findException(ProjectCenter.class).loadProfileDefaultFlags();

		String suffix = " " + System.nanoTime();
		String typeAttr = admin.attribute("Text type" + suffix, "00001_0000000001");
		String languageAttr = admin.attribute("Text language" + suffix, "00001_0000000001");
		String referenceAttr = admin.attribute("Text source" + suffix, "00001_0000000022");
		String projectId = admin.project("Mapped");
		admin.languages(projectId);
		DocVersionPair source = admin.textContent(projectId, "warning", Map.of("en-US", "Keep dry"));
		try (AutoCloseable asAdmin = AdminLogin.asAdmin()) {
			ContentMappingTM mappings = RemoteBeanFinder.findException(ContentMappingTM.class);
			assertTrue(mappings.isContentMappingAllowed());
			String mapped = "{\"type\": {\"sourceType\": \"DOCUMENT_ATTRIBUTE\", \"value\": \"" + typeAttr + "\"},"
					+ " \"value\": {\"sourceType\": \"DOCUMENT_DOCUMENT_REFERENCE\", \"referenceAttribute\": \"" + referenceAttr + "\"},"
					+ " \"language\": {\"sourceType\": \"DOCUMENT_ATTRIBUTE\", \"value\": \"" + languageAttr + "\"}}";
			String fixed = "{\"type\": {\"sourceType\": \"FIXED_VALUE\", \"value\": \"CLAIM\"}, \"value\": {\"sourceType\": \"FIXED_VALUE\", \"value\": \"Fresh" + suffix + "\"},"
					+ " \"language\": {\"sourceType\": \"FIXED_VALUE\", \"value\": \"en-US\"}}";
			String refused = fixed.replace("Fresh", "Fresh <b>");
			assertThrows(WebCenterRemoteException.class, () -> mappings.save(List.of(new ContentMappingRequest(null, Type.TEXT, mapped, false),
					new ContentMappingRequest(null, Type.TEXT, fixed, false), new ContentMappingRequest(null, Type.TEXT, refused, false)), admin.key));

			List<ContentMapping> stored = mappings.loadByType(Type.TEXT).stream()
					.filter(m -> new String(m.getGeneratorDefinition(), StandardCharsets.UTF_8).contains(typeAttr)
							|| new String(m.getGeneratorDefinition(), StandardCharsets.UTF_8).contains("Fresh" + suffix)).toList();
			assertEquals(2, stored.size());

			// The document holds none of the mapped attributes: the fixed text resolves
			List<IResolvedType<?>> resolved = mappings.resolve(source.getVersionID(), projectId);
			assertTrue(resolved.stream().anyMatch(r -> r instanceof ResolvedText t && ("Fresh" + suffix).equals(t.getValue())
					&& "CLAIM".equals(t.getType()) && "en-US".equals(t.getLanguage())));

			// An uploaded document holding the three attributes: its type, its language and the referenced text's version
			// resolve into the mapped text
			String artwork = admin.categorised(projectId, "artwork.txt", Map.of(typeAttr, "WARNING", languageAttr, "de-DE", referenceAttr,
					source.getVersionID()), Set.of(referenceAttr));
			assertTrue(mappings.resolve(artwork, projectId).stream().anyMatch(r -> r instanceof ResolvedText t && source.getVersionID().equals(t.getValue())
					&& "WARNING".equals(t.getType()) && "de-DE".equals(t.getLanguage())));
		}

		HistoryFilter created = new HistoryFilter(null, null, null, null, "0", "50", null, List.of(6), new String[] { "00001_0000000263" });
		assertTrue(RemoteBeanFinder.findException(HistoryTM.class).loadSystemHistoryRecordViews(ContentFixture.admin().key, created).getResults().stream()
				.anyMatch(record -> record.getHistory().getNewValue().contains("was created")));

		// Content mapping off again, as the other jobs' tests expect it
		flag.put("WC_ENABLE_CONTENT_MAPPING", "0");
		RemoteBeanFinder.findException(ProfileDefaultTM.class).save(admin.key, flag);
		RemoteBeanFinder.findException(ProjectCenter.class).loadProfileDefaultFlags();
	}
}
