/*
 * Packs a design job into a zip, runs an external automation executable on it, and collects what
 * the executable produces. Callers pass the design properties, mediastrip, rules file and optional
 * thumbnail to the constructor. They then call setColorParameters, setWebCenterDetails and
 * setArtworkFile, and finally createCCJAssets, because the section builders read the fields those
 * setters fill. createCCJAssets joins the section strings into a job XML, zips it with the
 * mediastrip XML and the referenced files into a temporary .ccjz file, and passes that file to
 * createCCJFile. createCCJFile runs a key executable under a class-wide lock, and that run's
 * result callback starts the automation executable; the automation callbacks fill a CCJAssets
 * holder with the exit code and renamed output files.
 */
package com.dorviza.webcenter.color;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.external.process.ProcessExecutionResult;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.profile.defaults.ProfileDefaultFeatureFlags;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Contains all util functions required for the CCAutomationTool
 *
 */
public class ColorCertUtils
{
    private static final Logger _logger = LogMgr.getLogger(ColorCertUtils.class);
	/**
	 * Each JOBDETAILS_* value is used twice: as the key looked up in designDetails and, through
	 * getKeyValue, as the XML element name, so changing one changes the element written into the
	 * job XML.
	 */
	public static final String JOBDETAILS_NAME = "JobName";
	public static final String JOBDETAILS_NO = "JobNo";
	public static final String JOBDETAILS_CUSTOMER = "Customer";
	public static final String JOBDETAILS_BU = "BusinessUnit";
	public static final String JOBDETAILS_BRAND = "Brand";
	public static final String JOBDETAILS_VARIETY = "Variety";
	public static final String JOBDETAILS_UPC = "UPC";
	public static final String JOBDETAILS_PRODUCTORDERNO = "ProdOrdNo";
	public static final String JOBDETAILS_AWTARGET = "ArtworkTarget";
	public static final String JOBDETAILS_ORIENTATION = "Orientation";
	public static final String JOBDETAILS_SCREENCOUNT = "ScreenCount";
	public static final String JOBDETAILS_SCREENTYPE = "ScreenType";
	public static final String JOBDETAILS_LOTSIZE = "LotSize";
	public static final String JOBDETAILS_SUPPLYAS = "SupplyAs";
	public static final String JOBDETAILS_PRINTER = "Printer";
	public static final String JOBDETAILS_PRINTERNAME = "PrintName";
	public static final String JOBDETAILS_SEPARATOR = "Separator";
	public static final String JOBDETAILS_SEPARATORNAME = "SepName";

	/**
	 * Element names for the job XML built by the create*Section methods; only the string values
	 * reach the output.
	 */
	private static final String AUTOMATION = "Automation";
	private static final String WEBCENTER = "WebCenter";
	private static final String JOBDETAILS = "JobDetails";
	private static final String DESIGN = "Design";
	private static final String SEPARATOR = "Separator";
	private static final String PRINTER = "Printer";
	private static final String CCPROFILE = "CCProfile";
	private static final String RULES = "CCRules";
	private static final String CONDITION = "Condition1";
	private static final String MISC = "Misc";
	private static final String PREVIEW = "JobPreview";
	private static final String MEDIASTRIP_CUST = "Mediastrip";
	private static final String PRESSSETUP = "PressSetup";
	private static final String MEDIASTRIP_OUTPUT = "MediastripOutput";
	/**
	 * These three are public while the other Misc field names are private; they are written as
	 * element names inside the MediastripOutput block.
	 */
	public static final String MEDIASTRIP_WIDTH = "PatchWidth";
	public static final String MEDIASTRIP_HEIGHT = "PatchHeight";
	public static final String  MEDIASTRIP_TYPE = "StripType";
	private static final String MEDIASTRIP_ALLOWOVERPRINT = "AllowOverprint";
	private static final String MEDIASTRIP_ATTACHFLEXOSTRIP = "AttachFlexoSupportStrip";
	private static final String MEDIASTRIP_COMBINECOLORS = "CombineInksAndSpotColors";
	private static final String MEDIASTRIP_DEVICELAY = "DeviceLayout";
	private static final String MEDIASTRIP_DEVICEN = "UseDeviceN";
	private static final String MEDIASTRIP_EXCLDIVIDERS = "ExcludeDividers";
	private static final String CGATSPROFILE = "CGATSProfile";
	private static final String ICCPROFILE = "ICCProfile";
	private static final String PDFFile = "PDFFile";

