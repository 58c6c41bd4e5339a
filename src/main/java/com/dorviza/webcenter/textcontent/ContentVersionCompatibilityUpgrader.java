package com.dorviza.webcenter.textcontent;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.RCKFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Upgrading mechanism for {@link Content} objects.<br />
 * By implementing concrete types based on this abstract class, you can upgrade the stored content from a specified
 * version (range) to a new version.
 * <p>
 * {@link Content} objects, which are persisted in the WebContentStore, do <b>not</b> have to be updated immediately.
 * Whenever a Content object will be read from the WebContentStore, it might not be compatible with the current version
 * of the WebCenter. This component offers a mechanism to automatically fix all incompatibilities, in order that the
 * WebCenter can still use the Content object.
 */
public abstract class ContentVersionCompatibilityUpgrader {

	private static Logger logger = LogMgr.getLogger( ContentVersionCompatibilityUpgrader.class );

	// set it to the currently highest stored version of the "versionCompatible"
	private static final String minRequiredVersionCompatible = "24.03";

	// add all Upgraders to this list, in the correct up-incrementing order.
	// Any upgrade related change must have an associated ContentVersoinupgrader in this list!
	private static List< ContentVersionCompatibilityUpgrader > upgraders;

	static {
		// Order matters: applyAllCompatibilityUpgrades takes the first upgrader whose fromVersions
		// holds the stored version, so the chain runs "" or 14.1–16.1 → 16.2 → 18.1 → 20.0 → 23.07
		// → 24.03. Each toVersion must appear in a later upgrader's fromVersions, or content stops
		// there and fails.
		upgraders = new ArrayList< ContentVersionCompatibilityUpgrader >();
		
		// The empty string is included so content with an empty stored version enters the chain
		// here.
		upgraders.add( new ContentVersionCompatibilityUpgrader( Arrays.asList( "", "14.1", "16", "16.1" ), "16.2" ) {

			/**
			 * '<' and '>' chars must be escaped by '&lt;' and '&gt;' in case of being part of the {@link TextData}
			 * 
			 */

			@Override
			protected void doUpgrade(Content content) {
				if (content instanceof TextContent) {
					// single text
					TextContent textContainer = (TextContent) content;
					// The smart name conversion runs first, so the escaping check sees the newly
					// built TextDataSmartName. That check only touches the resolved text string,
					// not the smart name field.
					doUpgradeTextContent(textContainer);
					checkAndCorrectEscaping(textContainer);
				} else if (content instanceof TableContent) {
					// table with multiple TextContent cells.
					TableContent tableContainer = (TableContent) content;
					for (TextContent textContainer : tableContainer) {
						doUpgradeTextContent(textContainer);
						checkAndCorrectEscaping(textContainer);
					}

				}

			}

			// Every element of a SMARTNAME container is replaced by a new TextDataSmartName, even
			// if it already was one. Created, updated and user are carried over, so the audit data
			// survives the swap.
			private void doUpgradeTextContent(TextContent textContainer) {

				// Only smartname content needs to be upgraded.
				if (textContainer.getType() != ContentTextType.SMARTNAME) {
					return;
				}

				for (TextContentElement textContainerElement : textContainer) {
					TextDataSmartName newTextData = new TextDataSmartName();

					TextData oldTextData = textContainerElement.getTextData();

					// In case it is a smartname, transfer smartname to the smartname field.
					if (oldTextData instanceof TextDataSmartName) {

						// convert
						TextDataSmartName oldTextDataSN = (TextDataSmartName) oldTextData;
						String smartName = oldTextDataSN.getSmartName();
						String textData = oldTextDataSN.getTextDataString();

						// Check again if smartName is valid XML. If not, change to convert simple to rich text.
						if ( ! XMLUtils.validateXML( new StringReader(smartName) ) ) {
							smartName = ContentUtil.convertSimpleToRichText(smartName);
						}

						if ( ! XMLUtils.validateXML( new StringReader(textData) ) ) {
							textData = ContentUtil.convertSimpleToRichText(textData);
						}

						newTextData.setSmartName(smartName);
						newTextData.setTextDataString(textData);

						newTextData.setStatus(oldTextDataSN.getStatus());
					} else {
						// Otherwise, place it as a smartName.
						String textData = oldTextData.getTextDataString();

						if (! XMLUtils.validateXML(new StringReader(textData))) {
							textData = ContentUtil.convertSimpleToRichText(textData);
						}

						newTextData.setSmartName(textData);
						// Plain text becomes the smart name source. The resolved text is set to an
						// empty paragraph marked NOT_RESOLVED, so it counts as unresolved.
						newTextData.setTextDataString("<body><p><br/></p></body>");
						newTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
					}
					newTextData.setCreated(oldTextData.getCreated());
					newTextData.setUpdated(oldTextData.getUpdated());
					newTextData.setUser(oldTextData.getUser());
					textContainerElement.setTextData(newTextData);
				}
			}

			private void checkAndCorrectEscaping(TextContent textContainer) {
				// SIMPLE text is left as is. Other types keep valid XML and escape anything that
				// does not parse.
				if ( ContentTextType.SIMPLE != textContainer.getType() ) {
					for (TextContentElement textContentElement : textContainer) {
						String actualStr = textContentElement.getTextData().getTextDataString();
						if (! XMLUtils.validateXML(new StringReader(actualStr))) {
							// Text that is not valid XML gets escaped.
							String escapedStr = ContentUtil.convertSimpleToRichText(actualStr);
							textContentElement.getTextData().setTextDataString(escapedStr);
						}
					}
				}
			}
		});
		
		upgraders.add( new ContentVersionCompatibilityUpgrader( Arrays.asList( "16.2" ), "18.1" ) {

			
			@Override
			protected void doUpgrade(Content content) {

				if (content instanceof TextContent) {
					// single text
					TextContent textContainer = (TextContent) content;
					doUpgradeTextContent(textContainer);
				} else if (content instanceof TableContent) {
					// table with multiple TextContent cells.
					TableContent tableContainer = (TableContent) content;
					for (TextContent textContainer : tableContainer) {
						doUpgradeTextContent(textContainer);
						// updateDocumentState is only called for table cells; a single TextContent
						// is not refreshed here.
						textContainer.updateDocumentState();
					}

				}
				
				// This runs for every content type, not only text or table.
				doUpgradeInvariantFlag(content);
			}

			/**
			 * Resets the invariant flag when the content has more than one master language.
			 * 
			 * @param content
			 */
			private void doUpgradeInvariantFlag(Content content) {
				if(content.isInvariant()) {
					Pair< List< String >, List< String > > languages = content.getMasterAndTransLangsAdded();
        			List< String > masterLanguages = languages.getLeft();
					// getLeft holds the master languages. More than one master cannot be
					// invariant, so the flag is cleared.
					if (masterLanguages.size() > 1) {
						// It is already not really invariant, because there was more than 1 master language.
						content.setInvariant( false );
					}
				}
			}

			private void doUpgradeTextContent(TextContent textContainer) {
				
				if ( textContainer.getType() == ContentTextType.SMARTNAME ) {
					for (TextContentElement textContainerElement : textContainer) {
						
						TextDataSmartName newTextData = new TextDataSmartName();
						
						TextData oldTextData = textContainerElement.getTextData();

						// In case it is a smartname, transfer smartname to the smartname field.
						if (oldTextData instanceof TextDataSmartName) {

							// get old structure
							TextDataSmartName oldTextDataSN = (TextDataSmartName) oldTextData;
							
							// convert smarname
							String upgradedSmartName = upgradeSmartRefs(oldTextDataSN.getSmartName(), textContainerElement.getLanguage());
							
							newTextData.setSmartName(upgradedSmartName);
							newTextData.setTextDataString( oldTextDataSN.getTextDataString() );
							newTextData.setStatus( oldTextDataSN.getStatus() );
						} else {
							// In case it is a text, convert smartname references.
							String upgradedSmartName = upgradeSmartRefs(oldTextData.getTextDataString(), textContainerElement.getLanguage());
							newTextData.setSmartName(upgradedSmartName);
							// If the upgraded text still holds smart name references, the resolved
							// text is a placeholder marked NOT_RESOLVED. Otherwise the text itself
							// is the resolved value, marked RESOLVED.
							if ( SmartNameEncoding.STANDARD.containsSmartName(upgradedSmartName) ) {
								newTextData.setTextDataString("<body><p><br/></p></body>");
								newTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
							} else {
								newTextData.setTextDataString(upgradedSmartName);
								newTextData.setStatus(TextDataResolvedStatus.RESOLVED);
							}
							
						}
						newTextData.setCreated(oldTextData.getCreated());
						newTextData.setUpdated(oldTextData.getUpdated());
						newTextData.setUser(oldTextData.getUser());
						textContainerElement.setTextData(newTextData);
					}
				}
				
				// This runs after conversion and for every container type except SIMPLE. It cleans
				// both the smart name field and the resolved text.
				doCleanTextData(textContainer);
			}

			private void doCleanTextData(Content content) {
				if (  ContentTextType.SIMPLE == content.getType() ) {
					return;
				}
				TextContent textContainer = (TextContent) content;
				for (TextContentElement textContainerElement : textContainer) {
				    TextData oldTextData = textContainerElement.getTextData();
                    if ( oldTextData instanceof TextDataSmartName ) {
                        TextDataSmartName snData = (TextDataSmartName)oldTextData;
                        snData.setSmartName( RCKFormatter.cleanTextDataString( snData.getSmartName(), false, false ) );
                    }
                    oldTextData.setTextDataString( RCKFormatter.cleanTextDataString( oldTextData.getTextDataString(), false, false ) );
				}
			}

			private String upgradeSmartRefs(String smartNameString, String currentLangCode) {
				
				// Cleaning comes before detection, so the smart name check and decoding work on
				// the cleaned string. Text without smart names is returned cleaned but not
				// re-encoded.
				String newSmartNameString = RCKFormatter.cleanTextDataString( smartNameString, false, false );
				
				if ( ! SmartNameEncoding.STANDARD.containsSmartName(newSmartNameString) ) {
					return newSmartNameString;
				}
				
				
				List<SmartNameStringPart> smartNameParts = SmartNameEncoding.STANDARD.decodeSmartNameString(newSmartNameString);
				for ( SmartNameStringPart smartNamePart : smartNameParts ) {
					if ( smartNamePart.isSmartNamePart() ) {
						SmartName smartName = smartNamePart.getAsSmartName();
						List<String> args = smartName.getArguments();

						// Drop the language argument when it equals the element's own language.
						String smartNameLangCode = null;
						// The third argument (index 2) is the language. It is dropped only when it
						// is non-empty and equals the element's language exactly, case included.
						// Smart names with two or fewer arguments are untouched.
						if ( args.size() > 2 ) {
							smartNameLangCode = args.get(2);
						}
						if ( StringUtils.checkForValue(smartNameLangCode) ) {
							if ( smartNameLangCode.equals(currentLangCode) ) {
								args.remove(2);
							}
						}
					}
				}

				return SmartNameEncoding.STANDARD.encodeSmartNameString(smartNameParts);	
			}

		});
		
		
		upgraders.add( new ContentVersionCompatibilityUpgrader( Arrays.asList( "18.1" ), "20.0" ) {

			@Override
			protected void doUpgrade(Content content) {

				// Single texts do not change in this step; only tables get the layout and language
				// info.
				if (content instanceof TableContent) {
					TableContent tableContainer = (TableContent) content;
					
					doUpgradeLayout( tableContainer );
					doUpgradeAddLangaugesInfo( tableContainer );
				}
			}

			private void doUpgradeLayout(TableContent tableContainer) {
				// Only GRID layouts with a layout object are touched. The first master language
				// picks the view, matched ignoring case. The method returns at the first match.
				if ( tableContainer.getLayoutType() == ContentLayoutType.GRID  ) {
					TableLayout contentLayout = tableContainer.getLayout();
					if ( contentLayout != null ) {
						Pair< List< String >, List< String > > languages = tableContainer.getMasterAndTransLangsAdded();
						if (languages != null && CollectionUtils.checkForValue(languages.getLeft())) {
							// content has master, so take that one.
							String masterLangCode = languages.getLeft().get(0);
							for (TableLanguageLayoutView langLayoutView : contentLayout.getLayoutViews()) {
								if (langLayoutView.getLanguage().equalsIgnoreCase(masterLangCode)) {
									tableContainer.setLanguageLayout(langLayoutView);
									return;
								}
							}
						} else {
							// If no master or translation has been added, no need to keep langLayou
							tableContainer.removeLanguageLayout();
						} 
						// master is there, but not contained in the layout views, so the language layout is left as it is.
					}
					
				}
			}
			
			private void doUpgradeAddLangaugesInfo( TableContent tableContainer ) {
				Pair< List< String >, List< String > > languages = tableContainer.getMasterAndTransLangsAdded();
				if (null == languages) {
					return;
				}
				
				// Both master and translation languages are registered, masters first. A null pair
				// leaves the table unchanged.
				for( String language : languages.getLeft() ) {
					tableContainer.addLanguageInfo( language );
				}
				
				for( String language : languages.getRight() ) {
					tableContainer.addLanguageInfo( language );
				}
			}

		});
		
	
		upgraders.add( new ContentVersionCompatibilityUpgrader( Arrays.asList( "20.0" ), "23.07" ) {

			@Override
			protected void doUpgrade(Content content) {

				if (content instanceof TableContent) {
					TableContent tableContainer = (TableContent) content;
					doUpgradeLayoutType( tableContainer );
				}
			}

			private void doUpgradeLayoutType(TableContent tableContainer) {
				// DEFAULT tables become GRID only after the 20.0 step has run. So the per-language
				// layout handling of that step was not applied to them.
				if ( tableContainer.getLayoutType() == ContentLayoutType.DEFAULT  ) {
					tableContainer.setLayoutType( ContentLayoutType.GRID );
				} 
			}
		});
		
		
		upgraders.add( new ContentVersionCompatibilityUpgrader( Arrays.asList( "23.07" ), "24.03" ) {

			@Override
			protected void doUpgrade(Content content) {

				if (content instanceof TableContent) {
					TableContent tableContainer = (TableContent) content;
					// SIMPLE containers are skipped. Among non-table content, only
					// SingleTextContent is cleaned.
					if ( tableContainer.getType() == ContentTextType.SIMPLE )
						return;
					for (TextContent textContainer : tableContainer) {
						upgradeTextContent(textContainer);
					}
				} else if (content instanceof SingleTextContent)	{
					SingleTextContent textContainer = (SingleTextContent) content;
					if ( textContainer.getType() == ContentTextType.SIMPLE )
						return;
					upgradeTextContent( (SingleTextContent) content );
				}
			}

			
			
			public void upgradeTextContent( TextContent textContainer ) {
				for(TextContentElement textContainerElement : textContainer) {

	                TextData textData = textContainerElement.getTextData();

	                if(textData instanceof TextDataSmartName) {
	                    TextDataSmartName smartTextData = (TextDataSmartName) textData;
	                    String smartNameTextString = smartTextData.getSmartName();
	                    String resolvedTextString = smartTextData.getTextDataString();
	                    // For smart name data, both the resolved text and the smart name source
	                    // are cleaned.
	                    resolvedTextString = RCKFormatter.clean(resolvedTextString);
	                    smartNameTextString = RCKFormatter.clean(smartNameTextString);
	                    smartTextData.setSmartName(smartNameTextString);
	                    smartTextData.setTextDataString(resolvedTextString);
	                } else {
	                    String textString = textData.getTextDataString();
	                    textString = RCKFormatter.clean(textString);
	                    textData.setTextDataString(textString);
	                }
	            }
			}
		});
		
	}
	
	
	
