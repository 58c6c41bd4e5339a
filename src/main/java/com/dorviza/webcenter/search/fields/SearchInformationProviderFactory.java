/*
 * Builds and initializes search information providers from either a search type string or a base
 * page name. The public getters fetch a SearchConfigAPI from the subclass's getSearchConfigAPI and
 * pass it to the protected make methods. Those call the private make, which walks a fixed, ordered
 * table of type, base page name and title triples and builds a provider of the class tied to the
 * first matching entry. A found provider gets init(api) before it is returned, and an unknown key
 * is logged as a warning and raises IllegalStateException, so the public getters never return
 * null.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.types.AllDocSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.DiscussionThreadSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.PageContentSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.ProjSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.SpecificDocSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.TaskSearchInformationProvider;
import com.dorviza.webcenter.search.fields.types.TextDocSearchInformationProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SearchInformationProviderFactory {

	/**
	 * Instance logger, used only to record a warning just before a lookup failure exception is
	 * thrown.
	 */
	private Logger log = LogMgr.getLogger(SearchInformationProviderFactory.class);
	
	/**
	 * Tries each entry in order and returns a new provider for the first one whose type equals
	 * type or whose base page name equals basePageName, or null when none does. Callers pass null
	 * for the key they are not using. String.equals(null) is false, so a null key never matches
	 * and only the other key decides. If both keys were null, every test would fail and null would
	 * result.
	 */
	private SearchInformationProvider make(String type, String basePageName) {
		SearchInformationProvider provider = null;
		String myType = "";
		String myBasePageName = "";
		String title = "";
		
		// Each step sets the three values for one entry and tests them. When the test fails, the
		// next nested block overwrites them with the next entry, so after a match the variables
		// hold exactly that entry's values for the constructor. For example, basePageName "mfg"
		// fails the first five tests and matches the sixth, giving a
		// SpecificDocSearchInformationProvider with type "00001_0000000002" and title
		// "Manufacturing Search".
		myType = "project_search";
		myBasePageName = "proj";
		title = "Project Search";
		// The test is negated: true means this entry does not match and the search goes one level
		// deeper. The provider is built in the else branch paired with this if. Because the order
		// decides, a key matching two entries would get the earlier one. Titles need not be
		// unique, and several entries share "Document Search".
		if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
			myType = "every_doc_type_search";
			myBasePageName = "alldoc";
			title = "Document Search";
			if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
				myType = "doc_page_search";
				myBasePageName = "docspage";
				title = "Document Page Search";
				if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
					myType = "wctask_search";
					myBasePageName = "wctask";
					title = "Task and Approval Search";
					if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
						myType = "00001_0000000001";
						myBasePageName = "des";
						title = "Design Search";
						if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
							myType = "00001_0000000002";
							myBasePageName = "mfg";
							title = "Manufacturing Search";
							if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
								myType = "00001_0000000003";
								myBasePageName = "3d";
								title = "ArtiosCAD 3D Search";
								if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
									myType = "00001_0000000007";
									myBasePageName = "graphicimage";
									title = "Image Graphic Search";
									if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
										myType = "00001_0000000008";
										myBasePageName = "cape";
										title = "Cape Search";
										if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
											myType = "00001_0000000014";
											myBasePageName = "pagelist";
											title = "Document Search";
											if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
												myType = "00001_0000000016";
												myBasePageName = "collada";
												title = "Document Search";
												if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
													myType = "00001_0000000018";
													myBasePageName = "chilipack";
													title = "Document Search";
													if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
														myType = "00001_0000000020";
														myBasePageName = "canvas";
														title = "Canvas Search";
														if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
															myType = "00001_0000000021";
															myBasePageName = "component";
															title = "Component Search";
															if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
																myType = "graphic_doc_type_search";
																myBasePageName = "graphic";
																title = "Graphic Search";
																if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
																	myType = "text_doc_type_search";
																	myBasePageName = "text";
																	title = "Text Search";
																	if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
																		myType = "00001_0000000005";
																		myBasePageName = "generic";
																		title = "Document Search";
																		if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
																			myType = "discussion_type_search";
																			myBasePageName = "discussion";
																			title = "Discussion Search";
																			if (!(myType.equals(type) || myBasePageName.equals(basePageName))) {
																				// Reached only after all eighteen entries fail. It
																				// returns null directly instead of falling through
																				// to the final return, and the protected methods
																				// turn that null into an exception.
																				return null;
																			} else {
																				//Discussion
																				provider = new DiscussionThreadSearchInformationProvider(myType, myBasePageName, title);
																			}
																		} else {
																			//Generic
																			provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
																		}
																	} else {
																		//Text
																		provider = new TextDocSearchInformationProvider(myType, myBasePageName, title);
																	}
																} else {
																	//Graphic
																	provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
																}
															} else {
																//Component
																provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
															}
														} else {
															//Canvas
															provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
														}
													} else {
														//Chilipack
														provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
													}
												} else {
													//Collada
													provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
												}
											} else {
												//Pagelist
												provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
											}
										} else {
											//CAPE
											provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
										}
									} else {
										//Image graphic
										provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
									}
								} else {
									//three D
									provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
								}
							} else {
								//Mfg
								provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
							}
						} else {
							//Design
							provider = new SpecificDocSearchInformationProvider(myType, myBasePageName, title);
						}
					} else {
						//Task and approval
						provider = new TaskSearchInformationProvider(myType, myBasePageName, title);
					}
				} else {
					//Doc page
					provider = new PageContentSearchInformationProvider(myType, myBasePageName, title);
				}
			} else {
				//Every doc type
				provider = new AllDocSearchInformationProvider(myType, myBasePageName, title);
			}
		} else {
			//Projects
			provider = new ProjSearchInformationProvider(myType, myBasePageName, title);
		}
		// Holds the provider built in whichever else branch matched, so it is not null here.
		return provider;
	}
	
	/**
	 * Looks up by type only, then initializes the provider with api before handing it out, so this
	 * path never returns an uninitialized provider. A failure is both logged and thrown, with the
	 * type quoted in the message.
	 */
	protected SearchInformationProvider makeSearchInformationProvider(String type, SearchConfigAPI api) {
		SearchInformationProvider info = make(type, null);
		if (info != null) {
			info.init(api);
			return info;
		} else {
			log.log(Level.WARNING, "Cannot find Search Page Information for type \"" + type +"\"...");
			throw new IllegalStateException("Cannot find Search Page Information for type \"" + type +"\"...");
		}
	}

	/**
	 * Works like the type lookup but is keyed by base page name; for example, "text" gives a
	 * TextDocSearchInformationProvider titled "Text Search".
	 */
	protected SearchInformationProvider makeSearchInformationProviderByBasePageName(String basePageName, SearchConfigAPI api) {
		SearchInformationProvider info = make(null, basePageName);
		if (info != null) {
			info.init(api);
			return info;
		} else {
			log.log(Level.WARNING, "Cannot find Search Page Information for base page name \"" + basePageName +"\"...");
			throw new IllegalStateException("Cannot find Search Page Information for base page name \"" + basePageName +"\"...");
		}
	}
	
	/**
	 * Calls getSearchConfigAPI on every lookup and builds a new provider each time; nothing is
	 * cached between calls.
	 */
	public SearchInformationProvider getSearchInformationProvider(String type) {
		return makeSearchInformationProvider(type, getSearchConfigAPI());
	}

	/**
	 * The provider of the general search of the given kind: the search over every document type
	 * for documents, else the one search of that kind.
	 */
	public SearchInformationProvider getSearchInformationProvider(SearchInformationTypeEnum informationType) {
		// A null informationType throws NullPointerException at this switch, before any lookup
		// runs.
		switch (informationType) {
			case DOCUMENTS: return getSearchInformationProvider("every_doc_type_search");
			case PROJECTS: return getSearchInformationProvider("project_search");
			case TASKS_AND_APPROVALS: return getSearchInformationProvider("wctask_search");
			case DOC_PAGE: return getSearchInformationProvider("doc_page_search");
			case DISCUSSIONTHREADS: return getSearchInformationProvider("discussion_type_search");
			// Any other constant falls back to its enum name as the type string. That succeeds
			// only if the name equals one of the type strings in make; otherwise the lookup throws
			// IllegalStateException.
			default: return getSearchInformationProvider(informationType.name());
		}
	}

	public SearchInformationProvider getSearchInformationProviderByBasePageName(String basePageName) {
		return makeSearchInformationProviderByBasePageName(basePageName, getSearchConfigAPI());
	}
	
	/**
	 * Supplies the config API passed to init on each new provider. Subclasses implement it, which
	 * is why this factory is abstract.
	 */
	public abstract SearchConfigAPI getSearchConfigAPI();
	
}
