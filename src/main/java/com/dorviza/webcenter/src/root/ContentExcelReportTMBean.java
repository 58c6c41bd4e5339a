/*
 * Builds Excel workbooks that report a document version together with the content it references,
 * and returns them as bytes or as a temp file. Both public entry points call createWorkBook. It
 * gets an ExcelReportGenerator from createGenerator, attaches a thumbnail provider and a
 * download-URL provider, and runs the generator with the given excel setup. createGenerator
 * gathers referenced contents, element types, the parent version view, languages and attribute
 * values from other beans. Layout setups are read from a setup.json under the table preview
 * directory, where the custom folder takes precedence over the default one.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.document.DownloadLinkSettingsConfig;
import com.dorviza.webcenter.document.TempDownloadConstants;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestream.DocVersionThumbStreamerBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.report.excel.ExcelReport;
import com.dorviza.webcenter.pcm.report.excel.generator.ExcelReportGenerator;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportThumbnailProvider;
import com.dorviza.webcenter.pcm.report.excel.provider.ExcelReportUrlProvider;
import com.dorviza.webcenter.pcm.report.excel.setup.json.ContentSheetReportSetupLoader;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportExcelSetup;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportSetup;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.textcontent.DocumentReferenceContents;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@Stateless(name = "ContentExcelReportTM")
@LocalBean
@Remote(ContentExcelReportTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentExcelReportTMBean implements ContentExcelReportTM {

	/**
	 * Used to load the parent version view and its attribute values, and to find versions for
	 * download links.
	 */
	@EJB protected DocumentMgrTMBean docMgrTMBean = null;
	/**
	 * Supplies the site host URL and the download-link settings from the ADMIN profile defaults.
	 */
	@EJB protected ProfileDefaultTMBean profileDefaultTMBean = null;
	
	private static Logger logger = LogMgr.getLogger(ContentExcelReportTMBean.class);


	/**
	 * Prepared in ejbCreate; its web center context provides the temp-file API used by
	 * getReferencedContentExcelReportFile.
	 */
	protected EjbSetup setupUtil = new EjbSetup();

	/**
	 * The folder names and the file name are joined under the table preview directory to locate
	 * the layout setup JSON.
	 */
	private static final String CUSTOM_FOLDER = "custom";
	private static final String DEFAULT_FOLDER = "default";
	private static final String SETUP_JSON_FILE_NAME = "setup.json";
	
	/**
	 * Base name for the temp workbook file; it is passed through FileUtils.createValidFilename
	 * before use.
	 */
	public static final String TEMP_EXCEL_FILE = "temp.xlsx";
	

	/**
	 * Runs once after injection; any setup failure is rethrown as a WebCenterRemoteException
	 * tagged APP_CONTEXT_INIT_EXCEPTION.
	 */
	@PostConstruct
	


	public void ejbCreate(){
		try {
			setupUtil.setupEnvironment();
		}catch(Exception ex){
			throw new WebCenterRemoteException(GeneralErrorTags.APP_CONTEXT_INIT_EXCEPTION, ex); 
		}
	 }

	

	/**
	 * Serializes the generated workbook into memory; if writing fails, the error is logged and
	 * null is returned in place of bytes.
	 */
	@Override
	public byte[] getReferencedContentExcelReportLocal(final String docVersionId, final TextContentLanguageSet languageSet, final ContentSheetReportExcelSetup excelSetup,final boolean isGridLayout) {
		XSSFWorkbook wb = createWorkBook(docVersionId, languageSet, excelSetup,isGridLayout);
        byte[] bytes = null;
        try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            wb.write(bos);
            bytes = bos.toByteArray();
        } catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return bytes;
	}
	/**
	 * Writes the workbook into a newly created temp doc-version file; a write failure is logged
	 * and the temp file is still returned.
	 */
	@Override
	public TempFile getReferencedContentExcelReportFile(final String docVersionId, final TextContentLanguageSet languageSet, final ContentSheetReportExcelSetup excelSetup,final boolean isGridLayout) {
		XSSFWorkbook wb = createWorkBook(docVersionId, languageSet, excelSetup, isGridLayout);
		TempFile temp= setupUtil.getWebCenterContext().fileAPI().createTempDocVersionFile(FileUtils.createValidFilename(TEMP_EXCEL_FILE));
        try (FileOutputStream fos = (FileOutputStream)temp.openOutputStream()) {
            	wb.write(fos);
        } catch (Exception e) {
        	e.printStackTrace();
			logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return temp;
	}


	
	/**
	 * Reads custom/setup.json under the table preview directory, or default/setup.json when the
	 * custom file does not exist, and parses it as UTF-8 JSON. Any failure, such as a missing
	 * default file or invalid JSON, is logged as a warning and yields null, which callers treat as
	 * no setups.
	 */
	private ContentSheetReportSetup getContentSheetReportSetups() {
		Path setupJsonPath;
		try {
			setupJsonPath = Paths.get(AppConfig.getInstance().getTablePreviewDir(), CUSTOM_FOLDER, SETUP_JSON_FILE_NAME);

			if (!Files.exists(setupJsonPath)) {
				setupJsonPath = Paths.get(AppConfig.getInstance().getTablePreviewDir(), DEFAULT_FOLDER, SETUP_JSON_FILE_NAME);
			}
			try(InputStream inputStream = new FileInputStream(setupJsonPath.toFile()))
			{
				byte[] fileBytes = IOUtils.toByteArray(inputStream); 
				String json = new String(fileBytes, StandardCharsets.UTF_8);
				ContentSheetReportSetup reportSetups = ContentSheetReportSetupLoader.load(json);
				return reportSetups;
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the named layout. It throws WFEngineNodeExecutionException both when no setup file
	 * could be loaded and when the file has no layout with that name.
	 */
	public ContentSheetReportLayoutSetup getSetupLayout(String layoutName){
		ContentSheetReportLayoutSetup setup = null;
		final ContentSheetReportSetup reportSetups = getContentSheetReportSetups();
		if (reportSetups != null) {
			setup = reportSetups.getLayoutByName(layoutName);
		}
		if(setup ==null) {
			throw new WFEngineNodeExecutionException("Setup.json is not specified");
		}
		return setup;
	}
	/**
	 * Collects layout names in the order getLayouts returns them; returns null, not an empty list,
	 * when the setup file could not be read.
	 */
	@Override
	public List<String> loadPDFLayoutNames() throws FileNotFoundException, IOException {
		final ContentSheetReportSetup reportSetups = getContentSheetReportSetups();
		if (reportSetups != null) {
			List<String> layoutNames = new ArrayList<>();
			for(ContentSheetReportLayoutSetup layout : reportSetups.getLayouts()) {
				layoutNames.add(layout.getName());
			} 
			return layoutNames;
		}
		return null;
	}
	
	/**
	 * Assembles what the generator needs from the content, list, document and language beans; the
	 * isGridLayout flag is accepted here but not read.
	 */
	public ExcelReportGenerator createGenerator(final String docVersionId,  TextContentLanguageSet languageSet , final ContentSheetReportExcelSetup setup,boolean isGridLayout) {
		List<String> docAttributeNames = setup.getAllDocAttNames();
		List<String> refDocAttributeNames = setup.getAllDocRefAttNames();

		ContentMgrTMBean contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);
		
		// Referenced contents are fetched only for the reference attribute names that the setup
		// lists; a null or empty result aborts with WFEngineNodeExecutionException.
		final Map<String, DocumentReferenceContents> docRefMap = contentMgrTMBean.getReferencedContentLocal(docVersionId, refDocAttributeNames, true);

		if(docRefMap == null || docRefMap.isEmpty()) {
			throw new WFEngineNodeExecutionException("Attribute Category not found for the input document");
		}
		
		ContentListTMBean contentListTMBean = LocalBeanFinder.find(ContentListTMBean.class);
		final Map<String, ElementType> elementTypes = contentListTMBean.getElementTypes();

		Vector<String> versionIDs = new Vector<>();
		versionIDs.add(docVersionId);
		// Loads the view for just this one version id; an empty result leaves parentDocVersionView
		// null, which also skips attribute loading below.
		final Vector<DocVersionView> parentDocVersionViews = docMgrTMBean.loadDocVersionViewListByIdsLocal("00001_0000000004", versionIDs, true, false, false, false, null);
		final DocVersionView parentDocVersionView = parentDocVersionViews.isEmpty() ? null : parentDocVersionViews.get(0);
		
		ContentLanguagesTMBean contentLanguagesTMBean = LocalBeanFinder.find(ContentLanguagesTMBean.class);

		if(languageSet == null) {
			languageSet = contentLanguagesTMBean.getDocumentLanguages("ADMIN", docVersionId);
		}
		// The language set falls back to the document's languages, then to all languages when it
		// is still null or has neither master nor translation languages. For example, a document
		// set with empty master and translation lists is replaced by getAllLanguages.
		if(languageSet == null || languageSet != null && languageSet.getMasterLanguages().isEmpty()
				&& languageSet.getTranslationLanguages().isEmpty()) {
			languageSet = contentLanguagesTMBean.getAllLanguages();
		}
		// Attribute values are attached to the version only when the setup names document
		// attributes and the parent view exists.
		if(!docAttributeNames.isEmpty() && parentDocVersionView != null) {
			List<DocVerAttrValue> docAttrValues = docMgrTMBean.loadAttributeValuesLocal(parentDocVersionView.getDoc().getObjectID(), docVersionId);
			parentDocVersionView.getDocVersion().setAttributeList(docAttrValues);
		}
		
		return new ExcelReportGenerator(parentDocVersionView, docRefMap, languageSet, elementTypes);
	}
	
	private XSSFWorkbook createWorkBook(final String docVersionId,  final TextContentLanguageSet languageSet, final ContentSheetReportExcelSetup setup, boolean isGridLayout) {
		
		final ExcelReportGenerator generator = createGenerator(docVersionId, languageSet, setup,isGridLayout);
		// Thumbnail provider: a missing thumbnail or any lookup failure yields the default
		// thumbnail, while an available one is resized to 200 by 200.
		generator.setThumbnailProvider(new ExcelReportThumbnailProvider() {
			@Override
			public byte[] getThumbnail(String docVerId) {
				try {
					DocVersionThumbStreamerBean docVersionThumbStreamerBean = LocalBeanFinder.find(DocVersionThumbStreamerBean.class);
					Optional<byte[]> thumbnail = docVersionThumbStreamerBean.getDataImpl(docVerId, "THUMBNAIL_200");
					byte[] data = null;
					if(thumbnail.isPresent()){
						data = thumbnail.get();
					}
					if (data == null) {
						return getDefaultThumbnail();
					} else {
						return resize(data, 200, 200);
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					return getDefaultThumbnail();
				}
			}
		});

		// URL provider: when download links are allowed, it generates a temporary download link
		// for the version as ADMIN and turns it into a URL on the site host. Otherwise it logs a
		// warning and falls back to the normal URL. Any exception is logged and gives null.
		generator.setDownloadUrlProvider(new ExcelReportUrlProvider() {
			@Override
			public String getDownloadUrl(final String docVerId) {
				try {
					if(isDownloadUrlAllowed()) {
						DocVersion docVersion = docMgrTMBean.findDocVersionByIdLocal(docVerId);
						DocumentDownloadLinkBean docDownloadLinkBean = LocalBeanFinder.find(DocumentDownloadLinkBean.class);
						Tuple5<Long, String, String, String, Object> result = 
								docDownloadLinkBean.generateTemplinkdataForDocVersion(docVersion, "ADMIN", "download");
						String webCenterHostUrl = getWebCenterHostUrl();
						// Appends a trailing slash when missing, so constructTempDownloadUrl
						// always receives the host URL in the same form.
						if(!webCenterHostUrl.endsWith("/"))
							webCenterHostUrl += "/";
						return TempDownloadConstants.constructTempDownloadUrl(result, docVerId,webCenterHostUrl);
					}else {
						logger.log(Level.WARNING, "Excel Report can not include download URL because of security settings. Falling back to normal URL.");
						return getNormalUrl(docVerId);
					}
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					return null;
				}
			}
			
			@Override
			public String loadWebCenterHostUrl() {
				// The host URL comes from the ADMIN profile defaults.
				return profileDefaultTMBean.load("ADMIN").getSiteHostURL();
			}
			@Override
	    	public boolean loadIsDownloadUrlAllowed() {
	    		try {
	    			DownloadLinkSettingsConfig config = new DownloadLinkSettingsConfig();
	    			profileDefaultTMBean.loadLocal(config);
	                return config.isDownloadLinkAllowed();
	            } catch (Exception e) {
	                return false;
	            }
	    	}
		});

		// The workbook returned from this report is what both public methods serialize to bytes or
		// to the temp file.
		final ExcelReport report = generator.generate(setup);

		return report.getWorkbook();
	}
}