	/**
	 * Each call applies at most one upgrader, then calls itself again. It stops when the stored
	 * version equals minRequiredVersionCompatible exactly as a string. A warning is logged on
	 * every step that still needs upgrading.
	 */
	public static void applyAllCompatibilityUpgrades( Content content ) {
		
		String versionCompatible = content.getVersionCompatible();
		
		// Version matching
		if ( StringUtils.checkForValue(versionCompatible) && versionCompatible.equals(minRequiredVersionCompatible) ) {
			// no upgrade is needed.
			return;
		}
			
		logger.log( Level.WARNING,  "Encountered a content object that needs upgrading in order to be compatible with WebCenter." );
		
		ContentVersionCompatibilityUpgrader matchedUpgrader = null;
		for ( ContentVersionCompatibilityUpgrader upgrader : upgraders ) {
			if ( upgrader.getFromVersions().contains( versionCompatible )) {
				matchedUpgrader = upgrader;
				break;
			}
		}
		
		if ( matchedUpgrader == null ) {
			// If this compatibility upgrader cannot handle this specific version, it could in fact be that it was already upgraded 
			// to a newer version than the one that we are checking against.
			if (Double.valueOf(content.getVersionCompatible()) > Double.valueOf(minRequiredVersionCompatible )) {
				return;
			}
			// Throw an exception related to the lack of upgrading.
			String msg = "Could not find an ContentVersionUpgrader that could upgrade the passed Content from version: '" +
	        		content.getVersionCompatible() + 
	        	"' to '" + minRequiredVersionCompatible + "'";
			logger.log( Level.SEVERE, msg);
			throw new java.lang.IllegalStateException( msg );
		}
		
		// Upgrade and re-upgrade
		matchedUpgrader.upgrade(content);
		// Progress depends on upgrade() setting the new version. An upgrader whose toVersion
		// equals one of its own fromVersions would recurse without end.
		applyAllCompatibilityUpgrades(content); 
		
		
	}

	
	private final Collection< String > fromVersions;
	private final String toVersion;

