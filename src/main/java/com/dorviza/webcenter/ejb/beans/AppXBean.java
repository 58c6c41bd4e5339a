/*
 * Singleton bean that polls the hot-out folder every 20 seconds for returned JDF job tickets and
 * turns each viewer job's output into stored viewer data for a document version. init resolves the
 * context and makes sure the hot-in and hot-out folders exist, and both are derived from the
 * document directory. checkHotout claims each ticket by renaming it to ".lock", parses it and
 * passes it to jdfReceived. jdfReceived deletes the temp files listed in the ticket, moves or
 * copies the output folder into the version's viewer data location, retries registering asset
 * info, and records the status and message on the document task. When the output folder cannot be
 * moved, getNewTicketName produces a renumbered copy of the ticket that is written into hot-in for
 * another attempt.
 */
package com.dorviza.webcenter.ejb.beans;

import appx.util.io.FileDeleteException;
import appx.util.io.FileUtil;
import appx.util.xml.XmlUtil;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersionViewMgr;
import com.dorviza.webcenter.src.root.ProjectCenterBean;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.jdf.FatalJDFProcessException;
import com.valvonex.jdf.JDFProcessException;
import com.valvonex.jdf.service.JDFJobTicket;
import com.valvonex.jdf.service.JDFJobTicketAnalyzer;
import com.valvonex.jdf.service.MalformedJDFJobTicketException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.DependsOn;
import jakarta.ejb.EJB;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Singleton
@TransactionManagement(TransactionManagementType.BEAN)
@DependsOn("ProjectCenterBean")
public class AppXBean {
	/**
	 * Upper bound for the attempt number built by getNewTicketName; once the next number would
	 * exceed 31, no new ticket is queued.
	 */
	private final int MAX_NUMBER_ATTEMPTS = 31;
	/**
	 * Entry that checkAndCleanOutputDir deletes from the output folder's parent and never chooses
	 * as the output folder.
	 */
	private final static String EXRACTED_FILES = "extracted_files";
	
	/**
	 * Matches by suffix only and is case-sensitive, so "a.JDF" is ignored, and claimed
	 * "a.jdf.lock" files are never listed again.
	 */
	public static final FilenameFilter JDFFilter = new FilenameFilter(){
		public boolean accept(File dir, String name) {
			return name.endsWith(".jdf");
		}		
	};
	private static final Logger log = LogMgr.getLogger(AppXBean.class);

    @EJB
	ProjectCenterBean pcBean = null;
    @EJB 
    DocTaskMgrTMBean docTaskMgr = null;
  
	
	/**
	 * Set once in init; jdfReceived reads it for the viewer data location and the hot-in folder.
	 */
	AppContext context = null;
	File hotOutFolder = null;
	/**
	 * The READ lock lets timer calls overlap, so this flag is what keeps a second call from
	 * scanning while one is still running.
	 */
	final AtomicBoolean isBusy = new AtomicBoolean(false);
	
    @PostConstruct
	protected void init()throws NamingException, IOException {
		// Each failure is logged and then rethrown, so the bean's construction does not complete.
		try {
			pcBean.initialize();
	        EjbSetup ejbSetup = new EjbSetup();
	        ejbSetup.setupEnvironment();
	        this.context =  ejbSetup.getWebCenterContext();
	        File hotInFolder = getJDFHotinDir(this.context);
	        this.hotOutFolder = getJDFHotoutDir(this.context);
			
			// Each folder must be a directory: a plain file with that name, or a failed mkdirs,
			// aborts init with an IOException.
			if (hotInFolder.exists()) {
				if (!hotInFolder.isDirectory())
					throw new IOException(
							"hot in folder " + hotInFolder + " is not a folder");
			} else {
				if (!hotInFolder.mkdirs())
					throw new IOException(
							"failed to create hot in folder " + hotInFolder);
			}
			if (hotOutFolder.exists()) {
				if (!hotOutFolder.isDirectory())
					throw new IOException(
							"hot out folder " + hotOutFolder + " is not a folder");
			} else {
				if (!hotOutFolder.mkdirs())
					throw new IOException(
							"failed to create hot out folder " + hotOutFolder);
			}
			log.logp(Level.INFO,null,"init","AppX started with hotin: "+hotInFolder+" ; and hot out: "+hotOutFolder);
		} catch (NamingException e) {
			log.logp(Level.SEVERE, null, "init()", "threw naming exception", e);
			throw e;
		} catch (IOException e) {
			log.logp(Level.SEVERE, null, "init()", "threw IOException", e);
			throw e;
		} catch (SecurityException e) {
			log.logp(Level.SEVERE, null, "init()", "threw SecurityException", e);
			throw e;
		}
    }
    
