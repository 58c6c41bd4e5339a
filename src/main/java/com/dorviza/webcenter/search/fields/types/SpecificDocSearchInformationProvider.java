package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchConfigAPI;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldGroup;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.fields.types.groups.StaticSearchFieldGroup;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SearchInformationProvider generating the search information for specific document search. It will generate the metadata fields registered
 * under a certain basepagename and the generic ROMDFIELDS (basic ROMD fields of a certain document type).
 */
public class SpecificDocSearchInformationProvider extends AllDocSearchInformationProvider
{
	public static final String ROMDGROUPID = "ROMDFIELDS";	
	/**
	 * Shared by all instances and keyed by type id, so the ROMD group built by the first init of a
	 * type is reused by every later provider of that type.
	 */
	private static final Map<String, SearchFieldGroup> ROMDSEARCHFIELDSCACHE = new ConcurrentHashMap<String, SearchFieldGroup>(10, 0.75f, 4);
	
	/**
	 * Constructor for the specific doc search info provider.
	 * 
	 * @param typeID
	 *            the id of the type
	 * @param basePageNameID
	 *            the id of the basepage to query for this info
	 * @param title
	 *            the title of the search panel
	 */
	public SpecificDocSearchInformationProvider(final String typeID, final String basePageNameID, final String title)
	{
		super(typeID, basePageNameID, title);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(final SearchConfigAPI configApi)
	{
		this.configApi = configApi;
		this.indexIds = configApi.getDocTypeIdsFromBasePageName(getBasePageName());
		this.fields = new SearchFields();
		addDocumentSearchDocumentFields(fields, configApi);

		if(!ROMDSEARCHFIELDSCACHE.containsKey(this.typeID))
		{
			StaticSearchFieldGroup romdFields = new StaticSearchFieldGroup(ROMDGROUPID, "FIELDGROUP_ROMDGROUP", true);
			// The group is registered before it is filled; this same object is filled below and
			// then cached.
			this.fields.addGroup(romdFields);
			
			List<Pair<String, SearchField>> searchFields = configApi.getConfiguredROMDSearchFields(this.indexIds);
			
			for(Pair<String, SearchField> fieldinfo : searchFields)
			{
				romdFields.add(fieldinfo.getRight());
				// A null left value adds the field without a public id; otherwise the field is
				// exposed as "doc.content." plus that value.
				if(fieldinfo.getLeft() != null)
				{
					romdFields.makePublic("doc.content." + fieldinfo.getLeft(), fieldinfo.getRight().getFieldId());
				}			
			}
			ROMDSEARCHFIELDSCACHE.put(this.typeID, romdFields);
		}
		else
		{
			fields.addGroup(ROMDSEARCHFIELDSCACHE.get(this.typeID));
		}
		addDocumentSearchProjectFields(fields, configApi);
	}		
}
