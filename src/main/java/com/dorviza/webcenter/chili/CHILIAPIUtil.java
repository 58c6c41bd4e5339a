/*
 * Wraps a remote document-editor SOAP service in static helpers: name-to-id resource lookups,
 * copying, moving and deleting documents, PDF and package tasks, editor and thumbnail URLs, and
 * two-way conversion between template variable values and attribute values. Every SOAP call goes
 * through one lazily built port and an API key that getChiliApiKey drops after five idle minutes.
 * The config, the default setup, the share path and the thumbnail profile id are also cached in
 * static fields, loaded through ProfileDefaultDB and ChiliSetupDB on first use and reset by the
 * invalidate and check methods. Overloads taking a setup id hand the work to ChiliRestUtil when
 * that setup uses REST. CHILIVariableMatch pairs a variable with an attribute; the convert methods
 * rewrite one side into the other's format, and variableValueMatchesAttribute compares them.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.chiliapi.ChiliWs;
import com.dorviza.chiliapi.ChiliWsApi;
import com.dorviza.chiliapi.ChiliWsLocator;
import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.chili.api.CHILI_ImageConversionProfile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;

import org.w3c.dom.Document;

/**
 * This class hold all the utilities to access the CHILI API.
 *
 */
public class CHILIAPIUtil
{
	/**
	 * Checkbox spellings: the variable side counts Yes or true, in any case, as on, and
	 * convertAttributeValuesInMatches writes Yes or No; the attribute side uses lowercase yes and
	 * no.
	 */
	private static final String CHILI_CHECKBOX_OFF_OLD = "No";
	private static final String WEBCENTER_CHECKBOX_OFF = "no";

	private static final String WEBCENTER_CHECKBOX_ON = "yes";
	private static final String CHILI_CHECKBOX_ON_V4 = "true";
	private static final String CHILI_CHECKBOX_ON_OLD = "Yes";

	/**
	 * Unit text carried by coordinate values on the variable side; it is stripped before numeric
	 * parsing and appended when converting attributes, e.g. 12.5 becomes 12.5 mm.
	 */
	private static final String CHILI_COORDINATE_SUFFIX = " mm";

	/**
	 * Resource type names passed as the type argument of the SOAP resource calls.
	 */
	private static final String RESOURCE_DOCUMENT = "Documents";
	private static final String RESOURCE_DOCUMENTCONSTRAINT = "DocumentConstraints";
	private static final String RESOURCE_VIEWPREFERENCE = "ViewPreferences";
	private static final String RESOURCE_WORKSPACE = "WorkSpaces";
	private static final String RESOURCE_IMGCONVPROFILE = "ImageConversionProfiles";
	private static final String RESOURCE_PDFEXPORT = "PdfExportSettings";
	private static final String RESOURCE_ASSET = "Assets";

	/**
	 * Variable type strings matched against CHILIVariable.getVariableType in the convert and
	 * compare methods.
	 */
	public static final String DATATYPE_CHECKBOX  =  "checkbox";
	public static final String DATATYPE_DATE  =  "date";
	public static final String DATATYPE_COORDINATE  =  "coordinate";
	public static final String DATATYPE_NUMBER  =  "number";
	public static final String DATATYPE_LIST  =  "list";
	public static final String DATATYPE_SHORTTEXT  =  "string";
	public static final String DATATYPE_LONGTEXT  =  "longtext";
	public static final String DATATYPE_FORMATTEDTEXT  =  "formattedtext";


	/**
	 * Keys into CHILIVariable.getExtraInfo; the two concatenation keys frame each item of a list
	 * value, as the list cases in the convert methods show.
	 */
	public static final String DATATYPE_OPTION_PREFIX  =  "concatenationPrefix";
	public static final String DATATYPE_OPTION_SUFFIX  =  "concatenationSuffix";
	public static final String DATATYPE_OPTION_MAXCHARS  =  "maxLength";

  /**
   * Separator between items of a multi-value attribute; a list variable instead joins its items as
   * suffix followed by prefix.
   */
  private static final String MULTIVALUE_ATTR_SEPARATOR = " | ";


	/**
	 * Shared static caches, each built lazily on first use; invalidateServer resets port and
	 * chiliShare, invalidateEnvironment resets the setup, config, key and thumbnail profile id.
	 */
	private static ChiliWsApi port = null;
	private static String chiliShare = null;
	private static ChiliSetup chiliSetupDataHolder = null;
	/**
	 * volatile so that the unlocked read in getChiliConfig sees a fully loaded config published by
	 * another thread.
	 */
	private static volatile ChiliConfig chiliConfigDataHolder = null;
	private static final Object configLock = new Object();
	private static String chiliApiKey = null;
	/**
	 * Time in milliseconds of the last getChiliApiKey call; 0 means it was never called, which
	 * skips the idle check.
	 */
	private static long chiliApiKeyRefresh = 0;

	private static String chiliThumbProfileId = null;
	/**
	 * Upper bound in milliseconds, two minutes, for the polling in waitForCHILITask.
	 */
	private static final long TIME_OUT = 120000;




	private static final Logger _logger = LogMgr.getLogger(CHILIAPIUtil.class);

	/**
	 * This class holds the Match between Webcenter Attribute and CHILI Variable ::  - Webcenter returns values --
	   CHILI wants the same values wrapped up in some kind of XML
	*/
	public static class CHILIVariableMatch
	{
		private CHILIVariable chiliVar;
		private String attributeId;
		private String attributeValue;
		/**
		 * Unit id of the attribute; both convert methods switch on it, so a null unit throws there
		 * and the value is cleared.
		 */
		private String AttributeUnit;
		private boolean isProjectAttribute;

		/** public CHILIVariableMatch constructor
		 *
		 * @param chiliVar
		 * @param attributeId
		 * @param attributeValue
		 * @param AttributeUnit
		 * @param isProjectAttribute
		 */
		public CHILIVariableMatch (CHILIVariable chiliVar, String attributeId, String attributeValue, String AttributeUnit, boolean isProjectAttribute)
		{
			this.chiliVar = chiliVar;
			this.attributeId = attributeId;
			this.attributeValue = attributeValue;
			this.AttributeUnit = AttributeUnit;
			this.isProjectAttribute = isProjectAttribute;
		}

		public CHILIVariable getChiliVar ()
		{
			return chiliVar;
		}

		/**
		 * The variable is held by reference, so this changes the shared CHILIVariable itself, and
		 * any other holder of it sees the new value.
		 */
		public void setVariableValue (String newValue)
		{
			this.getChiliVar().setVariableValue(newValue);
		}

		/**
		 * Only this match's copy of the attribute value changes; the variable is untouched.
		 */
		public void setAttributeValue (String newValue)
		{
			 this.attributeValue = newValue;
		}


		public String getAttributeId()
		{
			return attributeId;
		}