    @Schedule(second="*/20", minute="*", hour="*",
    		persistent=false)
    @Lock(LockType.READ)
	protected void checkHotout() {
    	// compareAndSet claims the flag atomically; a call that finds it already set only logs and
    	// returns.
    	if (this.isBusy.compareAndSet(false, true)) {
    		log.logp(Level.FINE,null,"checkHotout","Checking for incoming JDF tickets");
			try {
				// listFiles returns null when the folder cannot be listed, which ends this run.
				File[] files = hotOutFolder.listFiles(JDFFilter);
				if (files == null)
					return;
				for (File jdfFile : files) {
					try {
						// Files that FileUtil.isSerializing reports as still in progress (checked
						// with 2000) are left for a later run, and so are files whose check is
						// interrupted.
						if (FileUtil.isSerializing(jdfFile, 2000)) {
							continue;
						}
					} catch (InterruptedException e) {
						continue;
					}
					JDFJobTicket jobTicket;

					URL url = null;
					try {
						url = jdfFile.toURI().toURL();
					} catch (Exception ignore) {
					}
					
					// filepath is used only in log messages.
					String filename = jdfFile.getName();
					String filepath;
					
					if (url == null)
						filepath = jdfFile.getAbsolutePath();
					else
						filepath = url.toString();

					// The rename claims the ticket; if it fails the file is skipped this round.
					// After success the ".lock" file is deleted, but if processing throws it stays
					// as ".lock" and is not picked up again.
					File lock = new File(hotOutFolder, filename + ".lock");
					if (jdfFile.renameTo(lock)) {
						jdfFile = lock;
						try {
							Document dom = XmlUtil.getDocument(jdfFile);
							jobTicket = new JDFJobTicket(dom, false);
							if (url != null)
								jobTicket.setURL(url);
							log.logp(Level.FINEST, null, "checkHotout",
									"Found finished JDF job ticket: " + filepath);
							jdfReceived(jobTicket);
							jdfFile.delete();
							
							log.logp(Level.INFO, null, "checkHotout",
									"Processed incoming JDF ticket: " + filepath);
						} catch (Exception t) {
							// log the exception here
							log.logp(Level.SEVERE, null, "checkHotout",
									"jdf processing threw exception", t);
						}
					}
				}
			}
			finally {
				// Cleared in finally so that an exception, or the early return on a null listing,
				// cannot block all later runs.
				this.isBusy.set(false);
			}
		}
        else {
            log.logp(Level.INFO,null,"checkHotout","Previous iteration is taking longer then schedule interval");

        }
    }
    
