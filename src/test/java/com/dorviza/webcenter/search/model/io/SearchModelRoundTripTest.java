/*
 * setUp builds one company saved search: a text criterion on db_name set to acme, a display
 * column, a sort on the same field and one layout flag. Each test writes that search and reads it
 * back. The XML tests check the criterion value and the flag, and check that writing the read-back
 * search gives the very same XML. The JSON tests compare two writes as text and show that output
 * written for the front end is refused when it is read as storage.
 */
package com.dorviza.webcenter.search.model.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.CompanySearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A saved search written as XML and as JSON and read back gives the same search.
 */
class SearchModelRoundTripTest {

	/**
	 * Both fields are rebuilt before each test, so a test that alters the setup, as the first XML
	 * test does by clearing its columns, leaves the others untouched.
	 */
	private SearchInformationProvider info;
	private SearchSetupInformation setup;

	@BeforeEach
	void setUp() {
		// The company search reads nothing through its configuration API; its default methods run.
		SearchConfigAPI api = (SearchConfigAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SearchConfigAPI.class },
				(proxy, method, args) -> method.isDefault() ? InvocationHandler.invokeDefault(proxy, method, args) : null);
		// The provider gets the proxy API through init before its type id is read for the setup
		// below.
		info = new CompanySearchInformationProvider("company", "company", "Companies");
		info.init(api);

		setup = new SearchSetupInformation(info.getTypeID());
		TextSearchCriterion criterion = new TextSearchCriterion("db_name");
		setup.getCriteriaList().addCriterion(criterion);
		// acme is the value both XML tests read back from the first criterion.
		criterion.getValue().setValue("acme", false);
		setup.addDisplayColumn("db_name", false);
		setup.addSorting("db_name");
		setup.getLayoutOptions().setBooleanOption(SearchLayoutOptions.Setting.SHOW_PROJECTCREATION, true);
	}

	@Test
	void xmlWrittenAndReadBackIsTheSameSearch() {
		// The XML reader drops the title (db_name) column of the main section, so none is stored here.
		setup.getDisplayColumns().getList().clear();
		String xml = SearchModelXmlWriter.write(info, setup);
		SearchSetupInformation back = SearchModelXmlReader.read(info, xml);

		assertEquals("acme", ((TextSearchCriterion) back.getCriteriaList().getList().get(0)).getValue().getValue(false));
		assertTrue(back.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SHOW_PROJECTCREATION));
		// Writing the read-back search again has to give the same text, so any element the reader
		// lost or changed shows up here.
		assertEquals(xml, SearchModelXmlWriter.write(info, back));
	}

	@Test
	void xmlWithAnInstanceOfAFieldNoLongerKnownIsStillRead() {
		// The written XML has an empty instanced field configuration element. It is swapped for
		// one naming an instance of the field id db_gone, which the test name calls no longer
		// known.
		String xml = SearchModelXmlWriter.write(info, setup).replace("<instanced_field_configuration/>",
				"<instanced_field_configuration><ifc_instance instanceId=\"db_gone~1\"/></instanced_field_configuration>");
		SearchSetupInformation back = SearchModelXmlReader.read(info, xml);

		assertEquals("acme", ((TextSearchCriterion) back.getCriteriaList().getList().get(0)).getValue().getValue(false));
		// The unknown instance is dropped, and the rest of the search is still read.
		assertTrue(back.getInstancedFieldConfiguration().getInstancedFieldIDs().isEmpty());
	}

	@Test
	void jsonWrittenAndReadBackIsTheSameSearch() {
		JSONObject json = new JSONObject();
		SearchModelJsonWriter.write(info, setup, json, SearchDataEntryOriginEnum.STORAGE);
		SearchSetupInformation back = new SearchSetupInformation(info.getTypeID());
		// Parsing a fresh JSONObject from the text makes the reader work only from what the
		// written string carries.
		SearchModelJsonReader.read(info, back, new JSONObject(json.toString()), SearchDataEntryOriginEnum.STORAGE);

		JSONObject again = new JSONObject();
		SearchModelJsonWriter.write(info, back, again, SearchDataEntryOriginEnum.STORAGE);
		assertEquals(json.toString(), again.toString());
		assertEquals("db_name", back.getSortingCriteria().getList().get(0).getFieldId());
	}

	@Test
	void frontEndOutputIsNotReadAsStorage() {
		JSONObject json = new JSONObject();
		SearchModelJsonWriter.write(info, setup, json, SearchDataEntryOriginEnum.FRONTEND);
		// The same setup written with the FRONTEND origin fails with IllegalStateException when it
		// is read with the STORAGE origin.
		assertThrows(IllegalStateException.class,
				() -> SearchModelJsonReader.read(info, new SearchSetupInformation(info.getTypeID()), json, SearchDataEntryOriginEnum.STORAGE));
	}
}
