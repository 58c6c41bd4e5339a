/*
 * Turns JSON and XML payloads from the cloud color service into flat Properties records for
 * import. parseJSONInkbooks walks organizations and their ink books, and also pushes each
 * organization's connection status into the supplied ColorImportSingleton. parseJSONInks flattens
 * the inks of one response, parseDependentStandards nests dependent records inside each master
 * record, and parseXMLInkDetails pulls one reflectance spectrum out of an ink detail document.
 * getPrimaryECA and parsePantoneLiveCredentials read single values out of session and credential
 * JSON. All methods are static and keep no state, and the public key constants are also the
 * property names callers read back.
 */
package com.dorviza.webcenter.src.dam.eskocloud;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.color.ColorImportSingleton;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class EskoCloudColorUtil {
	private static final Logger _logger = LogMgr.getLogger(EskoCloudColorUtil.class);

	/**
	 * Top-level keys of the payloads: organizations maps organization IDs to objects that each
	 * hold an inkBooks map, and inks maps ink IDs to ink objects.
	 */
	private static final String ORGANIZATIONS = "organizations";
	private static final String BOOKS = "inkBooks";
	private static final String INKS = "inks";
	public static final String COMPANY_ID = "companyId";
	public static final String COMPANY_CODE = "companyCode";
	public static final String COMPANY_NAME = "readableName";
	public static final String BOOK_ID = "bookId";
	public static final String BOOK_NAME = "name";
	public static final String BOOK_GUI_NAME = "guiName";
	public static final String BOOK_MOD_DATE = "modificationDate";
	public static final String INK_ID = "inkId";
	public static final String INK_LAB = "lab";
	public static final String INK_NAME = "name";
	public static final String INK_GUI_NAME = "guiName";
	public static final String INK_ORIGIN = "origin";
	public static final String INK_SRGB = "sRGB";
	/**
	 * Separator used when the Lab array is joined into one string, so [50, -20, 30] becomes "50,
	 * -20, 30".
	 */
	public static final String INK_LAB_SEP = ", ";
	public static final String INK_MOD_DATE = "modificationDate";
	public static final String INK_STANDARDIZATION = "standardization";
	public static final String INK_STANDARDIZATIONTYPE = "standardsType";
	public static final String INK_STANDARDIZATION_MASTER = "master";
	public static final String INK_STANDARDIZATION_DEPENDENT = "dependent";
	public static final String JSON_MASTERSTANDARD = "masterStandards";
	public static final String JSON_SERVERNAME = "serverName";
	public static final String JSON_USERNAME = "userName";
	public static final String JSON_PASSWORD = "password";
	public static final String ESKO_COLOR_ORIGIN_RGB = "rgb";
	public static final String ESKO_COLOR_ORIGIN_SPEC = "spec";
	public static final String ESKO_COLOR_ORIGIN_LAB = "lab";
	public static final String ESKO_COLOR_ORIGIN_MISSING = "Missing Color";
	/**
	 * Element and attribute names read from the ink detail XML; wl and spec are also the keys of
	 * the Properties that parseXMLInkDetails returns.
	 */
	private static final String ESKO_COLOR_XML_SPECTRUM = "cc:ReflectanceSpectrum";
	private static final String ESKO_COLOR_XML_STARTWL = "StartWL";
	private static final String ESKO_COLOR_XML_WL = "wl";
	private static final String ESKO_COLOR_XML_SPEC = "spec";
	public static final String DEPENDENTSTANDARD = "dependentStandards";
	public static final String DEPENDENTSTANDARD_BOOKNAME = "bookName";
	public static final String DEPENDENTSTANDARD_INKNAME = "inkName";
	public static final String DEPENDENTSTANDARD_CLOUDACC = "cloudAccount";
	public static final String DEPENDENTSTANDARD_ID = "id";

	/**
	 * These four keys form the path userInfo.user.profile.login that getPrimaryECA walks in the
	 * session JSON.
	 */
	private static final String SESSION_KEY_USERINFO = "userInfo";
	private static final String SESSION_KEY_USER = "user";
	private static final String SESSION_KEY_PROFILE = "profile";
	private static final String SESSION_KEY_LOGIN = "login";
	/**
	 * Output keys of parsePantoneLiveCredentials, spelled the same as the input keys they are
	 * copied from.
	 */
	private static final String SESSION_KEY_SERVERNAME = "serverName";
	private static final String SESSION_KEY_USERNAME = "userName";
	private static final String SESSION_KEY_PASSWORD = "password";
	/**
	 * Keys of the per-organization connection entry, an array whose first element holds
	 * error.message and whose second is the HTTP status.
	 */
	private static final String PANTONELIVE_CONNECTION = "pantoneLiveConnection";
	private static final String PANTONELIVE_ERROR = "error";
	private static final String PANTONELIVE_MESSAGE = "message";
	
	/**
	 * Kept upper case because parsePantoneLiveCredentials compares them against an upper-cased
	 * server name.
	 */
	private static final String HTTP = "HTTP://";
	private static final String HTTPS = "HTTPS://";


	/**
	 * <p>
	 * parses the json containing the inkbook info and returns a list of properties objects
	 * </p>
	 * 
	 * @param jsonInkBooks
	 * @param colorImportMgr receives the PantoneLive connection state
	 * @return
	 * @throws JSONException
	 */
    public static List<Properties> parseJSONInkbooks( String jsonInkBooks,
            ColorImportSingleton colorImportMgr ) throws JSONException    {
        // One Properties per ink book across all organizations; an organization with an empty
        // inkBooks object adds no records.
        List<Properties> inkBooks = new ArrayList<>();

        // Throws JSONException when the text is not a JSON object or lacks the organizations
        // object.
        JSONObject inkBooksJson = new JSONObject( jsonInkBooks );
        JSONObject orgJson = inkBooksJson.getJSONObject( ORGANIZATIONS );
        Iterator<String> orgIDs = orgJson.keys();
        while( orgIDs.hasNext() )
        {
            String orgID = orgIDs.next();
            JSONObject organization = (JSONObject)orgJson.get( orgID );
            String orgCode = "";
            String orgName = "";
            if( organization.has( COMPANY_CODE ) )
            {
                orgCode = organization.getString( COMPANY_CODE );
            }
            if( organization.has( COMPANY_NAME ) )
            {
                orgName = organization.getString( COMPANY_NAME );
            }
            // Falls back to the organization key as its display name when checkForValue rejects
            // the readable name, so a company without readableName still gets a label.
            if( ( ( orgID != null ) && !StringUtils.checkForValue( orgName ) ) )
            {
                orgName = orgID;
            }
            
            // get out the PantoneLive connection details if they exists
            if (organization.has(PANTONELIVE_CONNECTION)) {
            	JSONArray details = (JSONArray) organization.get(PANTONELIVE_CONNECTION);
            	// The entry is read as [body, status]; arrays of any other length leave the import
            	// manager untouched. For example [{"error":{"message":"Unauthorized"}}, 401]
            	// records status 401 with message Unauthorized, while [{}, 200] marks the
            	// connection OK.
            	if (details.length() == 2) {
            		int status = details.getInt(1);
            		if (status != 200) {
            			JSONObject errorObj = (JSONObject) details.get(0);
            			JSONObject error = (JSONObject) errorObj.get(PANTONELIVE_ERROR);
            			String errorMessage = error.getString(PANTONELIVE_MESSAGE);
            			colorImportMgr.setPantoneLiveError(status, errorMessage);
            			_logger.log( Level.SEVERE, "pantoneLiveConnection error for company " + orgName + ": " + errorMessage);
            		} else {
            			colorImportMgr.setPantoneLiveOk();
            		}
            	}
            }

            // inkBooks is mandatory: an organization without it makes getJSONObject throw, which
            // aborts the whole parse and discards the books already collected.
            JSONObject booksJSon = organization.getJSONObject( BOOKS );
            Iterator<String> bookIDs = booksJSon.keys();
            while( bookIDs.hasNext() )
            {
                Properties bookProps = new Properties();
                String bookID = bookIDs.next();
                JSONObject inkBook = (JSONObject)booksJSon
                        .get( bookID );
                bookProps.setProperty( BOOK_ID, bookID );
                // name is mandatory and trimmed; guiName falls back to that trimmed name, so every
                // record has a display name.
                bookProps.setProperty( BOOK_NAME, inkBook.getString( BOOK_NAME ).trim() );
                if( inkBook.has( BOOK_GUI_NAME ) )
                {
                    bookProps.setProperty( BOOK_GUI_NAME, inkBook.getString( BOOK_GUI_NAME ).trim() );
                }
                else
                {
                    bookProps.setProperty( BOOK_GUI_NAME, bookProps.getProperty( BOOK_NAME ) );
                }
                if( inkBook.has( BOOK_MOD_DATE ) )
                {
                    // The date is read as a long and stored as its decimal string; when absent the
                    // key is missing from the record rather than empty.
                    bookProps.setProperty( BOOK_MOD_DATE,
                            String.valueOf( inkBook.getLong( BOOK_MOD_DATE ) ) );
                }
                // Every book record carries its organization's key, code and name; the code is an
                // empty string when companyCode is absent.
                bookProps.setProperty( COMPANY_ID, orgID );
                bookProps.setProperty( COMPANY_CODE, orgCode );
                bookProps.setProperty( COMPANY_NAME, orgName );
                inkBooks.add( bookProps );
            }
        }

        return inkBooks;
    }
    
    /**
     * Builds one Properties per masterStandards element holding whichever of bookName, inkName and
     * cloudAccount are present, plus, under dependentStandards, a List of Properties built the
     * same way for each dependent. That List is stored as a non-string value, so callers must read
     * it with get rather than getProperty. A payload without masterStandards yields an empty list,
     * and an array element that is not an object throws ClassCastException.
     */
    public static List<Properties> parseDependentStandards( String jsonString )
            throws JSONException {
        List<Properties> data = new ArrayList<>();
        JSONObject jsonInks = new JSONObject( jsonString );
        if( jsonInks.has( JSON_MASTERSTANDARD ) )
        {
            JSONArray masters = (JSONArray)jsonInks.get( JSON_MASTERSTANDARD );
            Iterator<Object> iter = masters.iterator();
            while( iter.hasNext() )
            {
                Properties colorProps = new Properties();
                String masterBook = null;
                String masterColor = null;
                String masterCompany = null;
                JSONObject obj = (JSONObject)iter.next();

                if( obj.has( DEPENDENTSTANDARD_BOOKNAME ) )
                {
                    masterBook = obj.getString( DEPENDENTSTANDARD_BOOKNAME );
                    colorProps.put( DEPENDENTSTANDARD_BOOKNAME, masterBook );
                }

                if( obj.has( DEPENDENTSTANDARD_INKNAME ) )
                {
                    masterColor = obj.getString( DEPENDENTSTANDARD_INKNAME );
                    colorProps.put( DEPENDENTSTANDARD_INKNAME, masterColor );
                }

                if( obj.has( DEPENDENTSTANDARD_CLOUDACC ) )
                {
                    masterCompany = obj.getString( DEPENDENTSTANDARD_CLOUDACC );
                    colorProps.put( DEPENDENTSTANDARD_CLOUDACC, masterCompany );
                }

                // A master without the dependentStandards key gets no list entry at all, whereas
                // an empty array gives an empty List.
                if( obj.has( DEPENDENTSTANDARD ) )
                {
                    List<Properties> dependentPropsCollection = new ArrayList<>();
                    JSONArray dependents = obj.getJSONArray( DEPENDENTSTANDARD );
                    Iterator<Object> depIter = dependents.iterator();
                    while( depIter.hasNext() )
                    {
                        Properties dependentProps = new Properties();
                        JSONObject dependentObj = (JSONObject)depIter.next();

                        if( dependentObj.has( DEPENDENTSTANDARD_INKNAME ) )
                        {
                            dependentProps.put( DEPENDENTSTANDARD_INKNAME,
                                    dependentObj.getString(
                                            DEPENDENTSTANDARD_INKNAME ) );
                        }

                        if( dependentObj.has( DEPENDENTSTANDARD_BOOKNAME ) )
                        {
                            dependentProps.put( DEPENDENTSTANDARD_BOOKNAME,
                                    dependentObj.getString(
                                            DEPENDENTSTANDARD_BOOKNAME ) );
                        }

                        if( dependentObj.has( DEPENDENTSTANDARD_CLOUDACC ) )
                        {
                            dependentProps.put( DEPENDENTSTANDARD_CLOUDACC,
                                    dependentObj.getString(
                                            DEPENDENTSTANDARD_CLOUDACC ) );
                        }

                        dependentPropsCollection.add( dependentProps );
                    }

                    colorProps.put( DEPENDENTSTANDARD, dependentPropsCollection );
                }

                data.add( colorProps );
            }

        }

        return data;
    }
    
    /**
     * parse the JSON which contains the inks 
     * @param jsonInks
     * @return list of Properties objects
     * @throws JSONException
     */
    public static List<Properties> parseJSONInks(String jsonInks) throws JSONException {
		List<Properties> inks = new ArrayList<Properties>();

		// Requires an inks object; each ink must have lab, name, origin and sRGB, or the lookup
		// throws and the whole parse fails.
		JSONObject inkBooksJSon = new JSONObject(jsonInks);
		JSONObject inksJSon = inkBooksJSon.getJSONObject(INKS);
		Iterator<String> inkIDs = inksJSon.keys();
		while (inkIDs.hasNext()) {
			Properties inkProps = new Properties();
			String inkID = inkIDs.next();
			JSONObject ink = (JSONObject) inksJSon.get(inkID);
			inkProps.setProperty(INK_ID, inkID);
			JSONArray labArray = (JSONArray) ink.get(INK_LAB);
			// join writes each element in its JSON form, so the numeric Lab values [62.1, -3, 40]
			// become "62.1, -3, 40".
			String lab = labArray.join(INK_LAB_SEP);
			inkProps.setProperty(INK_LAB, lab);
			inkProps.setProperty(INK_NAME, ink.getString(INK_NAME).trim());
			if (ink.has(INK_GUI_NAME)) {
				inkProps.setProperty(INK_GUI_NAME, ink.getString(INK_GUI_NAME).trim());
			} else {
				// guiName falls back to the trimmed name, so every ink record has a display name.
				inkProps.setProperty(INK_GUI_NAME, inkProps.getProperty(INK_NAME));
			}
			inkProps.setProperty(INK_ORIGIN, ink.getString(INK_ORIGIN));
			inkProps.setProperty(INK_SRGB, ink.getString(INK_SRGB));
			if (ink.has(INK_MOD_DATE)) {
				inkProps.setProperty(INK_MOD_DATE, String.valueOf(ink.getLong(INK_MOD_DATE)));
			}
			// Only standardsType is kept from the standardization object; every other field in it
			// is dropped.
			if (ink.has(INK_STANDARDIZATION)) {
				JSONObject standardization = (JSONObject) ink.get(INK_STANDARDIZATION);
				if (standardization != null && standardization.has(INK_STANDARDIZATIONTYPE)) {
					String type = standardization.getString(INK_STANDARDIZATIONTYPE);
					inkProps.setProperty(INK_STANDARDIZATIONTYPE, type);
				}
			}

			inks.add(inkProps);
		}

		return inks;
	}
    
    /**
     * extract spectrum info from XML supplied by cloud.
     * @param xmlInkDetails
     * @return Properties containing the information
     * @throws JSONException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Properties parseXMLInkDetails( String xmlInkDetails )
            throws JSONException, ParserConfigurationException, SAXException,
            IOException
    {
        // The text is encoded as UTF-8 bytes and the InputSource is told the same encoding, so the
        // parser reads the bytes as they were written; the try closes the in-memory stream once
        // parsing ends.
        try( InputStream inStream = new ByteArrayInputStream(
                xmlInkDetails.getBytes( "UTF-8" ) ) )
        {
            InputSource inSource = new InputSource( inStream );
            inSource.setEncoding( "UTF-8" );
            Document doc = SecureXmlProcessingFactoryProvider
                    .parseXMLDocument( inSource );

            Properties inks = new Properties();
            // Visits ReflectanceSpectrum elements in document order, storing each one's StartWL as
            // wl, and stops at the first element that has child nodes, storing its first child's
            // text as spec. If no element has children, wl comes from the last one and spec is
            // absent; with no such element the result is empty.
            NodeList specVals = doc.getElementsByTagName( ESKO_COLOR_XML_SPECTRUM );
            if( specVals != null && specVals.getLength() > 0 )
            {
                for( int i = 0; i < specVals.getLength(); i++ )
                {
                    NamedNodeMap nnmap = specVals.item( i ).getAttributes();
                    Node wl = nnmap.getNamedItem( ESKO_COLOR_XML_STARTWL );
                    inks.put( ESKO_COLOR_XML_WL, wl.getTextContent() );
                    NodeList specChild = specVals.item( i ).getChildNodes();
                    if( specChild != null && specChild.getLength() > 0 )
                    {
                        // Only the first child node is read, so the spectrum values are expected
                        // as a single text node directly inside the element.
                        String specV = specChild.item( 0 ).getTextContent();
                        inks.put( ESKO_COLOR_XML_SPEC, specV );
                        break;
                    }
                }
            }
            return inks;
        }
    }
    
    /**
     * Get the primary ECA server name from the erp session in cloud
     * @param sessionJSON
     * @return primary ECA server name or null if not found
     * @throws JSONException
     */
	public static String getPrimaryECA( String sessionJSON )
	{
		// Each level of userInfo.user.profile.login is checked with has, so a missing level gives
		// null rather than an exception; text that is not valid JSON still makes the constructor
		// throw JSONException.
		String primaryECA = null;
		
		JSONObject sessionInfoJson = new JSONObject( sessionJSON );
		if (sessionInfoJson.has(SESSION_KEY_USERINFO)) {
			
			JSONObject userInfoJson = sessionInfoJson.getJSONObject(SESSION_KEY_USERINFO);
			if (userInfoJson.has(SESSION_KEY_USER)) {
				JSONObject userJson = userInfoJson.getJSONObject(SESSION_KEY_USER);
				if (userJson.has(SESSION_KEY_PROFILE)) {
					JSONObject profileJson = userJson.getJSONObject(SESSION_KEY_PROFILE);
					if( profileJson.has( SESSION_KEY_LOGIN ) )
					{
						String loginJson = profileJson.getString( SESSION_KEY_LOGIN );
						// Keeps the text before the first underscore, so a login "srv01_operator"
						// gives "srv01"; a login without an underscore leaves the result null.
						if( loginJson.contains( "_" ) )
						{
							String loginSplit[] = loginJson.split( "_" );
							primaryECA = loginSplit[0];
						}
					}
				}
			}
		}
		return primaryECA;
	}

	/**
	 * Copies serverName, userName and password into Properties, stripping an http or https scheme
	 * from the server. Only JSONException is caught; it is logged and the keys set before the
	 * failure are returned, so invalid JSON gives an empty Properties rather than an error.
	 */
	public static Properties parsePantoneLiveCredentials(String pantoneLiveJSON) {
		Properties pLiveData = new Properties();
		try {
			JSONObject pantoneLiveObject = new JSONObject(pantoneLiveJSON);
			if (pantoneLiveObject.has(JSON_SERVERNAME)) {
				String fullServerName = (String) pantoneLiveObject.get(JSON_SERVERNAME);
				
				String serverName = null;
				if (fullServerName.toUpperCase().startsWith(HTTP)) {
					serverName = fullServerName.substring(HTTP.length());
				} else if (fullServerName.toUpperCase().startsWith(HTTPS)) {
					serverName = fullServerName.substring(HTTPS.length());
				} else {
					serverName = fullServerName;
				}
				pLiveData.put(SESSION_KEY_SERVERNAME, serverName);
			}
			
			if (pantoneLiveObject.has(JSON_USERNAME)) {
				// userName and password are stored as the raw JSON values, which need not be
				// strings.
				pLiveData.put(SESSION_KEY_USERNAME, pantoneLiveObject.get(JSON_USERNAME));
			}
			
			if (pantoneLiveObject.has(JSON_PASSWORD)) {
				pLiveData.put(SESSION_KEY_PASSWORD, pantoneLiveObject.get(JSON_PASSWORD));
			}
		} catch (JSONException e) {
			_logger.log(Level.SEVERE, "parsePantoneLiveCredentials  credentials JSON generated exception", e);
		}
		return pLiveData;
	}
}