		public String getAttributeValue()
		{
			return attributeValue;
		}

		public String getAttributeUnit()
		{
			return AttributeUnit;
		}

		public boolean isProjectAttribute()
		{
			return isProjectAttribute;
		}


	}
/**
	 * This class holds a special datatype in CHILI
	 *
	 */
	public static class CHILIVariable
	{
		private String variableName;
		private String variableValue;
		private String variableType;
		/**
		 * Optional per-variable settings keyed by the DATATYPE_OPTION_ names; may be null.
		 */
		private HashMap<String,String> extraInfo;

		/** public CHILIVariable constructor
		 *
		 * @param variableName
		 * @param variableValue
		 * @param variableType
     * @param extraInfo
		 */
		public CHILIVariable (String variableName, String variableValue, String variableType, HashMap<String,String> extraInfo)
		{
			this.variableName = variableName;
			this.variableValue = variableValue;
			this.variableType = variableType;
			this.extraInfo = extraInfo;
		}

		public String getVariableName()
		{
			return variableName;
		}

		public String getVariableValue()
		{
			return variableValue;
		}

		public void setVariableValue(String newValue)
		{
			variableValue = newValue;
		}

		public String getVariableType()
		{
			return variableType;
		}

    public HashMap<String, String> getExtraInfo()
    {
      // A null map is replaced by a new empty one on each call, so callers can use get without a
      // null check, but entries put into that returned map are not kept.
      return (extraInfo == null) ? new HashMap<String, String>() : extraInfo;
    }
		public String toString()
		{
      return "CHILIVariable = {VariableName:" + variableName + "; VariableValue:" + variableValue + "; variableType:" + variableType + "; "+
              "extraInfo: " + extraInfo;
		}
	}

	/**
	 * Placement data for one asset in a document, as held in the map from getUsedAssets; every
	 * value stays a string, with no parsing or unit handling.
	 */
	public static class CHILIAssets
	{
		private String assetID;
		private String assetName;
		private String assetPath;
		private String height;
		private String imgHeight;
		private String imgRotation;
		private String imgWidth;
		private String imgX;
		private String imgY;
		private String missing;
		private String pageName;
		private String pageNum;
		private String rotation;
		private String width;
		private String x;
		private String y;

		public CHILIAssets(String assetID, String assetName, String assetPath, String height, String imgHeight, String imgRotation, String imgWidth, String imgX, String imgY, String missing, String pageName, String pageNum, String rotation, String width, String x, String y) {
			this.assetID = assetID;
			this.assetName = assetName;
			this.assetPath = assetPath;
			this.height = height;
			this.imgHeight = imgHeight;
			this.imgRotation = imgRotation;
			this.imgWidth = imgWidth;
			this.imgX = imgX;
			this.imgY = imgY;
			this.missing = missing;
			this.pageName = pageName;
			this.pageNum = pageNum;
			this.rotation = rotation;
			this.width = width;
			this.x = x;
			this.y = y;
		}

		public String getAssetID() {
			return assetID;
		}

		public void setAssetID(String assetID) {
			this.assetID = assetID;
		}

		public String getAssetName() {
			return assetName;
		}

		public void setAssetName(String assetName) {
			this.assetName = assetName;
		}

		public String getAssetPath() {
			return assetPath;
		}

		public void setAssetPath(String assetPath) {
			this.assetPath = assetPath;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public String getImgHeight() {
			return imgHeight;
		}

		public void setImgHeight(String imgHeight) {
			this.imgHeight = imgHeight;
		}

		public String getImgRotation() {
			return imgRotation;
		}

		public void setImgRotation(String imgRotation) {
			this.imgRotation = imgRotation;
		}

		public String getImgWidth() {
			return imgWidth;
		}

		public void setImgWidth(String imgWidth) {
			this.imgWidth = imgWidth;
		}

		public String getImgX() {
			return imgX;
		}

		public void setImgX(String imgX) {
			this.imgX = imgX;
		}

		public String getImgY() {
			return imgY;
		}

		public void setImgY(String imgY) {
			this.imgY = imgY;
		}

		public String getMissing() {
			return missing;
		}

		public void setMissing(String missing) {
			this.missing = missing;
		}

		public String getPageName() {
			return pageName;
		}

		public void setPageName(String pageName) {
			this.pageName = pageName;
		}

		public String getPageNum() {
			return pageNum;
		}

		public void setPageNum(String pageNum) {
			this.pageNum = pageNum;
		}

		public String getRotation() {
			return rotation;
		}

		public void setRotation(String rotation) {
			this.rotation = rotation;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getX() {
			return x;
		}

		public void setX(String x) {
			this.x = x;
		}

		public String getY() {
			return y;
		}

		public void setY(String y) {
			this.y = y;
		}
	}



	/**
	 * Unlike getResourceId, this searches and then takes the id of the item element whose name
	 * attribute equals resourceName exactly, so other items in the search reply are passed over.
	 */
	private static String getFirstResourceId (AppContext ctx, String resourceType, String resourceName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		//get the ID of a resource from its name.
		ChiliWsApi port =getChiliService(ctx);
		String resourceXml = port.resourceSearch(CHILIAPIUtil.getChiliApiKey(ctx), resourceType, resourceName);
		Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
		String resourceId = CHILIXmlUtil.getMatchingAttributeFromDOMDocument(doc, "item", "id", "name", resourceName);
		return resourceId;
	}

	/**
	 * Fetches by name directly and returns the id of the first item element in the reply;
	 * getImgConvProfileIDByName treats a null result as not found.
	 */
	private static String getResourceId (AppContext ctx, String resourceType, String resourceName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		ChiliWsApi port =getChiliService(ctx);
		String resourceXml = port.resourceItemGetByName(CHILIAPIUtil.getChiliApiKey(ctx), resourceType, resourceName);
		Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
		String resourceId = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
		return resourceId;
	}

	private static List<String> getAllResourceNames (AppContext ctx, String resourceType) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		//get the names of all resources of the given type.
		ChiliWsApi port =getChiliService(ctx);
		// A null name lists every item of the type; the name attribute of each item element is
		// collected in document order.
		String resourceXml = port.resourceSearch(CHILIAPIUtil.getChiliApiKey(ctx), resourceType, null);
		Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
		List<String> resourceNames = CHILIXmlUtil.getAllEntriesAttributeFromDOMDocument(doc, "item", "name");
		return resourceNames;
	}

	/**
	 * Each of the next four lookups passes its own resource type to getFirstResourceId and returns
	 * the id of the item whose name matches.
	 */
	public static String getDocumentIDByName (AppContext ctx, String resourceName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		return getFirstResourceId(ctx,RESOURCE_DOCUMENT,resourceName);
	}

	public static String getDocumentConstraintsIDByName (AppContext ctx, String resourceName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		return getFirstResourceId(ctx,RESOURCE_DOCUMENTCONSTRAINT,resourceName);
	}

