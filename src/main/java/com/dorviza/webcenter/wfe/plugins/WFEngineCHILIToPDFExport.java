/*
 * Exports each CHILI input document to a PDF and stores it in a target project, either as a new
 * document or as a new version of a same-named one. Execute resolves the project and optional
 * folder first, then for each file generates the PDF, wraps it in an archive and adds or checks it
 * in, collecting created versions for the "wfoutput.ok" output. Non-CHILI inputs and PDFs that
 * clash with an existing name while new versions are off are gathered in two sets and reported
 * through handleErrorFilesInTask with codes 99 and 100. The token is consumed at the end whether
 * or not any file succeeded.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.ArchiveGenerator;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class WFEngineCHILIToPDFExport extends WFEngineAbstractTaskExecuter {

	private static final String sTargetProject = "chili.targetProject";
	private static final String sTargetFolder = "chili.targetFolder";
	private static final String sPdfName = "chili.name";
	private static final String sDocDownloadSettings = "chili.downloadSettings";
	private static final String sNewVersionIfExists = "chili.newVersion";

	public static final String PDF_FILE_EXTENSION = ".pdf";

	/**
	 * Reset at the start of every Execute, so nothing carries over between runs.
	 */
	protected Set<String> nonCHILIFiles;
	protected Set<String> failedToExportFiles;

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		nonCHILIFiles = new HashSet<String>();
		failedToExportFiles = new HashSet<String>();

		String targetProject = (String) getParameter(task, sTargetProject);
		String targetFolder = (String) getParameter(task, sTargetFolder);
		String pdfName = (String) getParameter(task, sPdfName);
		String pdfExporsDocDownloadSettings = (String) getParameter(task, sDocDownloadSettings);
		boolean createNewVersion = Boolean.parseBoolean((String) getParameter(task, sNewVersionIfExists));

		WFEngineTokenData outdata = new WFEngineTokenData(iData, true);

		// A missing project aborts before any file is processed.
		Project project = getProjectTMBean().findByNameLocal(targetProject);
		String projectID = null;
		if (project == null) {
			throw new WFEngineNodeExecutionException("wferror.projectnotfound");
		} else {
			projectID = project.getObjectID();
		}

		Folder folder = getUploadFolder(targetFolder, projectID);

		Vector<String> docVersionIdList = iData.getFiles();
		if (docVersionIdList.isEmpty()) {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}

		for (String docVersionId : docVersionIdList) {
			if (!isCHILIFile(docVersionId)) {
				nonCHILIFiles.add(docVersionId);
				continue;
			}

			DocVersion chiliDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionId);

			// No configured name gives the source document's short name plus ".pdf"; a configured
			// "report" becomes "report.pdf", and "report.pdf" is kept. A fixed name is shared by
			// every input, so later inputs look up the same name.
			String docName = pdfName;

			if (!StringUtils.checkForValue(docName)) {
				docName = getDocumentMgrTMBean().findByIdLocal(chiliDocVersion.getDocumentID()).getName();
				docName = FileUtils.getFileShortName(docName) + PDF_FILE_EXTENSION;
			} else if (!docName.endsWith(PDF_FILE_EXTENSION)) {
				docName = docName + PDF_FILE_EXTENSION;
			}

			if (!StringUtils.checkForValue(pdfExporsDocDownloadSettings)) {
				// Empty settings fall back to "Default", and the fallback stays for the remaining
				// files.
				pdfExporsDocDownloadSettings = "Default";
			}
			String strPath = getCHILIBean().generatePDF(getWebCenterContext(), chiliDocVersion, pdfExporsDocDownloadSettings);

			File inFile = new File(strPath);

			DocArchive docArchive = new DocArchive();
			docArchive.setDataDoc(inFile.getAbsolutePath(), docName);
			docArchive.setOriginalDiskName(docName);
			String tmpArchivePath = null;
			ArchiveGenerator archiveGenerator = new ArchiveGenerator();
			// The archive is written in the generated PDF's directory.
			archiveGenerator.setArchiveDir(inFile.getParent());
			tmpArchivePath = archiveGenerator.generate(docArchive);

			// The name is looked up across the whole project, not only the target folder.
			String docId = getDocumentMgrTMBean().getDocIDForName(projectID, docName);
			String newDocVersionID = null;
			if (docId != null) {
				if (createNewVersion) {
					String uploadComment = "Uploaded File Through Workflow - Export CHILI To PDF";
					newDocVersionID = checkInArchiveToProject(tmpArchivePath, docId, false, uploadComment, projectID);
				} else {
					failedToExportFiles.add(docVersionId);
					continue;
				}
			} else {
				// New documents go into the target folder, or with a null folder id into the
				// project, with a fixed status value.
				newDocVersionID = addArchiveToProject(tmpArchivePath, projectID, folder == null ? null : folder.getObjectID(),
						"00001_0000000004", null);
			}

			// A null id from add or check-in puts nothing in the output and is not reported as a
			// failure.
			if (newDocVersionID != null) {
				DocVersion newDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(newDocVersionID);
				// The output uses the stored document's name, which may differ from docName.
				docName = getDocumentMgrTMBean().findByIdLocal(newDocVersion.getDocumentID()).getName();
				outdata.addFile(newDocVersionID, docName);
				generateDocViewData(newDocVersionID, newDocVersion.getDocTypeID());
			}
		}

		if (!nonCHILIFiles.isEmpty()) {
			handleErrorFilesInTask(task, nonCHILIFiles, 99, "chili.invalidInputFile");
		}

		if (!failedToExportFiles.isEmpty()) {
			handleErrorFilesInTask(task, failedToExportFiles, 100, "chili.failedToUploadPDF");
		}

		if (!outdata.getFiles().isEmpty()) {
			task.addOutData("wfoutput.ok", outdata);
		}

		task.getWFToken().setConsumed();
	}

	private Folder getUploadFolder(String targetFolder, String projectID) throws Exception {
		FolderDB folderDB;
		Folder folder = null;
		folderDB = new FolderDB();
		// An empty value or "[root]" in any case means no folder and returns null; a named folder
		// that does not exist aborts the task.
		if (StringUtils.checkForValue(targetFolder) && !targetFolder.equalsIgnoreCase("[root]")) {
			folder = folderDB.loadByFolderNameAndProject(getWebCenterContext(), targetFolder, projectID).orElse(null);
			if (folder == null) {
				throw new WFEngineNodeExecutionException("wferror.uploadfoldernotfound");
			}
		}
		return folder;
	}

	public boolean isEnabled() {
		return isChiliEnabled();
	}

	public boolean isTransparent() {
		return false;
	}

	public String getHelpTopic() {
		return "common/wc/reference/re_wc_Export_ChillitoPDF";
	}

	@Override
	public String getType() {
		return "chiliToPdf";
	}

	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-CHILI-to-PDF.png";
	}

	/**
	 * Defaults match keys and types by index: project "<projname/>", folder "[root]", empty name
	 * and settings, new-version false.
	 */
	public Object[] getParameterClasses() {
		return new Object[] { "<projname/>", "[root]", "", "", Boolean.FALSE };
	}

	public String[] getParameterKeys() {
		return new String[] { sTargetProject, sTargetFolder, sPdfName, sDocDownloadSettings, sNewVersionIfExists };
	}

	public String[] getParameterTypes() {
		return new String[] { "String", "String", "String", "String", "Boolean" };
	}

}
