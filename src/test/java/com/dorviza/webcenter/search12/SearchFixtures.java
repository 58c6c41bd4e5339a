package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApi;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeTM;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryTM;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocWriter;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.util.AttrValuesContainer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Projects and documents made through the project and document beans, as the web pages make them
 * (ADMIN manages the projects), and searches through the search bean the pages use.
 */
public final class SearchFixtures {

	public static final String ADMIN_ID = "00001_0000000001";
	/** The document type "other". */
	public static final String OTHER_DOCTYPE = "00001_0000000005";
	/** The unit type of text attributes. */
	public static final String TEXT_UNIT = "00001_0000000001";

	private SearchFixtures() {
	}

	/** A unique word, so tests find what they made even on a server other tests used. */
	public static String unique(String word) {
		return word + Long.toString(System.nanoTime(), 36);
	}

	/** An attribute and the attribute category it is in. */
	public record CategoryAttribute(String attributeId, String categoryId) {
	}

	/** A text attribute in an attribute category of its own (only a category's attributes are shown and crawled). */
	public static CategoryAttribute textAttribute(String key, String name) throws Exception {
		Attribute attribute = new Attribute();
		attribute.setName(name);
		attribute.setUnitTypeID(TEXT_UNIT);
		attribute = RemoteBeanFinder.findException(AttributeTM.class).save(key, attribute);
		CategoryTM categories = RemoteBeanFinder.findException(CategoryTM.class);
		Category category = new Category();
		category.setName(name + " category");
		category = categories.save(key, category);
		categories.addAttribute(key, category.getObjectID(), attribute.getObjectID());
		return new CategoryAttribute(attribute.getObjectID(), category.getObjectID());
	}

	/** A project ADMIN manages, with the value of the attribute when one is given. */
	public static Project project(String key, String name, CategoryAttribute attribute, String value) throws Exception {
		Project project = new Project();
		project.setName(name);
		project.setManagerID(ADMIN_ID);
		project.setProjectCreationForm(new ProjectCreationForm());
		if (attribute != null) {
			project.setCategoryID(attribute.categoryId());
			ProjectAttribute projectValue = new ProjectAttribute();
			projectValue.setAttributeID(attribute.attributeId());
			projectValue.setStringValue(value);
			project.setAttributeList(new ArrayList<>(List.of(projectValue)));
		}
		return RemoteBeanFinder.findException(ProjectTM.class).save(key, project);
	}

	/**
	 * Uploads a small text file as a document of type "other" into the project, with the value of
	 * the attribute when one is given; its version id.
	 */
	public static String document(String key, String projectId, String name, CategoryAttribute attribute, String value) throws Exception {
		DocWriter writer = RemoteBeanFinder.findException(DocWriter.class);
		writer.open(key, projectId, "", OTHER_DOCTYPE, attribute == null ? "" : attribute.categoryId(), false);
		writer.setDocProperties(key, new UploadDocProperties(name, name));
		byte[] content = ("content of " + name).getBytes(StandardCharsets.UTF_8);
		writer.write(content, content.length);
		if (attribute == null) {
			return writer.close().getVersionID();
		}
		DocVerAttrValue attrValue = new DocVerAttrValue();
		attrValue.setAttributeID(attribute.attributeId());
		attrValue.setStringValue(value);
		AttrValuesContainer attributes = new AttrValuesContainer();
		attributes.setAttrValue(attrValue);
		return writer.close(attributes).getVersionID();
	}

	/** The hits (type and id) of a search of the type with one text criterion. */
	public static Vector<Pair<RFDataObjectTypeEnum, String>> search(String key, String searchType, String fieldId, String text) throws Exception {
		SearchSetupInformation setup = new SearchSetupInformation(searchType);
		TextSearchCriterion criterion = new TextSearchCriterion(fieldId);
		criterion.getValue().setValue(text, false);
		setup.getCriteriaList().addCriterion(criterion);
		SearchResultsData results = RemoteBeanFinder.findException(RenderFrameworkDataApi.class).searchWithResults(key, setup,
				SearchExecutionContext.createPartialSearchExecutionContext(), new VisibleColumns(List.of("db_name")), 0, false, 1, 50, false);
		return results.getSearchResults().getResults();
	}

	/** Searches until the search finds as many hits as expected (the crawler works in the background). */
	public static Vector<Pair<RFDataObjectTypeEnum, String>> awaitHits(String key, String searchType, String fieldId, String text, int expected) throws Exception {
		Vector<Pair<RFDataObjectTypeEnum, String>> hits = search(key, searchType, fieldId, text);
		for (int i = 0; i < 60 && hits.size() < expected; i++) {
			Thread.sleep(1000);
			hits = search(key, searchType, fieldId, text);
		}
		return hits;
	}
}