	public static String getViewPreferencesIDByName (AppContext ctx,String resourceName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		return getFirstResourceId(ctx,RESOURCE_VIEWPREFERENCE, resourceName);
	}

	public static String getWorkSpaceIDByName (AppContext ctx,String resourceName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		return getFirstResourceId(ctx,RESOURCE_WORKSPACE, resourceName);
	}

	public static List<String> getWorkSpaceNames (AppContext ctx) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		return getAllResourceNames(ctx,RESOURCE_WORKSPACE);
	}

	private static String getImgConvProfileIDByName (AppContext ctx, String resourceName, CHILI_ImageConversionProfile defProfile) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		String imageConvProfileId = getResourceId(ctx,RESOURCE_IMGCONVPROFILE, resourceName);
		// A new profile is created only when the lookup finds nothing and a default profile is
		// given, using that default's XML.
		if (imageConvProfileId == null && defProfile != null)
		{
			//Create a default profile if it doesn't exist yet
			String defprofxml = defProfile.getXmlString();
			ChiliWsApi port =getChiliService(ctx);
			// The new item is named WCRThumb whatever resourceName was; the id of the item in the
			// add reply becomes the result.
			String newResourceXml = port.resourceItemAdd(getChiliApiKey(ctx), RESOURCE_IMGCONVPROFILE, "WCRThumb", "", defprofxml, null);
			Document doc = CHILIXmlUtil.getDomDocument(newResourceXml);
			imageConvProfileId = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
		}
		return imageConvProfileId;
	}




	/**
	 * Waits for the task and reads the url attribute of the result element out of the task's
	 * result string; the task id comes from createCHILIPackage or createCHILIPDF.
	 */
	public static String waitForCHILIDocumentTask (AppContext ctx, String taskId) throws CHILIAPIException, RemoteException, ServiceException, SQLException
	{
		String result = waitForCHILITask (ctx, taskId);
		return CHILIXmlUtil.getAttributeFromXMLString(result, "result", "url");
	}

	/**
	 * Polls the task status until its finished attribute is no longer false, then returns the
	 * result attribute if succeeded is true, and null otherwise.
	 */
	private static String waitForCHILITask (AppContext ctx, String taskId) throws CHILIAPIException, RemoteException, ServiceException, SQLException
	{
		String status = getChiliService(ctx).taskGetStatus(CHILIAPIUtil.getChiliApiKey(ctx),taskId);
		Document doc = CHILIXmlUtil.getDomDocument(status);
		// The clock starts after the first status call, so that first round trip does not count
		// against TIME_OUT.
		long initiated = (new java.util.Date()).getTime();

		String finished = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "finished");
		while (finished.equalsIgnoreCase("false"))
		{
			long now = (new java.util.Date()).getTime();
			// With a 500 ms sleep and a 120000 ms limit, a task that never finishes is polled
			// about 240 times before this throws.
			if (now - initiated > TIME_OUT)
			{
				throw new CHILIAPIException("Connection to CHILI server timed out.");
			}
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException iex)
			{
				// Restores the interrupt flag before turning the interrupt into a
				// CHILIAPIException, so code further up can still see it.
				Thread.currentThread().interrupt();
				throw new CHILIAPIException("Interrupted while waiting for CHILI task.");
			}
			// getChiliApiKey is called again each round, which also resets its idle timer, so the
			// key cannot lapse during a long wait.
			status = getChiliService(ctx).taskGetStatus(getChiliApiKey(ctx),taskId);
			doc = CHILIXmlUtil.getDomDocument(status);

			finished = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "finished");
		}
		final String succeeded = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "succeeded");
		final String result = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "task", "result");
		if (succeeded.equalsIgnoreCase("true"))
		{
			return result;
		}
		else
		{
			return null;
		}
	}


	public static String createCHILIPackage(AppContext ctx, String documentID) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		// Starts packaging as a server task and returns only the task id; pass it to
		// waitForCHILIDocumentTask to get the result url.
		String task = getChiliService(ctx).documentCreatePackage(getChiliApiKey(ctx), documentID, 10);
		String taskid = CHILIXmlUtil.getAttributeFromXMLString(task, "task", "id");
		return taskid;
	}

	public static boolean copyCHILIDocument(AppContext ctx, String originalDocId, String newDocName, String targetFolder) throws RemoteException, ServiceException, SQLException, CHILIAPIException
	{
		// The name check comes first, so a document already carrying newDocName is left as it is;
		// false tells the caller nothing was copied.
		String cloneExistID = CHILIAPIUtil.getDocumentIDByName(ctx, newDocName); // verify if it already exists
		if (StringUtils.checkForValue(cloneExistID)) return false;
		getChiliService(ctx).resourceItemCopy(getChiliApiKey(ctx), RESOURCE_DOCUMENT, originalDocId, newDocName, targetFolder);
		return true;
	}

	public static boolean moveSaveCHILIDocumentCloneToNewDocVersion(AppContext ctx, String originalDocVersionID, String newDocVersionID) throws RemoteException, ServiceException, SQLException, CHILIAPIException
	{
		// The source name is derived from the original version id; if no document carries that
		// name, the method returns false and moves nothing.
		String sourceSaveVersionName = CHILIConst.getSaveCloneCHILIDocumentName(originalDocVersionID);
		String sourceDocID = CHILIAPIUtil.getDocumentIDByName(ctx, sourceSaveVersionName);
		if (!StringUtils.checkForValue(sourceDocID)) return false;
		// newDocVersionID is passed for both of the last two arguments of the move.
		getChiliService(ctx).resourceItemMove(getChiliApiKey(ctx), RESOURCE_DOCUMENT, sourceDocID, newDocVersionID, newDocVersionID);
		return true;
	}

	public static String createCHILIPDF(AppContext ctx, String documentID, String profileName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		// Loads the full export-settings XML by name first, so an unknown name throws before any
		// task is started.
		String pdfProfileXML = getChiliPDFExportSettingsXML(ctx, profileName);
		String task = getChiliService(ctx).documentCreatePDF(getChiliApiKey(ctx), documentID, pdfProfileXML, 9);
		String taskid = CHILIXmlUtil.getAttributeFromXMLString(task, "task", "id");
		return taskid;
	}


	public static String getEditorUrl(AppContext ctx, String documentID, String workspaceID, String viewprefsID, String constraintsID, boolean viewerOnly) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		String urlXml = null;
		// The config flag picks the HTML5 editor call or the other one; both replies are read the
		// same way below.
		if (CHILIAPIUtil.getChiliConfig(ctx).getUseHtml5())
		{
			//Use the HTML5 editor when configured.
			urlXml = getChiliService(ctx).documentGetHtmlEditorURL(getChiliApiKey(ctx), documentID, workspaceID, viewprefsID, constraintsID, viewerOnly, false);
		}
		else
		{
			urlXml = getChiliService(ctx).documentGetEditorURL(getChiliApiKey(ctx), documentID, workspaceID, viewprefsID, constraintsID, viewerOnly, false);
		}
		Document doc = CHILIXmlUtil.getDomDocument(urlXml);
		// Returns the relativeURL attribute of the urlInfo element, not an absolute address.
		String url = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "urlInfo", "relativeURL");
		return url;
	}

	public static String getThumbnailUrl(AppContext ctx, String resourceID) throws ServiceException, CHILIAPIException, SQLException, RemoteException
	{
		// Uses the cached thumbnail profile id, which getChiliThumbnailProfile resolves or creates
		// on first use.
		String urlXml = getChiliService(ctx).resourceItemGetURL(getChiliApiKey(ctx), RESOURCE_DOCUMENT, resourceID, getChiliThumbnailProfile(ctx), 1);
		return CHILIXmlUtil.getAttributeFromXMLString(urlXml, "urlInfo", "url");
	}

	public static String getDocumentXml (AppContext ctx, String resourceID) throws ServiceException, CHILIAPIException, SQLException, RemoteException
	{
		String documentXml = getChiliService(ctx).resourceItemGetXML(getChiliApiKey(ctx), RESOURCE_DOCUMENT, resourceID);
		return documentXml;
	}

	/*
	 * The calls below name the CHILI setup (chiliId) a document lives on. A setup that uses the
	 * REST API is served by ChiliRestUtil with that setup; any other by this class's SOAP port.
	 */
	private static ChiliSetup getChiliSetup(AppContext ctx, String chiliId) throws SQLException, CHILIAPIException
	{
		// The default id reuses the cached default setup; any other id is read through
		// ChiliSetupDB on every call, with no caching.
		ChiliSetup setup = ChiliSetup.DEFAULT_ID.equals(chiliId) ? getDefaultChiliSetup(ctx) : loadChiliSetup(ctx, chiliId);
		if (setup == null)
		{
			throw new CHILIAPIException("Cannot load ChiliSetup " + chiliId + ".");
		}
		return setup;
	}

	public static String getDocumentIDByName (AppContext ctx, String chiliId, String resourceName) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		ChiliSetup setup = getChiliSetup(ctx, chiliId);
		// The SOAP branch does not use chiliId: it talks to the server in the shared config and
		// authenticates with the default setup's key.
		return setup.getUseRestApi() ? ChiliRestUtil.getDocumentIDByName(ctx, setup, resourceName) : getDocumentIDByName(ctx, resourceName);
	}

	public static String getDocumentXml (AppContext ctx, String chiliId, String resourceID) throws ServiceException, CHILIAPIException, SQLException, RemoteException
	{
		ChiliSetup setup = getChiliSetup(ctx, chiliId);
		return setup.getUseRestApi() ? ChiliRestUtil.getDocumentXml(ctx, setup, resourceID) : getDocumentXml(ctx, resourceID);
	}

	/**
	 * Adds an asset from Base64 file data and returns the new item's XML.
	 */
	public static String getNewResourceXML(AppContext ctx, String chiliId, String newName, String folder, String encodedString) throws ServiceException, CHILIAPIException, SQLException, RemoteException, UnsupportedEncodingException
	{
		ChiliSetup setup = getChiliSetup(ctx, chiliId);
		if (setup.getUseRestApi())
		{
			return ChiliRestUtil.getNewResourceXML(ctx, setup, newName, folder, encodedString);
		}
		// The XML argument is null and the Base64 data goes in the last argument, adding the file
		// to the given folder as an asset.
		return getChiliService(ctx).resourceItemAdd(getChiliApiKey(ctx), RESOURCE_ASSET, newName, folder, null, encodedString);
	}

	/**
	 * Replaces the whole XML of a resource item.
	 */
	public static void resourceItemSave(AppContext ctx, String chiliId, String resourceName, String resourceID, String xml) throws ServiceException, CHILIAPIException, SQLException, RemoteException
	{
		ChiliSetup setup = getChiliSetup(ctx, chiliId);
		if (setup.getUseRestApi())
		{
			ChiliRestUtil.resourceItemSave(ctx, setup, resourceName, resourceID, xml);
		}
		else
		{
			getChiliService(ctx).resourceItemSave(getChiliApiKey(ctx), resourceName, resourceID, xml);
		}
	}

	public static void registerCHILIDocument(AppContext ctx, String folderName, String documentName, String documentPath, String assetLocation, String fontLocation) throws RemoteException, ServiceException, CHILIAPIException, SQLException
	{
		// Creates a document from the package at documentPath, passing the asset and font
		// locations through unchanged.
		getChiliService(ctx).documentCreateFromChiliPackage(getChiliApiKey(ctx), folderName, documentName, documentPath, assetLocation, fontLocation);
	}

	public static void removeCHILIDocument(AppContext ctx, String documentName, boolean removefolder) throws RemoteException, ServiceException, CHILIAPIException, SQLException
	{
		String chiliDocId = CHILIAPIUtil.getDocumentIDByName(ctx,documentName);
		// A name with no matching document is skipped without error.
		if (StringUtils.checkForValue(chiliDocId))
			removeCHILIDocumentByID(ctx, chiliDocId, removefolder);
	}

	public static void removeCHILIDocumentByID(AppContext ctx, String chiliDocumentID, boolean removefolder) throws RemoteException, ServiceException, CHILIAPIException, SQLException
	{
		getChiliService(ctx).resourceItemDelete(getChiliApiKey(ctx), RESOURCE_DOCUMENT, chiliDocumentID);
		if (removefolder)
		{
			// The folder delete reuses the document id as its path argument and runs only after
			// the item delete has returned.
			getChiliService(ctx).resourceFolderDelete(getChiliApiKey(ctx),RESOURCE_DOCUMENT, chiliDocumentID);	
		}
	}

	public static boolean checkCHILIEnvironmentConnection(AppContext ctx) throws RemoteException, ServiceException, SQLException, CHILIAPIException
	{
		boolean retval = false;
		try
		{
			String apiKey = null;

			// Clearing the cached key forces getChiliApiKey to generate a new one, so this tests
			// the default setup's login against the server.
			chiliApiKey = null;
			apiKey = getChiliApiKey(ctx);
			retval = StringUtils.checkForValue(apiKey);
		}
		catch (Exception ce)
		{
        	// On failure the key is cleared again so later calls start over; the exception still
        	// propagates.
        	chiliApiKey = null;
            throw ce;
		}
		return retval;
	}

	public static boolean checkCHILIServerConnection(AppContext ctx) throws ServiceException, CHILIAPIException, SQLException
	{
		boolean retval = false;
		try
		{
			// Drops the cached port and share so both are rebuilt from the current config.
			invalidateServer();
			port = getChiliService(ctx);

			String keyXml = null;
    		try
    		{
    			// getServerDate serves only as a round-trip probe; its reply is checked just for
    			// yielding a non-null document.
    			keyXml = port.getServerDate();
    		}
    		catch (java.rmi.RemoteException rex)
    		{
				_logger.log(Level.SEVERE, "checkCHILIServerConnection", rex);
        		throw new CHILIAPIException("Cannot connect to the CHILI server. Check the CHILI server URL.");
    		}
    		Document doc = CHILIXmlUtil.getDomDocument(keyXml);
    		if (doc != null)
    		{
    			//Now check the CHILI share
    			chiliShare = CHILIAPIUtil.getChiliShare(ctx);
    			// The share path must exist as seen from this process; a missing directory fails
    			// the check even though the server answered.
    			File directory = new File(chiliShare);
        		if (!directory.exists())
        		{
        			throw new CHILIAPIException("Cannot access CHILI share.");
        		}
    			retval = true;
    		}
		}
		catch (Exception ce)
		{
        	// Any failure leaves port null, so the next call builds a new one.
        	port = null;
            throw ce;
		}
		return retval;
	}

	public static boolean checkCHILIThumbProfile(AppContext ctx) throws SQLException, RemoteException, CHILIAPIException, ServiceException
	{
		boolean retval = false;
		try
		{
			// Clearing first makes getChiliThumbnailProfile look up the profile again, creating it
			// if it is missing.
			chiliThumbProfileId = null;
			chiliThumbProfileId = CHILIAPIUtil.getChiliThumbnailProfile(ctx);
			retval = StringUtils.checkForValue(chiliThumbProfileId);
		}
		catch (Exception ce)
		{
			chiliThumbProfileId = null;
			throw ce;
		}
		return retval;
	}

	public static boolean checkCHILIPDFExportSettings(AppContext ctx, String resourceName)
	{
		String pdfExportSettingsId = null;
		try
		{
			// Any failure, including a missing config or key, is logged and reported as false
			// instead of thrown.
			pdfExportSettingsId = getResourceId(ctx, RESOURCE_PDFEXPORT, resourceName);
		}
		catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "checkCHILIPDFExportSettings", ex);
			pdfExportSettingsId = null;
		}
		return StringUtils.checkForValue(pdfExportSettingsId);
	}
	
	/**
	 * Resets the server caches only; the API key and config stay cached until
	 * invalidateEnvironment.
	 */
	public static void invalidateServer()
	{
		port = null;
		chiliShare = null;		
	}

	public static void invalidateEnvironment()
	{
    	// Resets the environment caches; a port built from the old config is kept until
    	// invalidateServer.
    	chiliSetupDataHolder = null;
    	chiliConfigDataHolder = null;
    	chiliApiKey = null;
    	chiliThumbProfileId = null;
    }

	private static String getChiliApiKey(AppContext ctx) throws ServiceException, RemoteException, CHILIAPIException, SQLException
	{
		// Idle expiry: the key is dropped when more than 300000 ms have passed since the previous
		// call, not since it was made. Calls at 0 s and 200 s keep it; a next call at 600 s clears
		// it.
		Long now =  (new java.util.Date()).getTime();
		if (chiliApiKeyRefresh != 0 && now - chiliApiKeyRefresh > 300000) //Refresh the key after 5 minutes
		{
			chiliApiKey = null;
		}
		// Updated on every call, including calls that reuse the key, so steady use keeps one key
		// alive indefinitely.
		chiliApiKeyRefresh = now;
		String key = chiliApiKey;
		if (key == null)
		{
			// The default setup supplies the environment name, login and password used to generate
			// the key.
			chiliSetupDataHolder = CHILIAPIUtil.getDefaultChiliSetup(ctx);
			if (chiliSetupDataHolder != null)
    		{
    			port = CHILIAPIUtil.getChiliService(ctx);
    			String keyXml = port.generateApiKey(chiliSetupDataHolder.getEnvironmentName(), chiliSetupDataHolder.getUserLogin(), chiliSetupDataHolder.getUserPassword());			
	    		Document doc = CHILIXmlUtil.getDomDocument(keyXml);
	    		// A reply whose succeeded attribute is not true throws with the server's
	    		// errorMessage, and no key is cached.
	    		if (!CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "succeeded").equals("true"))
				{
					throw new CHILIAPIException(CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "errorMessage"));
				}
	    		key = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "apiKey", "key");
	    		chiliApiKey = key;
    		}
			
		}
		return key;
	}

	private static ChiliWsApi getChiliService(AppContext ctx) throws ServiceException, SQLException, CHILIAPIException
	{
    	if (port == null)
    	{
    		// The port is built once from the config's server URL and reused by every call until
    		// invalidateServer or a failed checkCHILIServerConnection clears it.
    		ChiliConfig conf = CHILIAPIUtil.getChiliConfig(ctx);
    		if (conf == null)
    		{
    			throw new CHILIAPIException("Cannot load CHILI config.");
    		}
    		ChiliWs service = new ChiliWsLocator(conf.getServerUrl());
			port = service.getmainSoap();
    	}
		return port;
	}

	public static String getChiliShare(AppContext ctx) throws SQLException, CHILIAPIException
	{
    	if (chiliShare == null)
    	{
    		ChiliConfig conf = CHILIAPIUtil.getChiliConfig(ctx);
    		if (conf == null)
    		{
    			throw new CHILIAPIException("Cannot load CHILI config.");
    		}
    		// Cached after the first read; a changed config is not seen until invalidateServer
    		// clears it.
    		chiliShare = conf.getServerShare();
    	}
		return chiliShare;
	}

	public static String getExtendedChiliShare(AppContext ctx) throws SQLException, CHILIAPIException
	{
		String chiliShareExtPath = null;
    	String chiliShareRoot = CHILIAPIUtil.getChiliShare(ctx);
    	String envName = CHILIAPIUtil.getDefaultChiliSetup(ctx).getEnvironmentName();

    	if (StringUtils.checkForValue(chiliShareRoot) && StringUtils.checkForValue(envName))
    	{
	    	// The environment name becomes a subfolder joined with a backslash, e.g. root R and
	    	// environment Env1 give R\Env1.
	    	chiliShareExtPath = chiliShareRoot + "\\"+ envName;

			File chiliShareExtDir = new File(chiliShareExtPath);
			if (!chiliShareExtDir.exists())
			{
	            // Created on demand; if mkdirs fails this throws rather than return a path that
	            // does not exist.
	            if (!chiliShareExtDir.mkdirs()) 
	            {
	                throw new CHILIAPIException("Couldn't create custom workspace CHILI share folder for CHILI Workspace: " + envName);
	            }				
			}
    	}

		// Null when either the share root or the environment name is empty.
		return chiliShareExtPath;
	}

	private static String getChiliThumbnailProfile(AppContext ctx) throws SQLException, RemoteException, CHILIAPIException, ServiceException
	{
    	if (chiliThumbProfileId == null)
    	{
			// The default profile is used only if no WCRThumb profile exists yet, in which case
			// one is added from this object's XML.
			CHILI_ImageConversionProfile defProfile = new CHILI_ImageConversionProfile();  //here we could set all kinds of default values
			chiliThumbProfileId = CHILIAPIUtil.getImgConvProfileIDByName(ctx,"WCRThumb", defProfile);
			// If both lookup and creation fail, nothing is cached, so the next call tries again.
			if (chiliThumbProfileId == null)
			{
				throw new CHILIAPIException("Invalid thumbnail profile name: WCRThumb");
			}
    	}
		return chiliThumbProfileId;
	}

	private static String getChiliPDFExportSettingsXML(AppContext ctx, String name) throws SQLException, RemoteException, CHILIAPIException, ServiceException
	{
		// The whole item XML from the name lookup is returned, not the id; the id is read only to
		// detect an unknown name.
		String resourceXml = getChiliService(ctx).resourceItemGetByName(getChiliApiKey(ctx), RESOURCE_PDFEXPORT, name);
		Document doc = CHILIXmlUtil.getDomDocument(resourceXml);
		String resourceId = CHILIXmlUtil.getFirstEntryAttributeFromDOMDocument(doc, "item", "id");
		if (resourceId == null)
		{
			throw new CHILIAPIException("Invalid PDF Export Settings name: " + name);
		}
		return resourceXml;
	}


	private static ChiliConfig loadChiliConfig(AppContext ctx) throws SQLException
	{
		ChiliConfig config = new ChiliConfig();
		ProfileDefaultDB profileDefDB = new ProfileDefaultDB();
		// load fills config in place; false means no stored defaults, reported to callers as null.
		boolean ret = profileDefDB.load(ctx, config);
		if (ret)
		{
			return config;
		}
		else
		{
			return null;
		}
	}

	private static ChiliSetup loadChiliSetup(AppContext ctx, String setupId) throws SQLException
	{
		ChiliSetupDB setupDB = new ChiliSetupDB();
		ChiliSetup object = new ChiliSetup();
		boolean ret = setupDB.load(ctx, setupId, object);
		if (ret)
		{
			return object;
		}
		else
		{
			return null;
		}
	}

	private static ChiliSetup getDefaultChiliSetup(AppContext ctx) throws SQLException, CHILIAPIException
	{
		if (chiliSetupDataHolder == null)
		{
			// The default setup is loaded by this fixed id once and kept until
			// invalidateEnvironment.
			ChiliSetup object = loadChiliSetup(ctx, "00001_0000000001");
			if (object == null)
			{
				throw new CHILIAPIException("Cannot load ChiliSetup.");
			}
			else
			{
				chiliSetupDataHolder = object;
			}
		}
		return chiliSetupDataHolder;
	}

	public static ChiliConfig getChiliConfigWithoutLoading ()
	{
		// Returns the cached config or null, never loading it.
		return chiliConfigDataHolder;
	}

	public static ChiliConfig getChiliConfig(AppContext ctx) throws SQLException, CHILIAPIException
	{
		//Check if there is an immediately available local copy
		ChiliConfig chiliConfigLocalCopy = chiliConfigDataHolder;
		if (chiliConfigLocalCopy != null)
		{
			return chiliConfigLocalCopy;
		}
		else
		{
			//CHILI config is _not_ loaded.
			//Lock the CHILI config holder so that a "slow" client won't overwrite a CHILI config loaded by a "fast" client.
			synchronized (configLock)
			{
				chiliConfigLocalCopy = chiliConfigDataHolder;//Somebody could have loaded by now, in the meantime
				if (chiliConfigLocalCopy == null)
				{
					// Loading happens under the lock, so concurrent first callers load at most
					// once; a failed load throws and leaves the cache empty for a retry.
					chiliConfigLocalCopy = loadChiliConfig(ctx);
					if (chiliConfigLocalCopy == null)
					{
						throw new CHILIAPIException("Cannot load ChiliConfig.");
					}
					else
					{
						// Writing the volatile field last publishes only a complete config to the
						// unlocked fast path above.
						chiliConfigDataHolder = chiliConfigLocalCopy;
					}
				}
			}
		}
		return chiliConfigLocalCopy;
	}



	public static String getChiliVariablesXml(AppContext ctx, String docVersionCHILIId) throws SQLException, CHILIAPIException, RemoteException, ServiceException
	{
		// Returns the variable definitions XML unchanged; getChiliVariables parses it.
		String definitionsXml = getChiliService(ctx).documentGetVariableDefinitions(CHILIAPIUtil.getChiliApiKey(ctx), docVersionCHILIId);
		return definitionsXml;
	}

	public static HashMap<String, CHILIVariable> getChiliVariables(String xml) throws SQLException, CHILIAPIException, RemoteException, ServiceException
	{
		HashMap<String, CHILIVariable> retMap = new HashMap<String, CHILIVariable> ();
		// The empty map created above is discarded; the map parsed by CHILIXmlUtil is returned.
		retMap = CHILIXmlUtil.readVariablesFromXml(xml);
		return retMap;
	}

	public static String getModifiedChiliVariablesXml(String xml, List<CHILIVariableMatch> matches) throws SQLException, CHILIAPIException, RemoteException, ServiceException
	{
		return CHILIXmlUtil.modifyXmlWithMatches(xml,matches);
	}

	/**
	 * Rewrites each match's variable value in place, from the variable format into the attribute
	 * format chosen by attribute unit and variable type; matches with a null variable value are
	 * skipped.
	 */
	public static void convertVariableValuesInMatches (List<CHILIVariableMatch> matches)
	{
		for (CHILIVariableMatch match : matches)
		{
			String variableValue = match.getChiliVar().getVariableValue();
			String variableType = match.getChiliVar().getVariableType();
			String attributeUnit = match.getAttributeUnit();
			if (variableValue != null)
			{
				// Anything thrown below, including the NullPointerException from switching on a
				// null unit or type, is logged and clears the value to an empty string.
				try
				{
					//Convert CHILI to Webcenter
					switch (attributeUnit)
					{
						case "00001_0000000001":
							switch(variableType)
							{
								// Yes or true, in any case, becomes yes; every other value, such
								// as false or No, becomes no.
								case CHILIAPIUtil.DATATYPE_CHECKBOX:
								{
									//Convert chili to WCR
									if (variableValue.equalsIgnoreCase(CHILIAPIUtil.CHILI_CHECKBOX_ON_OLD) ||
											variableValue.equalsIgnoreCase(CHILIAPIUtil.CHILI_CHECKBOX_ON_V4))
									{
										match.setVariableValue(CHILIAPIUtil.WEBCENTER_CHECKBOX_ON);
									}
									else
									{
										match.setVariableValue(CHILIAPIUtil.WEBCENTER_CHECKBOX_OFF);
									}
								}
								break;
								case CHILIAPIUtil.DATATYPE_LIST:
								{
									
									// Items are framed by prefix and suffix. With prefix [ and
									// suffix ], the value [a][b] loses the trailing ] and the
									// leading [ to give a][b, and each ][ then becomes the
									// separator: a | b.
									String prefix = match.getChiliVar().getExtraInfo().get(DATATYPE_OPTION_PREFIX);
									String suffix = match.getChiliVar().getExtraInfo().get(DATATYPE_OPTION_SUFFIX);
									if (prefix == null)
										prefix = "";
									if (suffix == null)
										suffix = "";
									
									// Lists with neither prefix nor suffix set, or values no
									// longer than prefix plus suffix, are left as they are.
									if (StringUtils.checkForValue(prefix+suffix) && variableValue.length() > (prefix+suffix).length())
									{
										variableValue = variableValue.substring(0, variableValue.length()-suffix.length());
										variableValue = variableValue.substring(prefix.length());
										match.setVariableValue(variableValue.replaceAll(Pattern.quote(suffix + prefix), MULTIVALUE_ATTR_SEPARATOR));
									}
								}
								default:
							}

							break;
						case "00001_0000000020":
							switch (variableType)
							{
								case CHILIAPIUtil.DATATYPE_DATE:
									try
									{
										//Sat Jan 07 00:00:00 GMT-0500 2017
										DateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy");
										Date date = formatter.parse(variableValue);
										match.setVariableValue(Long.toString(date.getTime()));
									}
									catch (NumberFormatException nfe)
									{
										match.setVariableValue("");
									}
									break;
								default:
									// Under the date unit, any other variable type is cleared.
									match.setVariableValue("");
							}
							break;
						case "00001_0000000004":
						case "00001_0000000003":
						case "00001_0000000002":
						case "00001_0000000005":
						case "00001_0000000007":
						case "00001_0000000006":
							switch (variableType)
							{
								case CHILIAPIUtil.DATATYPE_COORDINATE:
									// Only the local copy loses the suffix, e.g. 12.5 mm becomes
									// 12.5 before parsing.
									if (variableValue.endsWith(CHILI_COORDINATE_SUFFIX))
									{
										variableValue = variableValue.substring(0, variableValue.length()-CHILI_COORDINATE_SUFFIX.length());
									}
									break;
								default:
							}

							boolean formatOk = false;
							try
							{
								//integer unit
								if (attributeUnit.equals("00001_0000000002"))
								{
									// For this unit the value must be a whole number and is stored
									// in double form, e.g. 7 or 7 mm becomes 7.0, while 7.5 fails
									// and is cleared.
									int i = Integer.parseInt(variableValue);
									match.setVariableValue(Double.toString(i));
								}
								else
								{
									// Other units accept any double, normalised by
									// Double.toString, e.g. 3 becomes 3.0.
									double d = Double.parseDouble(variableValue);
									match.setVariableValue(Double.toString(d));
								}
								formatOk=true;
							}
							catch (NumberFormatException nfx) {}
							if (!formatOk)
							{
								match.setVariableValue("");
							}
							break;
						case "00001_0000000021":
							switch (variableType)
							{
								case CHILIAPIUtil.DATATYPE_FORMATTEDTEXT:
									// HTML markup is reduced to plain text.
									match.setVariableValue(HTMLUtil.getPlainTextFromHTML(variableValue));
									break;
								default:
							}
							break;
						default:
					}
					//apply for all String Attributes and basically when we get a Richtext.
					if (variableType.equals(CHILIAPIUtil.DATATYPE_FORMATTEDTEXT))
					{
						match.setVariableValue(HTMLUtil.getPlainTextFromHTML(variableValue));
					}
				}
				catch (Exception ex)
				{
					_logger.log(Level.WARNING, "convertVariableValuesInMatches", ex);
					match.setVariableValue("");
				}
			}
		}
	}

	/**
	 * Reverse of convertVariableValuesInMatches: rewrites each match's attribute value into the
	 * variable format chosen by variable type and attribute unit. Null attribute values are
	 * skipped, and any exception, including one from a null type or unit, is logged and clears the
	 * value.
	 */
	public static void convertAttributeValuesInMatches (List<CHILIVariableMatch> matches)
	{
		for (CHILIVariableMatch match : matches)
		{
			String attributeValue = match.getAttributeValue();
			String attributeUnit = match.getAttributeUnit();
			String variableType = match.getChiliVar().getVariableType();
			if (attributeValue != null)
			{
				try
				{
					switch (variableType)
					{
						case CHILIAPIUtil.DATATYPE_CHECKBOX:
						{
							switch (attributeUnit)
							{
								// Empty stays empty; yes in any case becomes Yes and anything else
								// No, always in the older spelling.
								case "00001_0000000001":
									//Convert WCR to Chili
									match.setAttributeValue(StringUtils.checkForValue(attributeValue)?
											(attributeValue.equalsIgnoreCase(CHILIAPIUtil.WEBCENTER_CHECKBOX_ON)?
													CHILIAPIUtil.CHILI_CHECKBOX_ON_OLD: CHILIAPIUtil.CHILI_CHECKBOX_OFF_OLD):
											"");
									break;
								default:
									match.setAttributeValue("");
							}
							break;
						}
						case CHILIAPIUtil.DATATYPE_DATE:
							switch (attributeUnit)
							{
								case "00001_0000000020":
									try
									{
										// Expects epoch milliseconds and formats them in the JVM
										// default time zone and locale, using the same pattern the
										// variable side parses; non-numeric input is cleared.
										Date date = new Date(Long.parseLong(attributeValue));
										DateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy");
										match.setAttributeValue(formatter.format(date));
									}
									catch (NumberFormatException nfe)
									{
										match.setAttributeValue("");
									}
									break;
								default:
									match.setAttributeValue("");
							}
							break;
						case CHILIAPIUtil.DATATYPE_COORDINATE:
							switch (attributeUnit)
							{
								case "00001_0000000001":
									boolean formatOk = false;
									// Values already carrying the suffix are kept only if the part
									// before it is numeric: 12.5 mm stays, while 12.5 or abc mm
									// become empty.
									if (attributeValue.endsWith(CHILI_COORDINATE_SUFFIX))
									{
										try
										{
											Double.parseDouble(attributeValue.substring(0, attributeValue.length()-CHILI_COORDINATE_SUFFIX.length()));
											formatOk=true;
										}
										catch (NumberFormatException nfx) {}
									}
									if (!formatOk)
									{
										match.setAttributeValue("");
									}
									break;
								case "00001_0000000004":
								case "00001_0000000003":
								case "00001_0000000002":
									// Non-empty values get the suffix, e.g. 12.5 becomes 12.5 mm,
									// without a numeric check; empty stays empty.
									if (StringUtils.checkForValue(attributeValue))
									{
										match.setAttributeValue(attributeValue+CHILI_COORDINATE_SUFFIX);
									}
									break;
								default:
									match.setAttributeValue("");

							}
							break;
						case CHILIAPIUtil.DATATYPE_NUMBER:
						{
							boolean formatOk = false;
							try
							{
								// Numeric values are kept unchanged, e.g. 3 stays 3 rather than
								// 3.0; anything else is cleared.
								Double.parseDouble(attributeValue);
								formatOk=true;
							}
							catch (NumberFormatException nfx) {}
							if (!formatOk)
							{
								match.setAttributeValue("");
							}
							break;
						}
						case CHILIAPIUtil.DATATYPE_LIST:
						{
							String prefix = match.getChiliVar().getExtraInfo().get(DATATYPE_OPTION_PREFIX);
							String suffix = match.getChiliVar().getExtraInfo().get(DATATYPE_OPTION_SUFFIX);
							if (prefix == null)
								prefix = "";
							if (suffix == null)
								suffix = "";
							
							// Inverse of the variable-side list case: with prefix [ and suffix ],
							// a | b first becomes [a | b] and then [a][b].
							if (StringUtils.checkForValue(attributeValue) && StringUtils.checkForValue(prefix+suffix))
							{
								attributeValue = prefix + attributeValue + suffix;
								// String.replace is literal, so the separator needs no quoting
								// here, whereas the variable side uses a regex and Pattern.quote.
								match.setAttributeValue(attributeValue.replace(MULTIVALUE_ATTR_SEPARATOR, suffix + prefix));
							}
						}
						break;
						case CHILIAPIUtil.DATATYPE_FORMATTEDTEXT:
							switch (attributeUnit)
							{
							case "00001_0000000021":
								break;
							default:
							}
							break;
						default:
					}
					//apply for all String Attributes and basically when we get a Richtext.
					if (attributeUnit.equals("00001_0000000021"))
					{
						match.setAttributeValue(HTMLUtil.getPlainTextFromHTML(attributeValue));
					}
				}
				catch (Exception ex)
				{
					_logger.log(Level.WARNING, "convertAttributeValuesInMatches", ex);
					match.setAttributeValue("");
				}
			}


		}
	}

	/**
	 * Compares the two sides of a match after normalising both to a common form; any exception,
	 * such as a null value or an unparseable number, yields false instead of propagating.
	 */
	public static boolean variableValueMatchesAttribute (CHILIVariableMatch match)
	{
		try
		{
			String variableType = match.getChiliVar().getVariableType();
			switch (variableType)
			{
				case CHILIAPIUtil.DATATYPE_CHECKBOX:
					// The variable is on when it is true or Yes in any case; the attribute must
					// then be exactly yes, and otherwise exactly no, compared case-sensitively.
					if (match.getChiliVar().getVariableValue().equalsIgnoreCase(CHILIAPIUtil.CHILI_CHECKBOX_ON_V4) ||
							match.getChiliVar().getVariableValue().equalsIgnoreCase(CHILIAPIUtil.CHILI_CHECKBOX_ON_OLD))
					{
						return (StringUtils.checkForValue(match.getAttributeValue()) && match.getAttributeValue().equals(CHILIAPIUtil.WEBCENTER_CHECKBOX_ON));
					}
					else
					{
						return (StringUtils.checkForValue(match.getAttributeValue()) && match.getAttributeValue().equals(CHILIAPIUtil.WEBCENTER_CHECKBOX_OFF));
					}
				case CHILIAPIUtil.DATATYPE_COORDINATE:
					String attributeValue = match.getAttributeValue();
					String variableValue = match.getChiliVar().variableValue;
					// Both sides drop a trailing mm before the numeric comparison, so 10 mm and
					// 10.0 are equal.
					if (attributeValue != null && attributeValue.endsWith(CHILIAPIUtil.CHILI_COORDINATE_SUFFIX))
					{
						attributeValue = attributeValue.substring(0, attributeValue.length()-CHILIAPIUtil.CHILI_COORDINATE_SUFFIX.length());
					}
					if (variableValue != null && variableValue.endsWith(CHILIAPIUtil.CHILI_COORDINATE_SUFFIX))
					{
						variableValue = variableValue.substring(0, variableValue.length()-CHILIAPIUtil.CHILI_COORDINATE_SUFFIX.length());
					}
					return Double.parseDouble(attributeValue) == Double.parseDouble(variableValue);
				case CHILIAPIUtil.DATATYPE_NUMBER:
					// Numbers compare by value, so 3 and 3.00 match.
					return Double.parseDouble(match.attributeValue) == Double.parseDouble(match.getChiliVar().variableValue);
				case CHILIAPIUtil.DATATYPE_FORMATTEDTEXT:
					attributeValue = match.getAttributeValue();
					String unit = match.getAttributeUnit();
					// Attribute HTML is stripped only for this unit, while the variable side is
					// always trimmed and stripped.
					if (unit.equals("00001_0000000021"))
					{
						attributeValue = HTMLUtil.getPlainTextFromHTML (attributeValue);
					}
					return (attributeValue.equals(HTMLUtil.getPlainTextFromHTML(match.getChiliVar().getVariableValue().trim())));
				default:
					// Other types need an exact match with the trimmed variable value; the
					// attribute itself is not trimmed.
					return (match.getAttributeValue().equals(match.getChiliVar().getVariableValue().trim()));
			}
		}
		catch (Exception ex)
		{
			return false;
		}

	}

	public static void deleteFolderResource  (AppContext ctx, String resourceType, String id) throws RemoteException, CHILIAPIException, ServiceException, SQLException
	{
		// Deletes a folder directly by the given id under the given resource type, with no name
		// lookup.
		getChiliService(ctx).resourceFolderDelete(CHILIAPIUtil.getChiliApiKey(ctx),resourceType, id);
	}





	public static String getUsedAssetsXml(AppContext ctx, String docVersionCHILIId) throws SQLException, CHILIAPIException, RemoteException, ServiceException
	{
		String definitionsXml = getChiliService(ctx).documentGetUsedAssets(CHILIAPIUtil.getChiliApiKey(ctx), docVersionCHILIId);
		return definitionsXml;
	}

	public static HashMap<String, CHILIAssets> getUsedAssets(String xml) throws SQLException, CHILIAPIException, RemoteException, ServiceException
	{
		HashMap<String, CHILIAssets> retMap = new HashMap<String, CHILIAssets>();
		// As in getChiliVariables, the initial empty map is replaced by the parsed one.
		retMap = CHILIXmlUtil.readAssetsFromXml(xml);
		return retMap;
	}
}