	/**
	 * Processes one claimed ticket; returns silently for other job names or a missing JobPartID,
	 * and wraps failures in JDFProcessException, which checkHotout logs.
	 */
	private void jdfReceived(JDFJobTicket ticket) throws JDFProcessException, FatalJDFProcessException, MalformedJDFJobTicketException {
		
		// Temp files or folders named in TempFile attributes are deleted before any job check, so
		// this happens for every ticket; a failed delete only logs.
		JDFJobTicketAnalyzer analyzer = new JDFJobTicketAnalyzer(ticket);
		List<Element> opInfos = analyzer.getOptionalInfoElements();
		if (opInfos!=null && opInfos.size()>0){
			Iterator<Element> iterator = opInfos.iterator();
			while (iterator.hasNext()){
				Element el = iterator.next();
				String path = el.getAttribute("TempFile");
				if (path!=null && path.length()>0){
					File file = new File(path);
					if (file.exists()){
						try {
							FileUtil.delete(file);
						} catch (FileDeleteException delEx) {
							log.logp(Level.WARNING,null,"jdfReceived","Could not delete a temp file/dir: "+file.getAbsolutePath());
						}
					}
				}
			}
		}

		Element root = ticket.getRoot();
		// JobPartID on the root is the document version id and names the target folder.
		String versionId =  root.getAttribute("JobPartID");
		String jobName = ticket.getJobName();
		
		boolean taskSuccess=false;
	
		/* 1. Checking JDF Job here */
		if (!"WebCenterViewerJob".equalsIgnoreCase(jobName)) {
			return;
		}
		
		//documentVersionId must exist at this point
		if ( versionId == null || versionId.length() == 0 ) {
			return;
		}
		// Only the status "Completed" (any case) counts as success; the message is later stored on
		// the task.
		boolean good = "Completed".equalsIgnoreCase(analyzer.getStatus());
		String message = analyzer.getMessage();
		try {
			NodeList infoNodes = root.getElementsByTagName("NodeInfo");
			String outDirPath = null;
			// The first NodeInfo with a non-empty OutDir wins; if none has one, the last value
			// seen is passed on and checkAndCleanOutputDir turns an empty value into null.
			for (int i=0; i<infoNodes.getLength(); i++) {
				Element info = (Element)infoNodes.item(i);
				outDirPath = info.getAttribute("OutDir");
				if (outDirPath != null && outDirPath.length()>0)
					break;
			}
			outDirPath=checkAndCleanOutputDir(outDirPath);
			
			if (outDirPath == null) 
				throw new FatalJDFProcessException("Viewer data output dir not found in JDF return ticket!"); 
	        
			// The ticket on disk now carries the ".lock" suffix added by checkHotout, while its
			// URL still holds the original name.
			File jdfTicket = new File(ticket.getURL().getPath()+".lock");
			File outDir = new File(outDirPath);
			// Target is <viewer data location>/<versionId>; the ticket is saved inside it as
			// taskinfo.jdf.
			File newFile = new File(this.context.getViewerDataLocation(versionId), versionId);
			//Save JDF (where it belongs)

			File savedJDFFile = new File(newFile, "taskinfo.jdf");
			if (good && outDir.exists()) {
				taskSuccess=true;
				// Existing target: the base name comes from the first view file at the top level
				// or one folder down of the output. It is used to rename old annotations and to
				// delete old xml, jpg and jpeg files before the new output is copied in.
				if (newFile.exists() && newFile.isDirectory()) {
					String baseName = null;
					
					// search for the first page in the output directory and its sub-directories
					File[] files = outDir.listFiles();
					
					for (File file : files) {
						if (file.isDirectory()) {
							File[] pageFiles = file.listFiles();
							for (File pageFile : pageFiles) {
								// check for first page (by any view file extension)
								if (DocVersionViewMgr.hasViewFileExtension(pageFile.getName())) {
									String shortName = FileUtils.getFileShortName(pageFile.getPath());
									if (StringUtils.checkForValue(shortName)) {
										baseName = shortName;
										break;
									}
								}
							}
							if (baseName != null)
								break;
						} else if (DocVersionViewMgr.hasViewFileExtension(file.getName())) {
							String shortName = FileUtils.getFileShortName(file.getPath());
							if (StringUtils.checkForValue(shortName)) {
								baseName = shortName;
								break;
							}
						} 
					}


					if (baseName != null) {
						//clean-up the target directory - remove all old viewable pages and XML data files
						files = newFile.listFiles();
						for (File file : files) {
							String fn = file.getName().toLowerCase();
							if (file.isDirectory()) {
								File[] pageFiles = file.listFiles();
								for (File pageFile : pageFiles) {
									String pfn = pageFile.getName().toLowerCase();
									//annotation (XFDF) files are renamed to the new base name
									if (pfn.endsWith(".xfdf")) {
										// An annotation not yet starting with the base name
										// becomes base name + suffix from
										// AnnotationUtils.getSuffix (when not null) + ".xfdf" in
										// the same folder; a failed rename only logs.
										if (!pageFile.getName().startsWith(baseName)) {
											String fileName = FileUtils.getFileShortName(pageFile.getPath());
											String suffix = AnnotationUtils.getSuffix(fileName);
											String newName = baseName;
											if (suffix != null) {
												newName += suffix;
											}
											newName += ".xfdf";
											File newAnnotationFile = new File(file, newName);
											if (!pageFile.renameTo(newAnnotationFile)) {
												log.logp(Level.WARNING, null, "jdfRecieved", "Failed to move file " + pageFile.getAbsolutePath() + " to " + newAnnotationFile.getAbsolutePath(), "");
											}
										}
									} else if (pfn.endsWith(".xml") | pfn.endsWith(".jpg") | pfn.endsWith(".jpeg")) {
										if (!pageFile.delete()) {
											log.logp(Level.WARNING, null, "jdfRecieved", "Failed to delete old ressource: " + pageFile.getAbsolutePath());
										}
									}
								}
							} else {
								if (fn.endsWith(".xfdf")) {
									if (!file.getName().startsWith(baseName)) {
										String fileName = FileUtils.getFileShortName(file.getPath());
										String suffix = AnnotationUtils.getSuffix(fileName);
										String newName = baseName;
										if (suffix != null) {
											newName += suffix;
										}
										newName += ".xfdf";
										File newAnnotationFile = new File(newFile, newName);
										if (!file.renameTo(newAnnotationFile)) {
											log.logp(Level.WARNING, null, "jdfRecieved", "Failed to move file " + file.getAbsolutePath() + " to " + newAnnotationFile.getAbsolutePath(), "");
										}
									}
								} else if ( fn.endsWith(".xml") | fn.endsWith(".jpg") | fn.endsWith(".jpeg") ) {
									if (!file.delete()) {
										log.logp(Level.WARNING, null, "jdfRecieved", "Failed to delete old ressource: " + file.getAbsolutePath());
									}
								}
							}
						}
					} else {
						log.logp(Level.WARNING, null, "jdfRecieved", "Failed to find file with view files extension - clean-up of target foder will not be done");
					}

					boolean includeSubDirs =  true;
					// After copying, the output folder is deleted, and its parent too when that
					// name ends with "_inProgress" in any case.
					FileUtils.copyDirectory(outDir.getAbsolutePath(), newFile.getAbsolutePath(), (String) null, includeSubDirs);
					FileUtils.deleteDirectory(outDir.getAbsolutePath(), true);
					String parentDir = outDir.getParent();
					if (parentDir != null && parentDir.toLowerCase().endsWith("_inProgress".toLowerCase())) {
						FileUtils.deleteDirectory(parentDir, true);
					}
				} else {
					
					//make sure that the renaming of the directory succeeds, and if not put 
					//the jdf ticket aside and try again later
					boolean rename_succeeded = outDir.renameTo(newFile);
					if (!rename_succeeded) {
						log.logp(Level.INFO, null, "jdfRecieved", "Renaming directory failed - will put the JDF ticket aside so that it will try a second time");
						String newTicketname = getNewTicketName(jdfTicket.getName());
						if (StringUtils.checkForValue(newTicketname)) {						
							log.logp(Level.INFO, null, "jdfRecieved", "Writing a new jdf ticket in the hotin folder "+newTicketname);
							File newJDFTicket = new File( AppXBean.getJDFHotinDir(context) , newTicketname);
							FileUtil.copyFile(jdfTicket, newJDFTicket, 65536, true);
							return;
						}
						throw new FatalJDFProcessException("Viewer data could not be moved from " + outDir.getPath() + " to " + newFile.getPath());
					}
					else {
						log.logp(Level.INFO, null, "jdfRecieved", "Renaming the directory succeeded "+newFile);
					}
					
					// File.delete only removes an empty folder, so the output's parent goes only
					// if the rename emptied it.
					outDir.getParentFile().delete();
					log.logp(Level.INFO, null, "jdfRecieved", "Put the JDF ticket aside : "+jdfTicket.getPath()+" copy to "+savedJDFFile.getPath());
					
					newFile.mkdirs();
					FileUtil.copyFile(jdfTicket, savedJDFFile, 65536, true);
				}
	
				// Up to 100 calls with a 3000 ms sleep after each null result, about 300 seconds
				// at most; taskSuccess ends true only when a call returns a task.
				DocTask docTask2 = new DocTask();
				
				// update the asset info, retrying while no document task is returned
				int nrAttempts = 0;
				int max_attempts = 100;
				int SLEEP = 3000; // 3 sec.
				DocTask retDocTask;
				do {
					retDocTask = docTaskMgr.updateAssetInfoLocal(versionId, docTask2);
					nrAttempts++;
					if (retDocTask == null) {
						log.logp(Level.WARNING, null, "jdfRecieved", "DocTaskMgr.updateAssetInfo returned null object. This should not happen when no files were copied. We wait and try again in a short moment. (" + nrAttempts + ")");
						taskSuccess=false;
						try {
							Thread.sleep(SLEEP);
						} catch (InterruptedException e) {
							log.logp(Level.WARNING, null, "jdfRecieved", "Sleep interuppted when processing " + versionId+"???? " + e.toString());
						}
					}
					else {
						taskSuccess=true;
					}
				} while((retDocTask == null) && (nrAttempts < max_attempts));
				
				if ( retDocTask == null ) {
					log.logp(Level.WARNING, null, "jdfRecieved", "Not able to register after " + max_attempts + " attempts. Document version id: " + versionId );
					taskSuccess=false;
				}	
				
			} else {
				// If the jdf-job was unsuccessful
				// move the JDF file to the location where it belongs
				newFile.mkdirs();
				FileUtil.copyFile(jdfTicket, savedJDFFile, 65536, true);

				try {
					if (outDir.exists()) {
						FileUtil.delete(outDir);
					}
				}
				catch (FileDeleteException e) {
					log.logp(Level.SEVERE, null, "jdfRecieved", "FileDeleteException thrown", e);
				}
			}
		} catch (Exception t) {
			// The innermost cause is wrapped, and throwing here also skips the task status update
			// below.
			Throwable cause = t;
			while (cause.getCause()!=null) cause=cause.getCause();
			log.logp(Level.SEVERE,null,"jdfRecieved","Exception thrown",t);
			throw new JDFProcessException(cause);
		}
		//Updating Document Task status
		try { 
			// The status ID is chosen by taskSuccess; nothing is saved when no loaded task exists
			// for the version.
			DocTask docTask = docTaskMgr.loadDocVersionTaskStatusLocal(versionId);
			if (docTask != null && docTask.isLoaded()) {
				if (taskSuccess) {
					docTask.setStatusID("00001_0000000003");
				} else {
					docTask.setStatusID("00001_0000000005");
				}
				// Messages over 800 characters are cut to 797 plus "...", so 1000 characters
				// become exactly 800.
				StringBuffer strBuf = new StringBuffer(message);
				int maxLength = 800; 
				if (strBuf.length() > maxLength ) {
					strBuf.setLength(maxLength-3);
					strBuf.append("...");
				}
				docTask.setFinishedDate(new Timestamp(System.currentTimeMillis()));
				docTask.setMessage(strBuf.toString());
				docTask.setModified(true);
	            docTask.setModTimeStamp(new Timestamp(System.currentTimeMillis()));
				docTaskMgr.saveLocal(docTask);
			}
		} catch (Exception e) {
			String msg = "Unable to update Document Task entry, Document Verion ID = " + 
				String.valueOf(versionId) + ", View Type = " + 1 + "; caused by: " + e;
			log.logp (Level.SEVERE, null, "jdfRecieved", msg, e);
		}
	}
	