	/**
	 * Field names in the WebCenter section; DOCUMENTGUID carries the feedback query string from
	 * createFeedbackURL rather than an identifier.
	 */
	private static final String DOCUMENTGUID = "EskoWCDocumentGUID";
	private static final String PROJECTGUID = "EskoWCProjectGUID";
	private static final String WEBURl = "EskoWCURL";
	private static final String VERSION = "Version";
	private static final String JOBNAME ="JobName";
	public static final String PRESSSETUP_PRINTPROCESS = "PrintProcess";
	private static final String PRESS = "Press";
	private static final String NAME = "Name";
	private static final String FILE = "File";
	private static final String AUTOLOAD = "AutoLoad";
	/**
	 * Capitalised literals written as field values, e.g. AutoLoad becomes "True" or "False"
	 * depending on the autoload flag.
	 */
	private static final String FALSE = "False"; 
	private static final String TRUE = "True";
	private static final String NEWLINE = "\n";
	private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
	/**
	 * The bracketed placeholder parameters are appended verbatim without URL encoding, while
	 * projectid, ccjname and checklistitem go through appendToURL and are encoded.
	 */
	private static final String SCORECARD_SDK = "SetScoreCardValues.jsp";
	private static final String CHECKLIST_NAME = "ScoreCard feedback received";
	private static final String SCORECARD_REPORT_URL = "screportverid=[ScoreCardReportID]";
	private static final String SCORECARD_VALUE_URL = "scvalue=[ScoreCardValue]";
	private static final String SCORECARD_PRODDATE_URL = "scdate=[ScoreCardProductionDate]";

	/**
	 * Compared case-insensitively in getProfileType, so "ICC" and "icc" map to the same profile
	 * type.
	 */
	private static final String ICC_EXT = "icc";
	private static final String CGATS_EXT = "cgats";
	private static final String CCP_EXT = "ccp";
	private static final String TXT_EXT = "txt";
	private static final String IT8_EXT = "it8";

	/**
	 * Set by setWebCenterDetails; projectID and ccjName are passed to URLEncoder.encode, which
	 * rejects null, so both must be non-null before createCCJAssets runs.
	 */
	private String projectID;
	private String webURL;
	/**
	 * When this stays null, no /pl argument is added to the automation command line.
	 */
	private String pLiveCredentials =  null;
	private String ccjName = null;

	/**
	 * artworkName is overwritten in createCCJAssets from artworkFile, so the name given to
	 * setArtworkFile does not reach the output.
	 */
	private DocVersion artworkFile;
	private String artworkName;
	private DocVersion rulesFile;
	private DocVersion substrateFile;
	private DocVersion profilesFile;
	private Properties designDetails;
	private ColorCertMediastrip mediaStrip;
	private RemoteFile docthumbnail;

	/**
	 * autoload decides both the AutoLoad field value and whether removeColors is passed on to the
	 * color details XML.
	 */
	private boolean autoload;
	private List<String> removeColors = null;
	private Properties dotGainProps = null;
	Collection<String> primaryColors = null;
	Collection<String> spotColors = null;
	private Map<String, Properties> colorProps = null;
	private Properties substrateProps = null;

	// properties for executing

	private static final String ActivationKeyEXE = "native\\CCAutomationTool\\ActivationKey.exe";
	/**
	 * Both executable paths are relative Windows-style paths, so they resolve against the server
	 * process's working directory.
	 */
	private static final String CCAutomationToolEXE = "native\\CCAutomationTool\\CCAutomationTool.exe";

	/**
	 * Evaluated once at class load: the parent folder of the tool path, made absolute against the
	 * working directory at that moment, and passed quoted as the preferences folder.
	 */
	private static final String CCPREFDIR =  new File(CCAutomationToolEXE).getParentFile().getAbsolutePath();

	/**
	 * Values are in seconds and multiplied by 1000L where the wrappers are built; the automation
	 * value is only a default that COLORCERT_WAIT_TIME can override.
	 */
	private static final int SECONDS_TO_WAIT_FOR_ACTIVATION = 60;
	private static final int SECONDS_TO_WAIT_FOR_AUTOMATION = 480;
	
	/**
	 * Within this class only CCAT_EXIT_CODE_ERROR is tested, to choose SEVERE over INFO logging;
	 * the raw code is handed to callers through CCJAssets.exitCode().
	 */
	public static final int CCAT_EXIT_CODE_ERROR = 3;
	public static final int CCAT_EXIT_CODE_NOINKSICC = 2;
	public static final int CCAT_EXIT_CODE_OK = 0;
	/** Color Cert job result file extension  */
	public static final String CCJ_EXT = ".ccj";
	/** Color Cert pdf result file extension  */
	public static final String PDF_EXT = ".pdf";
	/** Color Cert ccjz input file extension  */
	public static final String CCJZ_EXT = ".ccjz";
	/** Color Cert xml manifest input file extension  */
	public static final String XML_EXT = ".xml";
	/** Color Cert log file extension  */
	public static final String LOG_EXT = ".log";

	/**
	 * Integer codes returned by getProfileType; UNKNOWN is what checkProfileExtension rejects.
	 */
	public static class profileTypes
	{
		/** icc profile  */
		public static final int ICCPROFILE = 0;
		/** cgats profile  */
		public static final int CGATSPROFILE = 1;
		/** ccprofile  */
		public static final int COLORCERTPROFILE = 2;
		/** unsuported profile  */
		public static final int UNKNOWN = -1;
	};