	/**
	 * Create a new {@link ContentVersionCompatibilityUpgrader}.
	 * 
	 * @param fromVersions the versions to upgrade.
	 * @param toVersion the version of the new upgraded object
	 */
	public ContentVersionCompatibilityUpgrader(Collection< String > fromVersions, String toVersion) {
		super();
		this.fromVersions = fromVersions;
		this.toVersion = toVersion;
	}

	/**
	 * All versions of objects that this upgrader can upgrade.
	 * When this list is changed after initialization, the upgrader can not upgrade objects 
	 * of which it thought before that it could be used for it.
	 * @return the collection of versions matching this upgrader
	 */
	public Collection< String > getFromVersions() {
		return fromVersions;
	}

	/**
	 * The version that any active upgrader will fix Content to.
	 * @return the target version
	 */
	public String getToVersion() {
		return toVersion;
	}
	
	/**
	 * Upgrades the given content object. The passed {@link Content} object must have an 
	 * initialized field {@link Content#getVersionCompatible()}. This will determine if the 
	 * upgrader can handle upgrading this object.
	 * 
	 * @param content the {@link TextContent} or {@link TableContent} object to upgrade.
	 */
	public void upgrade( Content content ) {
		
		// The version is checked again here, so upgrade() can also be called directly without
		// applyAllCompatibilityUpgrades.
		if (!fromVersions.contains(content.getVersionCompatible())) {
			String msg = "Can not upgrade the given content object with this upgrader.";
			logger.log( Level.SEVERE, msg);
			throw new IllegalArgumentException(msg); 
		}
		
		logger.log( Level.INFO, "Upgrading content from version '" + content.getVersionCompatible()+
								"' to '" + toVersion + "'" );
		
		doUpgrade( content );
		// The version is set only after doUpgrade returns. If doUpgrade throws, the content keeps
		// its old version.
		content.setVersionCompatible( this.toVersion );
	}

	/**
	 * The abstract upgrading that should take place. This method must only take care of the TextContent, 
	 * not of any other parameters. Setting of parameters will be done in the {@link #upgrade(Content)} method.
	 * @param content the content to upgrade. The {@link Content#setVersionCompatible(String)} invariant is automatically
	 * invoked.
	 */
	protected abstract void doUpgrade( Content content );

	
	
}