	/**
	 * Returns null for a null or empty path and returns the path unchanged if it exists. Otherwise
	 * it scans the parent, deletes any extracted_files entry, and returns the last other subfolder
	 * in listing order, or the original path if there is none. Example: /j/out is missing and /j
	 * holds extracted_files and pages, so extracted_files is deleted and /j/pages is returned.
	 */
	private String checkAndCleanOutputDir(String outDir) {
	    
		String finalOutputDirectory = outDir;
		if (outDir == null || outDir.length() == 0) {
			return null;
		}
		
		File outputDir = new File(outDir);
		if (outputDir.exists()) {
			return outDir;
		}
		
		File parentDir = outputDir.getParentFile();
		File[] files = (parentDir == null) ? null : parentDir.listFiles();
		if (files != null) {
			
			for (int i=0;i<files.length;i++) {
				File subfile = files[i];
				
				if (!subfile.getName().equalsIgnoreCase(EXRACTED_FILES) && subfile.isDirectory()) {
					finalOutputDirectory = subfile.getAbsolutePath();
				} 
				if (subfile.getName().equalsIgnoreCase(EXRACTED_FILES)) {
					boolean deleteSubDirs = true;
					FileUtils.deleteDirectory(subfile.getAbsolutePath(), deleteSubDirs);
				}
			}
		} 
		return finalOutputDirectory;
	}
	
	
	/**
	 * Receives the claimed name ending ".jdf.lock"; indexOf finds the first ".jdf". Traces:
	 * "doc.jdf.lock" gives "doc_1.jdf"; "doc_1.jdf.lock" gives "doc_2.jdf"; "my_doc.jdf.lock"
	 * gives "my_doc_1.jdf", because "doc" is not a number.
	 */
	private String getNewTicketName(String jdfTicketname) {
		int indexOfUnderscore = jdfTicketname.lastIndexOf('_');
		int indexOfExtension = jdfTicketname.indexOf(".jdf");
		// A name without ".jdf", or with its last underscore after ".jdf", gets no new ticket
		// name.
		if (indexOfUnderscore >= indexOfExtension) return null;
		if (indexOfExtension == -1) return null;
		
		//find if there is a number attempt pattern (such as  DI_document_name_1.jdf - where there is a number after the underscore)
		int nrAttempt = 0;
		if (indexOfUnderscore == -1) nrAttempt = 1;
		else {
			String intString = jdfTicketname.substring(indexOfUnderscore+1, indexOfExtension);
			try {
				nrAttempt = new Integer(intString);
				nrAttempt++;
			} catch (NumberFormatException e) {
				// the underscore belongs to the name, there is no attempt number yet
				indexOfUnderscore = -1;
				nrAttempt = 1;
			}
		}
		
		// "a_31.jdf.lock" would give attempt 32, which is over the limit, so it yields null;
		// "a_30" still gives "a_31.jdf".
		if (nrAttempt > MAX_NUMBER_ATTEMPTS) {
			log.logp(Level.SEVERE, null, "getNewTicketName", "devx: **** reached the max number of attempts - looping of the JDF tciket will stop  (max nr of attempts "+MAX_NUMBER_ATTEMPTS+" )");				
			return null;
		}
		
		String newTicketname = new String();
		//build the numbered jdf ticket name
		if (indexOfUnderscore == -1) {
			newTicketname = jdfTicketname.substring(0, indexOfExtension);
		}
		else {
			newTicketname = jdfTicketname.substring(0, indexOfUnderscore);
		}
		newTicketname += "_" + nrAttempt +".jdf";

		return newTicketname;
	}
	
	
	/**
	 * docFolder's parent is the documents folder's parent, so the result is the sibling
	 * JDFHotfolder, for example /data/documents giving /data/JDFHotfolder.
	 */
	private static File getJDFHotfolderParentDir(AppContext ctx){
		String JDF_HOTFOLDER = "JDFHotfolder"; 	
		File documents = new File( ctx.getDocumentDir(null));
		File docFolder = new File(documents.getParent(), JDF_HOTFOLDER);
		return new File( docFolder.getParentFile(), JDF_HOTFOLDER);
	}

	/**
	 * Re-queued tickets are written here by jdfReceived.
	 */
	public static File getJDFHotinDir(AppContext ctx){
		String HOTIN = "hotin"; 		
		return new File(getJDFHotfolderParentDir(ctx), HOTIN);
	}
	
	/**
	 * Polled by checkHotout for returned tickets.
	 */
	public static File getJDFHotoutDir(AppContext ctx){
		String HOTOUT = "hotout"; 		
		return new File(getJDFHotfolderParentDir(ctx), HOTOUT);
	}	
	
}