	/** Color Cert  default filename    */
	private static final String DEFAULT_FILENAME = "ColorCert";

	// ==================================================================================
	/**
	 * Convert extension to profile type.
	 *
	 * @param fileName
	 *            a fileName
	 * @return profile type
	 */
	public static int getProfileType(String fileName)
	{
		// getExtension takes the text after the last dot, e.g. "Press.ICC" gives "icc" and
		// ICCPROFILE, while a name with no dot gives "" and ends as UNKNOWN.
		String ext = FilenameUtils.getExtension(fileName).toLowerCase();
		if (ext.equalsIgnoreCase(ICC_EXT))
			return profileTypes.ICCPROFILE;
		else
		{
			// Three extensions share one type: "data.it8", "data.txt" and "data.cgats" all give
			// CGATSPROFILE.
			if (ext.equalsIgnoreCase(CGATS_EXT) || ext.equalsIgnoreCase(IT8_EXT) || ext.equalsIgnoreCase(TXT_EXT))
				return profileTypes.CGATSPROFILE;
			else if (ext.equalsIgnoreCase(CCP_EXT))
				return profileTypes.COLORCERTPROFILE;
			else
				return profileTypes.UNKNOWN;
		}
	}

	/**
	 * Only stores references; mediaStripValue and designDetailsValue are dereferenced without
	 * checks when the job is built, so both need to be set. thumbnail may be null, which drops the
	 * Preview section and the thumbnail zip entry.
	 */
	public ColorCertUtils(String pLiveCredentialsValue, Properties designDetailsValue, ColorCertMediastrip mediaStripValue,
						  DocVersion rule, @Nullable RemoteFile thumbnail)
	{
		pLiveCredentials = pLiveCredentialsValue;
		designDetails = designDetailsValue;
		mediaStrip = mediaStripValue;
		rulesFile = rule;
		docthumbnail = thumbnail; // could be null in case of no thumbnail
	}

	public void setColorParameters(DocVersion profile, boolean autoloadValue, List<String> removeColorsValue, DocVersion substrate,
								   Collection<String> primaryColorsValue, Collection<String> spotColorsValue,
								   Map<String, Properties> colorPropsValue, Properties substratePropsValue, Properties dotGainPropsValue)
	{
		// Validation runs before any field is assigned, so an unknown profile extension throws
		// InvalidParameterException and leaves the earlier color settings unchanged.
		checkProfileExtension(profile);
		colorProps = colorPropsValue;
		profilesFile = profile;
		substrateFile = substrate;
		substrateProps = substratePropsValue;
		autoload = autoloadValue;
		removeColors = removeColorsValue;
		dotGainProps = dotGainPropsValue;
		primaryColors = primaryColorsValue;
		spotColors = spotColorsValue;

	}
	
	// ===============================================================================
	private void checkProfileExtension(DocVersion profile)
	{
		// A null profile passes; it later means no profile section, no profile zip entry and no
		// removed colors.
		if ((profile != null) && (getProfileType(profile.getOrigFileName()) == profileTypes.UNKNOWN))
			throw new InvalidParameterException("invalid profile : Profile has an unknown extension ");
	}
	
	/**
	 * Define WebCenter parameters
	 * 
	 * @param projectIDValue
	 * @param CCJName
	 *            name of the ccj file
	 * @param webURLValue
	 */
	public void setWebCenterDetails(String projectIDValue, String CCJName, String webURLValue)
	{
		this.projectID = projectIDValue;
		this.webURL = webURLValue;
		this.ccjName = CCJName;
	}

	/**
	 * Define artwork parameters
	 * 
	 * @param artworkFileValue
	 * @param artworkNameValue
	 */
	public void setArtworkFile(DocVersion artworkFileValue, String artworkNameValue)
	{
		this.artworkFile = artworkFileValue;
		this.artworkName = artworkNameValue;
	}


	/** 
	 * Create the job ccj file :
	 * 
	 * Name of Job ccj filename : outputFilename
	 * 
	 * includes files :
	 *  - the job xml file
	 *  - the mediastrip xml file (when created)
	 *  - design file
	 *  - optionally the thumbnail file
	 *  - rules file 
	 *  - color profile
	 *  - substrate file (not for Pantone LIVE color)
	 * @param outputFilename
	 * @return the resulting files
	 * @throws FileDoesNotExistException
	 * @throws IOException
	 *
	 */
	public CCJAssets createCCJAssets(AppContext ctx, String outputFilename) throws FileDoesNotExistException, IOException {
		/* Check and create the Color Cert file. */

		// From here on artworkName holds the artwork's original file name, or an empty string when
		// there is no artwork; the job XML and the zip entry below are both named with it.
		artworkName = artworkFile != null ? artworkFile.getOrigFileName() : "";
		// artworkName must be assigned before this call, because the WebCenter section writes it
		// as PDFFile and createZipFile uses it as the artwork's entry name.
		String ccj = createColorCertJobXML(outputFilename);
		// create the mediastrip xml-content
		String mediaStripContent = mediaStrip.createMediastripXML(primaryColors,spotColors, colorProps, rulesFile, profilesFile, outputFilename);

		// The zip is built only after both XML strings exist, since they become its first entries.
		TempFile ccjzFile = createZipFile(ctx, outputFilename, ccj, mediaStripContent);

		// Runs the external tools on the finished zip and returns the holder their callbacks fill.
		return createCCJFile(ccjzFile, outputFilename);
	}


