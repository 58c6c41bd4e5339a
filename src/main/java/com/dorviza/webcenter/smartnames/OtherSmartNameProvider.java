/*
 * Resolves the list-lookup smart name by querying a list through the list manager bean, and lets
 * visitors rewrite that name's arguments. Lookup first checks that the name belongs to the
 * other-smart-names group and is a list lookup with exactly four arguments. It then resolves each
 * argument through the shared resolver and runs one list query per lookup value. It merges the
 * result-column values of the matching rows into a set. Any other name makes lookup return null,
 * and the visitor leaves it untouched.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ListManagerTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

public class OtherSmartNameProvider extends AbstractCachedSmartNameProvider {

	private static final Logger log = LogMgr.getLogger(OtherSmartNameProvider.class);

	private static final long serialVersionUID = -2192100167651450734L;
	
	/**
	 * Caps both the rows asked for in each list query and the number of distinct results collected
	 * before returning early.
	 */
	private static final int MAX_ROWS = 10000;

	public OtherSmartNameProvider() {
		super(0);
	}
	
	@Override
	public Collection<String> lookupSmartName(AppContext ctx, SmartName name, SmartNameResolver resolver) {
		// Names that fail the group, name or four-argument checks fall through and return null.
		if (SmartNameDictionary.OTHER_SMARTNAMES.isAssociatedWith(ctx, name))
		{
			if (name.getName().equals(SmartNameDictionary.LIST_LOOKUP.getName())) {
				List<String> arguments = name.getArguments();
				if (arguments.size() == 4) {
					final String rawListName = arguments.get(0);
					final String rawResultColumn = arguments.get(1);
					final String rawLookupColumn = arguments.get(2);
					final String rawLookupValue = arguments.get(3);
					
					// Each argument may itself contain smart names, so it is resolved through the
					// resolver before use.
					Collection<String> listNameCollection = resolver.resolveContainingSmartNames(ctx, rawListName);
					Collection<String> resultColumnCollection = resolver.resolveContainingSmartNames(ctx, rawResultColumn);
					Collection<String> lookupColumnCollection = resolver.resolveContainingSmartNames(ctx, rawLookupColumn);
					Collection<String> lookupValueCollection = resolver.resolveContainingSmartNames(ctx, rawLookupValue);
					
					// List name, result column and lookup column must each resolve to exactly one
					// value, whereas the lookup value may resolve to several.
					String listName = checkValidCollection(listNameCollection, "List Name", rawListName);
					String resultColumn = checkValidCollection(resultColumnCollection, "Result Column", rawResultColumn);
					String lookupColumn = checkValidCollection(lookupColumnCollection, "Lookup Column", rawLookupColumn);
					
					if (lookupValueCollection == null || lookupValueCollection.isEmpty()) {
						throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_ARGUMENT_NOT_RESOLVED.parameterize(rawLookupValue, "Lookup Value"));
					}
					
					ListManagerTMBean listManager = LocalBeanFinder.find(ListManagerTMBean.class);
	
					if (listManager == null) {
						throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED.parameterize(SmartNameDictionary.getDetailedName(ctx, name)));
					}
					
					// A HashSet drops values repeated across rows or across lookup values, so the
					// result has no fixed order.
					Collection<String> results = new HashSet<String>();
					
					// One query per lookup value; for example, values "A" and "B" give two
					// queries, each filtering lookupColumn equal to that value.
					for (String lookupValue : lookupValueCollection) {
						Vector<String> columns = new Vector<String>();
						columns.add(resultColumn);

						Vector<Properties> values = new Vector<Properties>();
						Properties lookup = new Properties();
						values.add(lookup);
						// The single filter is passed as a Properties entry with a "key" naming
						// the column and a "value" to match.
						lookup.put("key", lookupColumn);
						lookup.put("value", lookupValue);

						try {
							Pair<Integer, Vector<Properties>> data = listManager.getListDataByLocal(listName, columns, values, null, MAX_ROWS);
							Vector<Properties> rows = data.getRight();

							for (Properties dataRow : rows) {
								// The columns vector holds only resultColumn, so this inner loop
								// runs once per row; rows without that column add nothing.
								for (int i = 0; i < columns.size(); i++) {
									if (dataRow.containsKey(columns.get(i))) {
										results.add(dataRow.getProperty(columns.get(i)));
										// The check runs after each add, so the method returns as
										// soon as the set reaches MAX_ROWS + 1 distinct values,
										// here 10001.
										if (results.size() > MAX_ROWS){
											return results;
										}
									}
								}
							}
						} catch (WebCenterRemoteException e) {
							// Only an illegal-argument error becomes a not-resolved error for the
							// whole name; errors with any other tag skip this lookup value and the
							// loop continues with the next one.
							if (e.getTag().equals(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG)){
								throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED.parameterize(SmartNameDictionary.getDetailedName(ctx, name)));
							}
						}
					}
					return results;
				}
			} 
		}
		return null;
	}

	/**
	 * Returns the single element of the collection. It throws the not-resolved error when the
	 * collection is null or empty, and the value-size error when it holds more than one value.
	 */
	private String checkValidCollection(Collection<String> collection, String paramName, String rawArgumentName) {
		if (collection == null || collection.isEmpty()) {
			throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_ARGUMENT_NOT_RESOLVED.parameterize(rawArgumentName, paramName));
		} else if (collection.size() > 1){
			throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_ARGUMENT_VALUE_SIZE.parameterize(paramName, rawArgumentName));
		}
		else {
			return collection.iterator().next();
		}
	}

	@Override
	public void visitChildSmartNames(AppContext ctx, SmartName name, SmartNameResolver resolver, RecursiveModificationFunction visitor) {
		if (SmartNameDictionary.OTHER_SMARTNAMES.isAssociatedWith(ctx, name))
		{
			if (name.getName().equals(SmartNameDictionary.LIST_LOOKUP.getName())) {
				List<String> arguments = name.getArguments();
				if (arguments.size() == 4) {
					// Each argument is rewritten in place between before and after callbacks
					// labelled with its role, in the fixed order list name, result column, lookup
					// column, lookup value.
					visitor.beforeSmartNameChildren(name, "listname");
					arguments.set(0, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(0), visitor));
					visitor.afterSmartNameChildren(name, "listname");
					
					visitor.beforeSmartNameChildren(name, "resultcolumn");
					arguments.set(1, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(1), visitor));
					visitor.afterSmartNameChildren(name, "resultcolumn");
					
					visitor.beforeSmartNameChildren(name, "lookupcolumn");
					arguments.set(2, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(2), visitor));
					visitor.afterSmartNameChildren(name, "lookupcolumn");
					
					visitor.beforeSmartNameChildren(name, "lookupvalue");
					arguments.set(3, resolver.modifySmartNameEncodedStringRecursive(ctx, arguments.get(3), visitor));
					visitor.afterSmartNameChildren(name, "lookupvalue");
				}
			}
		}
	}
}