	/**
	 * @param outputFilename
	 * @return the job xml content
	 * @throws InvalidParameterException
	 * @throws UnsupportedEncodingException
	 */
	private String createColorCertJobXML(String outputFilename) throws InvalidParameterException, UnsupportedEncodingException
	{
            /* JobFile */
        String ccjContent = HEADER + NEWLINE;
        // Sections are appended in a fixed order; helpers whose data is absent (profile, rules,
        // custom strip, press setup) return "" so their section simply disappears.
        ccjContent += Xml.getBeginTag(AUTOMATION) + NEWLINE;
        ccjContent += createWebCenterDetailsSection(); // only 1 
        ccjContent += createDesignDetailsSection(); // only 1
        ccjContent += createCCProfileDetailsSection();// only one entry
        ccjContent += createRulesDetailsSection();// only one entry 
        ccjContent += createCustomMediaStripSection(outputFilename);// only one entry
        ccjContent += createMediastripSection();// only 1
        ccjContent += createPressSetupSection(); // only 1
        ccjContent += createConditionDetailsSection();// only 1
        
        ccjContent += Xml.getEndTag(AUTOMATION) + NEWLINE;
		return ccjContent;
	}

	private TempFile createZipFile(AppContext ctx, String filename, String ccjXML, String mediaStripXML) throws FileDoesNotExistException, IOException {
		// Temp file named from DEFAULT_FILENAME with the .ccjz extension; createCCJFile renames it
		// afterwards to the caller's file name.
		TempFile zipFile = ctx.fileAPI().createTempDocVersionFile(DEFAULT_FILENAME, CCJZ_EXT);
		// try-with-resources closes the stream, which writes the zip's central directory, so the
		// file is only complete after this block, which is why the return comes after it.
		try(ZipOutputStream zipStream = new ZipOutputStream(zipFile.openOutputStream(), StandardCharsets.UTF_8);		)
		{
			// ===== ADD ccj xml-content
			addStringToZipfile(zipStream, filename + ".xml", ccjXML);

			// The entry name comes from the same mediaStrip.getFileName call used in
			// createCustomMediaStripSection, so the job XML reference matches the zip entry.
			if (StringUtils.checkForValue(mediaStripXML)) // only add if created
				addStringToZipfile(zipStream, mediaStrip.getFileName(filename), mediaStripXML);

			// The artwork entry is named artworkName, the same value written as PDFFile in the
			// WebCenter section.
			if (this.artworkFile != null) {
				RemoteFile artworkFile = ctx.fileAPI().getDocVersionFile(this.artworkFile);
				addFileToZipfile(zipStream, artworkName, artworkFile);
			}
			// The entry uses the thumbnail's own file name, the same name addPreviewSection writes
			// as Name and File.
			if (docthumbnail != null) {
				addFileToZipfile(zipStream, docthumbnail.getFileName(), docthumbnail);
			}
			// The local rulesFile shadows the field, hence this.rulesFile for the document version
			// and the plain name for the fetched file.
			RemoteFile rulesFile = ctx.fileAPI().getDocVersionFile(this.rulesFile);
			addFileToZipfile(zipStream, this.rulesFile.getOrigFileName(), rulesFile);

			if (profilesFile != null) {
				RemoteFile profileFile = ctx.fileAPI().getDocVersionFile(profilesFile);
				addFileToZipfile(zipStream, profilesFile.getOrigFileName(), profileFile);
			}
			// The substrate file is left out when ColorCertColor.isPLIVEColor accepts
			// substrateProps, even if a substrate version is set.
			if (this.substrateFile != null && !ColorCertColor.isPLIVEColor(substrateProps)) {
				RemoteFile substrateFile = ctx.fileAPI().getDocVersionFile(this.substrateFile);
				addFileToZipfile(zipStream, this.substrateFile.getOrigFileName(), substrateFile);
			}
        }
		return zipFile;
	}

	private void addStringToZipfile(ZipOutputStream zipStream, String name, String xmlString) throws IOException
	{
		// Writes the string as UTF-8 bytes into a single entry and closes that entry before the
		// next one starts.
		ZipEntry zipEntry = new ZipEntry(name);
		zipStream.putNextEntry(zipEntry);
		zipStream.write(xmlString.getBytes("UTF-8"));
		zipStream.closeEntry();
	}

	private void addFileToZipfile(ZipOutputStream zipStream, String name, WCRFile file) throws FileDoesNotExistException, IOException
	{
		// Only the source stream is closed here; the zip entry stays open until the next
		// putNextEntry or the closing of the zip stream completes it.
		try (InputStream fileInputStream = file.openInputStream())
		{
			zipStream.putNextEntry(new ZipEntry(name));
			IOUtils.copy(fileInputStream, zipStream);
		}
	}

	/**
	 * PDFFile is written only when artwork is set; the project, URL, version and feedback fields
	 * are always written.
	 */
	private String createWebCenterDetailsSection() throws InvalidParameterException, UnsupportedEncodingException {
		String content = Xml.getBeginTag(WEBCENTER);
		if (artworkFile != null)
			content += Xml.getFieldXml(PDFFile, artworkName);
		content += Xml.getFieldXml(PROJECTGUID, projectID);
		content += Xml.getFieldXml(WEBURl, webURL);
		content += Xml.getFieldXml(VERSION, "1.0");
		content += Xml.getFieldXml(DOCUMENTGUID, createFeedbackURL());

		content += Xml.getEndTag(WEBCENTER);
		return content;
	}


	// ==================================================================================
	/**
	 * Creates send back values :
	 * 
	 * SetScoreCardValues.jsp?screportverid=[ScoreCardReportID]&scvalue=[ScoreCardValue]&scdate=[ScoreCardProductionDate]&projectid=XX&ccjname=XX
	 * &checklistitem=ScoreCard+feedback+received
	 *
	 * The projectid and checklistitem are used to set the checklist item "ScoreCard feedback received",
	 * the ccjname to update the ccj file status.
	 *
	 * @return Document GUID for Return parameters
	 * @throws UnsupportedEncodingException
	 */
	private String createFeedbackURL() throws UnsupportedEncodingException {
		// Example: projectID "P 1" and ccjName "job.ccj" give the placeholders followed by
		// "&projectid=P+1&ccjname=job.ccj&checklistitem=ScoreCard+feedback+received".
		StringBuffer xmlURLBuffer = new StringBuffer(SCORECARD_SDK + "?");
		xmlURLBuffer.append(SCORECARD_REPORT_URL +"&");
		xmlURLBuffer.append(SCORECARD_VALUE_URL + "&");
		xmlURLBuffer.append(SCORECARD_PRODDATE_URL);
		xmlURLBuffer.append(appendToURL("projectid", projectID)); //  Needed in updating the checklist
		xmlURLBuffer.append(appendToURL("ccjname", ccjName)); //  Needed in updating the CCJ status
		xmlURLBuffer.append(appendToURL("checklistitem", CHECKLIST_NAME));// Needed in updating the checklist
		return xmlURLBuffer.toString();
	}

	private String appendToURL(String key, String value) throws UnsupportedEncodingException {
		// Both key and value are form-encoded as UTF-8, so spaces become '+' and reserved
		// characters become %XX; the leading '&' joins onto the placeholder parameters.
		return "&" + URLEncoder.encode(key,"UTF-8") + "=" + URLEncoder.encode(value,"UTF-8");
	}
	// ==================================================================================

	private String getKeyValue(Properties details, String key)
	{
		// Returns an element named after the property key itself, or "" when
		// StringUtils.checkForValue does not accept the value, so no empty element is written.
		String value = details.getProperty(key);
		if (StringUtils.checkForValue(value))
			return Xml.getFieldXml(key, value);

		return "";
	}
	
	// ==================================================================================
	private String createPressSetupSection()
	{
		// if not set ==> don't add  
		if (!designDetails.containsKey(PRESSSETUP_PRINTPROCESS))
			return "";

		// containsKey checks only that the key is present; if its value is not accepted by
		// getKeyValue, an empty Press wrapper is still written.
		String content = Xml.getBeginTag(PRESSSETUP);

		content += Xml.getBeginTag(PRESS);
		content += getKeyValue(designDetails,PRESSSETUP_PRINTPROCESS);
		content += Xml.getEndTag(PRESS);

		content += Xml.getEndTag(PRESSSETUP);
		return content;
	}

	// ==================================================================================
	private String createDesignDetailsSection()
	{
		// Always written, even when every property is missing; Separator and Printer follow Design
		// inside JobDetails, possibly empty.
		String content = Xml.getBeginTag(JOBDETAILS);

		content += Xml.getBeginTag(DESIGN);
		content += getKeyValue(designDetails,JOBDETAILS_NAME);
		content += getKeyValue(designDetails,JOBDETAILS_NO);
		content += getKeyValue(designDetails,JOBDETAILS_CUSTOMER);
		content += getKeyValue(designDetails,JOBDETAILS_BU);
		content += getKeyValue(designDetails,JOBDETAILS_BRAND);
		content += getKeyValue(designDetails,JOBDETAILS_VARIETY);
		content += getKeyValue(designDetails,JOBDETAILS_UPC);
		content += getKeyValue(designDetails,JOBDETAILS_PRODUCTORDERNO);
		content += getKeyValue(designDetails,JOBDETAILS_AWTARGET);
		content += getKeyValue(designDetails,JOBDETAILS_ORIENTATION);
		content += getKeyValue(designDetails,JOBDETAILS_SCREENCOUNT);
		content += getKeyValue(designDetails,JOBDETAILS_SCREENTYPE);
		content += getKeyValue(designDetails,JOBDETAILS_LOTSIZE);
		content += getKeyValue(designDetails,JOBDETAILS_SUPPLYAS);

		// The preview block sits inside Design, after the job fields.
		content += addPreviewSection();

		content += Xml.getEndTag(DESIGN);

		// separator section
		content += Xml.getBeginTag(SEPARATOR);
		// The separator and printer blocks read the "SepName" and "PrintName" keys.
		content += getKeyValue(designDetails,JOBDETAILS_SEPARATORNAME);
		content += Xml.getEndTag(SEPARATOR);

		// printer section
		content += Xml.getBeginTag(PRINTER);
		content += getKeyValue(designDetails,JOBDETAILS_PRINTERNAME);
		content += Xml.getEndTag(PRINTER);

		content += Xml.getEndTag(JOBDETAILS);
		return content;
	}
	

	// ==================================================================================
	private String createCCProfileDetailsSection() 
	{
		// Only .ccp profiles get a CCProfile block; ICC and CGATS profiles are written in the
		// Condition section instead.
		if (profilesFile == null)
			return ""; // no addition needed 
		
		// Example: "Brand.ccp" gives Name "Brand" and File "Brand.ccp".
		if (getProfileType(profilesFile.getOrigFileName()) != profileTypes.COLORCERTPROFILE)
			return "";// tag only needed for CCProfiles

		String name = profilesFile.getOrigFileName(); 
		
		String content = Xml.getBeginTag(CCPROFILE);
		content += Xml.getFieldXml(NAME, FilenameUtils.getBaseName(name)); // filename
		content += Xml.getFieldXml(FILE, name); 
		content += Xml.getEndTag(CCPROFILE);
		
		return content;
	}

	// ==================================================================================
	private String createRulesDetailsSection()
	{
		// Name is the base name and File the full original name, e.g. "Rules.xml" gives Name
		// "Rules".
		if (rulesFile == null)
			return ""; // no addition needed 
		
		String name = rulesFile.getOrigFileName();

		String content = Xml.getBeginTag(RULES);
		content += Xml.getFieldXml(NAME, FilenameUtils.getBaseName(name)); // filename
		content += Xml.getFieldXml(FILE, name);
		content += Xml.getEndTag(RULES);

		return content;
	}

	// ==================================================================================
	private String createCustomMediaStripSection(String outputFilename)
	{
		// Only custom strips get this block, and the name matches the entry that createZipFile
		// adds for the mediastrip XML.
		if (!mediaStrip.isCustomStrip())
			return ""; // no addition needed

		String name = mediaStrip.getFileName(outputFilename);

		String content = Xml.getBeginTag(MEDIASTRIP_CUST);
		content += Xml.getFieldXml(NAME, FilenameUtils.getBaseName(name)); // filename
		content += Xml.getFieldXml(FILE, name);
		content += Xml.getEndTag(MEDIASTRIP_CUST);

		return content;
	}

	// ==================================================================================
	private String addPreviewSection()
	{
		String content ="";
		
		// Name and File both hold the thumbnail's file name, which is also its zip entry name.
		if (docthumbnail != null) {
			String thumbnailName = docthumbnail.getFileName();
			content += Xml.getBeginTag(PREVIEW);
			content += Xml.getFieldXml(NAME, thumbnailName); // filename
			content += Xml.getFieldXml(FILE, thumbnailName);
			content += Xml.getEndTag(PREVIEW);
		}

		return content;
	}

	// ==================================================================================
	private String createConditionDetailsSection()
	{
		// open tag
		String content = Xml.getBeginTag(CONDITION);
		// The job always carries a single condition named "Default".
		content += Xml.getFieldXml(NAME, "Default");
		
		List<String> removeColorsList = null;
		if (profilesFile != null) 
		{
		    String filename = profilesFile.getOrigFileName();
		    
		    String tag = null;
		    // Two separate checks pick the element: ICC gives ICCProfile, CGATS gives
		    // CGATSProfile, and a .ccp profile leaves tag null, so no element is written here.
		    if (getProfileType(filename) == profileTypes.ICCPROFILE) 
			tag = ICCPROFILE;

		    if (getProfileType(filename) == profileTypes.CGATSPROFILE)
			tag = CGATSPROFILE;
		    
		    if (tag != null)
		    {
		    	// add a profile section
		    	content += Xml.getBeginTag(tag); 
		    	content += Xml.getFieldXml(NAME, FilenameUtils.getBaseName(filename)); // filename
		    	content += Xml.getFieldXml(FILE, filename);
		    	content += Xml.getFieldXml(AUTOLOAD, autoload ? TRUE : FALSE);
		    	content += Xml.getEndTag(tag); 
		    };

		    // removeColorsList stays null when there is no profile or autoload is off, so no
		    // colors are removed in those cases.
		    if (autoload) // only remove ink colors in case of autoload of colors
		    	removeColorsList = removeColors;
		 }
		
		// Color details are written whether or not a profile is set, using the substrate and color
		// data from setColorParameters.
		content += ColorCertColor.getColorDetailsXml(substrateFile, primaryColors, spotColors, colorProps, substrateProps,removeColorsList, dotGainProps);
		
		// close tag
		content +=  Xml.getEndTag(CONDITION); // close tag

		return content;
	}


	/**
	 * Creates Mediastrip Section :
	 * 
	 * mediastrip height is written as PatchWidth
	 * mediastrip width is written as PatchHeight
	 * mediastrip striptype /StripType
	 *
	 * Fixed values: AllowOverprint False, AttachFlexoSupportStrip True,
	 * CombineInksAndSpotColors True, DeviceLayout StepByStep, UseDeviceN True.
	 * ExcludeDividers True is added when the mediastrip has no dividers.
	 * 
	 * @return the Misc section
	 */
	private String createMediastripSection() {

		String content = Xml.getBeginTag(MISC);

		content += Xml.getBeginTag(MEDIASTRIP_OUTPUT);

		content += Xml.getFieldXml(MEDIASTRIP_WIDTH, mediaStrip.getHeight());
		content += Xml.getFieldXml(MEDIASTRIP_HEIGHT, mediaStrip.getWidth());
		content += Xml.getFieldXml(MEDIASTRIP_TYPE, mediaStrip.getStripType());
	    content += Xml.getFieldXml(MEDIASTRIP_ALLOWOVERPRINT, FALSE);
	    content += Xml.getFieldXml(MEDIASTRIP_ATTACHFLEXOSTRIP, TRUE);
	    content += Xml.getFieldXml(MEDIASTRIP_COMBINECOLORS,TRUE);
	    content += Xml.getFieldXml(MEDIASTRIP_DEVICELAY,"StepByStep");
	    content += Xml.getFieldXml(MEDIASTRIP_DEVICEN,TRUE);

	    if (!mediaStrip.getDividers()) {
	    	content += Xml.getFieldXml(MEDIASTRIP_EXCLDIVIDERS,TRUE);
	    }

		content += Xml.getEndTag(MEDIASTRIP_OUTPUT);

		content += Xml.getEndTag(MISC);
		return content;
	}
	
	private int getCCATWaitTime()
	{
		// Reads COLORCERT_WAIT_TIME from profile defaults, falling back to 480 seconds; the caller
		// multiplies by 1000L, so 480 becomes 480000 ms with long arithmetic.
		return LocalBeanFinder.find(ProfileDefaultTMBean.class).loadOptionalLocal("COLORCERT_WAIT_TIME", SECONDS_TO_WAIT_FOR_AUTOMATION);
	}

	// for exclusive use of create ccj file ...
	private static final Object CREATE_CCJ_FILE_LOCK = new Object();

	/**
	 * Lambdas cannot reassign a local, so the callbacks write into the CCJAssets fields; the
	 * returned holder carries whatever they set before the return.
	 */
	private CCJAssets createCCJFile(TempFile ccjzFile, String filename)
	{
		CCJAssets resultingProperties;
		// The lock is static, so within one JVM the tool runs for all instances are serialised,
		// not just those of this instance.
		synchronized (CREATE_CCJ_FILE_LOCK)
		{
			resultingProperties = new CCJAssets(ccjzFile);
			// Arguments are the command, the timeout in milliseconds, the callback for a finished
			// run, and the callback for a timeout, which throws.
			StableProcessWrapper activation = new StableProcessWrapper(Arrays.asList(ActivationKeyEXE), SECONDS_TO_WAIT_FOR_ACTIVATION * 1000L, // needs to be in millis
					(ProcessExecutionResult res) -> {
						// result of ActivationKey is the key
						String activationKey = res.getOut();
						// The three output paths are created beside the zip through ccjzFile and
						// passed to the tool, which writes into them.
						TempFile ccjFile = ccjzFile.createTempFile(DEFAULT_FILENAME + CCJ_EXT);
						TempFile pdfFile = ccjzFile.createTempFile(DEFAULT_FILENAME + PDF_EXT);
						TempFile errorFile = ccjzFile.createTempFile(DEFAULT_FILENAME + LOG_EXT);

						// Collection of arguments to be passed to CCAutomationTool
						List<String> command = new ArrayList<>();
						// Each path argument is wrapped in literal quote characters inside one
						// list element.
						command.add(CCAutomationToolEXE);
						// Preference Folder (absolute path)
						command.add("\"" + CCPREFDIR + "\"");
						// The /debug switch is tied to the COLORCERT_CUSTOM_MEDIASTRIP feature
						// flag.
						if (ProfileDefaultFeatureFlags.COLORCERT_CUSTOM_MEDIASTRIP.value())
							command.add("/debug");

						command.add("/automation");
						command.add("/iccbeforepl");
						command.add("/warnoniccink");

						// /f names the zip built by createZipFile; /j, /ms and /stderr name the
						// output files.
						command.add("/f:\"" + ccjzFile.getAbsolutePath() + "\""); //files : ccj + rules + designfile + substrateprofile

						command.add("/j:\"" + ccjFile.getAbsolutePath() + "\""); // Job (resulting job)

						command.add("/trimmedmediastrip");
						command.add("/ms:\"" + pdfFile.getAbsolutePath() + "\"");
						command.add("/stderr:\"" + errorFile.getAbsolutePath() + "\"");
						command.add("/Source:\"ESKOWC\"");

						// add in order to track/trace command line on server (before the key and credentials are added)
						StringBuffer fullCommand = new StringBuffer();
						command.stream().forEach(s ->  fullCommand.append(s + " "));
						_logger.log(Level.INFO, "Colorcert Command Line  " + fullCommand );

						// Moving the key or credentials above the logging step would write them
						// into the INFO log.
						command.add("/key:\"" + activationKey + "\"");

						if (pLiveCredentials != null)
							command.add("/pl:\"" + pLiveCredentials + "\"");

						// The automation timeout comes from getCCATWaitTime and is converted from
						// seconds to milliseconds here.
						StableProcessWrapper automationTool = new StableProcessWrapper(command, getCCATWaitTime() * 1000L,
								(ProcessExecutionResult result) -> {
									String output = result.getOut();
									int exitCode = result.getExitCode();
									// The exit code is stored before the file checks, so callers
									// see it even when the tool wrote no files.
									resultingProperties.exitCode = exitCode;
									_logger.log(exitCode == CCAT_EXIT_CODE_ERROR ? Level.SEVERE : Level.INFO , "exitCode " +exitCode + " " + output );

									// Each output is attached only if the tool created it and is
									// renamed to the caller's name, e.g. "Job42" gives
									// "Job42.ccj", "Job42.pdf" and "Job42.log"; missing files
									// leave the matching Optional empty.
									if (ccjFile.exists())
									{
										ccjFile.renameTo(filename + ".ccj");
										resultingProperties.ccjFile = ccjFile;
									}
									if (pdfFile.exists())
									{
										pdfFile.renameTo(filename + ".pdf");
										resultingProperties.pdfFile = pdfFile;

									}
									if (errorFile.exists())
									{
										errorFile.renameTo(filename + ".log");
										resultingProperties.errorFile = errorFile;

									}
								}, (ProcessExecutionResult result) -> {
							// A timeout of the automation run throws rather than filling the
							// holder.
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Execution of Process timed out");
						});
						try {
							automationTool.start();
						} catch (IOException e) {
							// IOException from starting the process is wrapped in
							// WebCenterRemoteException with the conversion context.
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ColorCertUtils::start of conversion", e);
						}
					}, (ProcessExecutionResult result) -> {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Execution of Process timed out");
			});
			try {
				activation.start();
			} catch (IOException e) {
				throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ColorCertUtils::start of activationkey", e);
			} finally {
				// The rename runs in finally, so the input zip gets "filename.ccjz" even when a
				// run fails or times out; CCJAssets holds the same TempFile object.
				if (ccjzFile.exists())
					ccjzFile.renameTo(filename + ".ccjz");
			}
		}
		return resultingProperties;
	}

	/**
	 * An inner class, created only in createCCJFile, whose private fields are written directly by
	 * the outer class's callbacks.
	 */
	public class CCJAssets
	{
		/**
		 * Starts at 0, the same value as CCAT_EXIT_CODE_OK, until the automation callback sets it.
		 */
		private int exitCode;
		private TempFile ccjzFile;
		private TempFile ccjFile;
		private TempFile pdfFile;
		private TempFile errorFile;

		public CCJAssets(TempFile ccjzFile)
		{
			this.ccjzFile = ccjzFile;
		}

		public int exitCode()
		{
			return exitCode;
		}

		public TempFile ccjzFile()
		{
			return ccjzFile;
		}

		/**
		 * Empty when the tool did not produce the job file.
		 */
		public Optional<TempFile> ccjFile()
		{
			return Optional.ofNullable(ccjFile);
		}

		public Optional<TempFile> pdfFile()
		{
			return Optional.ofNullable(pdfFile);
		}

		public Optional<TempFile> errorFile()
		{
			return Optional.ofNullable(errorFile);
		}

		/**
		 * Deletes the input zip and each output that is present; call it once the files are no
		 * longer needed.
		 */
		public void cleanup()
		{
			ccjzFile.delete();
			ccjFile().ifPresent(TempFile::delete);
			pdfFile().ifPresent(TempFile::delete);
			errorFile().ifPresent(TempFile::delete);
		}
	}

}
