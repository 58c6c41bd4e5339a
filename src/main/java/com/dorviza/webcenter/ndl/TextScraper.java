/*
 * Runs an external text-extraction executable on a document version's work file and stores what it
 * produces among that version's views. syncTextScraper and asyncTextScraper both go through
 * executeTextScraper, which checks shouldRunTextScraper and a text-scraper lock, then either calls
 * runTextScraper on the current thread or hands a TextScraperTask to a shared, lazily created
 * thread pool. runTextScraper launches the process, waits for it, records statistics, and on exit
 * code 0 copies single-page output, per-page output and the process logs into the view directory,
 * then submits a DocVersionTextScraperSucceededEvent. The work file's temp folder is deleted
 * afterwards whatever the outcome. Run statistics are static and shared across threads.
 */
package com.dorviza.webcenter.ndl;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.tunnel.tcp.impl.TunnelMgrFactory;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.DocVersionTextScraperSucceededEvent;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.ReadOnlyTempFile;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.ViewDirectory;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.filestore.ViewPage;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocTaskMgrTMBean;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.OptimizedDocWriterBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.ProcessUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

public class TextScraper extends TextScraperUtil {
	final static Logger log = LogMgr.getLogger(TextScraper.class);
	
	private static final String LOG_OUT = "textscraper_out.log";
	private static final String LOG_ERR = "textscraper_err.log";
	
	/**
	 * Running totals for every thread, changed only inside the static synchronized methods, so
	 * they share the class lock. totalNoScrapes counts every run that returned an exit code,
	 * failed ones included.
	 */
	private static double totalScrapeDuration = 0d;
	private static int totalNoScrapes = 0;
	private static int totalNoScrapesFailed = 0;
	
	/**
	 * Created on the first async request and reused afterwards; creation is guarded by the
	 * TextScraper.class lock in executeTextScraper.
	 */
	private static ExecutorService NDLTextScraperExecutorService = null;
	
	private static final File programDir;
	private static final File program;
	
	static {
		// A relative path, resolved against the JVM working directory; it is also the process
		// working directory, and the program's absolute path is the first element of each command.
		programDir = new File("native\\NDLWebServer-WCR.app\\Contents\\Windows\\");
	    program = new File(programDir, "textscraper.exe"); 
	}
	
	/**
	 * The space-joined command, kept only for log messages; pb receives the separate list
	 * elements.
	 */
	private final String cmdArgs;
	private final ProcessBuilder pb;
	
	/**
	 * Builds the command for one input file; outputDir is the work file's temp dir, which is where
	 * the createTempFile lookups in the persist methods find the output and log files.
	 */
	private TextScraper(ReadOnlyTempFile roWorkFile, File outputDir) {
		
	    List<String> commandBuilder = new ArrayList<>();
	    commandBuilder.add(program.getAbsolutePath()); 
	    commandBuilder.add("-timeout=600");
	    commandBuilder.add("-out=\"" + outputDir + "\"");
	    commandBuilder.add("-extension=" + TSfileExtension);
	    // The agent port comes from a system property and falls back to 10001 when it is unset.
	    commandBuilder.add("-agent=" + System.getProperty("esko.wcr.textscraper.port", "10001"));
	    commandBuilder.add("\"" + roWorkFile.getAbsolutePath() + "\"");

	    this.cmdArgs = commandBuilder.stream().collect(Collectors.joining(" "));

		// Build the process in the native dir
	    this.pb = new ProcessBuilder(commandBuilder);
	    this.pb.directory(programDir);
	    // stdout and stderr go to fixed-name files in outputDir, which persistLogFile later copies
	    // into the view directory.
	    this.pb.redirectOutput(new File(outputDir, LOG_OUT));
	    this.pb.redirectError(new File(outputDir, LOG_ERR));
	}
	
	/**
	 * exitCode is the process result as returned by ProcessUtils.waitForExitState; duration is
	 * wall-clock milliseconds covering both process start and wait.
	 */
	private static class ExecutionResult {
		private int exitCode;
		private long duration;
		
		private ExecutionResult(int exitCode, long duration) {
			this.exitCode = exitCode;
			this.duration = duration;
		}
	}
	
	private ExecutionResult execute() throws IOException {
		log.log(Level.INFO, () -> "Running textscraper operation: textscraper.exe " + cmdArgs);

		try {
	    	long start = System.currentTimeMillis();
	    	// The wait limit is read on each call from a system property and defaults to 60000 ms.
	    	int statusCode = ProcessUtils.waitForExitState(pb.start(), Long.getLong("esko.wcr.textscraper.timeout", 60000));
	    	long duration = System.currentTimeMillis() - start;
	    	
	    	return new ExecutionResult(statusCode, duration);
		} catch (IOException e) {
        	log.log(Level.WARNING, () -> "Textscraper failed for the following parameters: " + cmdArgs + ". Details: " + e.getMessage());
			// A failure to start the process is logged together with the full command and then
			// rethrown, so runTextScraper neither updates statistics nor persists output.
			throw e;
		}
	}
	
	static void runTextScraper(RemoteFile dataFile, DocVersion docVersion, boolean triggerPageContentIndex)
			throws IOException, FileDoesNotExistException {
		// Get the source file
		ReadOnlyTempFile roWorkFile = dataFile.getWorkFile();

		// The output from the TextScraper will be saved in the temp dir of our
		// source file
		File outputDir = roWorkFile.getTempDir();

		try {
			// Execute and check results
			ExecutionResult executionResult = new TextScraper(roWorkFile, outputDir).execute();		
			// Statistics are updated before the exit code is checked, so failed runs count toward
			// the total duration and the average.
			updateStatistics(executionResult);
			
			// Only exit code 0 leads to persisting output and submitting the success event.
			if (isExitCodeSuccessful(executionResult.exitCode, roWorkFile, outputDir)) {
				handleSuccesfulOuput(docVersion, roWorkFile, outputDir);
				
				submitTextScraperReadyEvent(docVersion, triggerPageContentIndex);
			}
		} finally {
			// Runs even when execute throws; the stdout and stderr log files in this folder are
			// removed too, so they must be copied before this point.
			roWorkFile.deleteTempFolderAndFiles();
		}
	}
	
	/**
	 * Looks up the event bus on every call; the event carries the version's object ID and the
	 * caller's page-content-index flag.
	 */
	private static void submitTextScraperReadyEvent(DocVersion docVersion, boolean triggerPageContentIndex) {
		final EventBusBean eventBusBean = LocalBeanFinder.find(EventBusBean.class);
		DocVersionTextScraperSucceededEvent event = new DocVersionTextScraperSucceededEvent(null, new Operator("SYSTEM_000000001"), docVersion.getObjectID(), triggerPageContentIndex);
		
		eventBusBean.submitEvent(event);
	}
	
	/**
	 * Submits the success event without running the scraper. It only does so for a supported file
	 * type, and only when the doc writer returns at least one text-scraper file URL for a
	 * one-element set holding this version.
	 */
	public static void submitTextScraperReadyEventForSupportedDocs(AppContext ctx, DocVersion docVersion, boolean triggerPageContentIndex) {
		if (TextScraperUtil.supportedFileType(docVersion.getOrigFileName())) {
			Collection<DocVersion> docVersionsTextScraperFilesToLoad = new HashSet<DocVersion>();
			docVersionsTextScraperFilesToLoad.add(docVersion);
			OptimizedDocWriterBean optimizedDocWriter = LocalBeanFinder.find(OptimizedDocWriterBean.class);
			if (!optimizedDocWriter.GetTextScraperFilesURLs(ctx, docVersionsTextScraperFilesToLoad).isEmpty()) {
				submitTextScraperReadyEvent(docVersion, triggerPageContentIndex);
			}
		}
	}
	
	/**
	 * Example: runs of 200 ms and then 400 ms leave totalScrapeDuration at 600 and totalNoScrapes
	 * at 2, so the average logged is 300.0. The counter is incremented before the log line, so the
	 * division never divides by zero.
	 */
	private static synchronized void updateStatistics(ExecutionResult execution) {
		long duration = execution.duration;
		
		// Update statistics
		totalScrapeDuration += duration;
		totalNoScrapes++;
		
		log.log(Level.INFO, () -> "Textscraper operation took: " + duration + " ms. (Total: " + totalScrapeDuration + " ms for " + totalNoScrapes +
				" files of which " + totalNoScrapesFailed + " failed; Average is " + totalScrapeDuration / totalNoScrapes + " ms");
	}
	
	/**
	 * A nonzero exit increments the failure count and logs a SEVERE message chosen by code, then
	 * returns false. Codes 1 to 4 have their own text and anything else counts as undocumented;
	 * for example exit 3 logs a WriteError naming outputDir.
	 */
	private static synchronized boolean isExitCodeSuccessful(int exitState, ReadOnlyTempFile roWorkFile, File outputDir) {
    	if (exitState != 0) {
    		String errMsg;
    		
    		// Increment number of text scrapes that failed for whatever reason
    		totalNoScrapesFailed++;

    		switch (exitState) {
    			case 1: errMsg = "NotFound. The document could not be found at the specified path. Input file: " + roWorkFile.getAbsolutePath();
    					break;
    			case 2: errMsg = "UnsupportedFormat. The document is in a format that is not supported. Input file: " + roWorkFile.getAbsolutePath();
    					break;
    			case 3: errMsg = "WriteError. Cannot write to the specified path " + outputDir;
    					break;
    			case 4: errMsg = "CreateDirectoryError. Cannot create output directory " + outputDir;
    					break;
    			default: errMsg = "Undocumented error code. Input file: " + roWorkFile.getAbsolutePath();
    					break;
    		}
    		log.log(Level.SEVERE, () -> "Textscraper operation failed with error code " + exitState + " (" + errMsg + ")");
    		return false;
    	}
		
		return true;
	}
	
	private static void handleSuccesfulOuput(DocVersion docVersion, ReadOnlyTempFile roWorkFile, File outputDir) {
        // The persist steps run inside their own AppContext, so this also works on pool threads
        // that have none. Order: single-page output, then per-page output, then both logs.
        EjbSetup.withContextNoReturn(ctx -> {
            ViewDirectory viewDir = ctx.fileAPI().views(docVersion).getDirectory();
            tryPersistSinglePageOutput(viewDir, roWorkFile);
            tryPersistMutiPageOutput(viewDir, roWorkFile, outputDir);
            // Log the log files
            persistLogFile(viewDir, roWorkFile, LOG_OUT);
            persistLogFile(viewDir, roWorkFile, LOG_ERR);
        });
	}
	
	/**
	 * Looks for an output file named after the work file's base name plus TSfileExtension.
	 * Multi-page documents receive it on view page 1, others in the root; the target name is
	 * derived from the first ".0" view file there, or from the work file name if none exists.
	 */
	private static void tryPersistSinglePageOutput(ViewDirectory viewDir, ReadOnlyTempFile roWorkFile) {
		TempFile output = roWorkFile.createTempFile(textScraperFileNameFromFileName(roWorkFile.getFileName()));
		if (output.exists()) {
			if (viewDir.isMultiPageDocument()) {
				String tsFilename = getTextScraperFileName(viewDir.getViewPage(1).getViewFiles(), roWorkFile);
				try {
					output.copyTo(viewDir.getViewPage(1).getViewFile(tsFilename));
				} catch (FileDoesNotExistException e) {
					log.log(Level.SEVERE, "THIS SHOULD NEVER HAPPEN TextScraper::tryPersistSinglePageOutput", e);
				}
			} else {
				String tsFilename = getTextScraperFileName(viewDir.getRootViewFiles(), roWorkFile);
				try {
					output.copyTo(viewDir.getRootViewFile(tsFilename));
				} catch (FileDoesNotExistException e) {
					log.log(Level.SEVERE, "THIS SHOULD NEVER HAPPEN TextScraper::tryPersistSinglePageOutput", e);
				}
			}
		}
	}
	
	private static void tryPersistMutiPageOutput(ViewDirectory viewDir, ReadOnlyTempFile roWorkFile, File outputDir) {
		// Output is treated as per-page only when a subdirectory named "1" exists, and it is
		// stored only for multi-page documents.
		if (new File(outputDir, "1").exists()) {
			if (viewDir.isMultiPageDocument()) {
				// One target file name, taken from the first ".0" file across all pages, is used
				// on every page.
				String tsFilename = getTextScraperFileName(viewDir.getViewPages().flatMap(ViewPage::getViewFiles), roWorkFile);
				// try-with-resources closes the directory stream that Files.list opens.
				try (Stream<Path> children = Files.list(outputDir.toPath())) {
					children.filter(path -> Files.isDirectory(path))
							.forEach(page -> {
								String pageName = page.getFileName().toString();
								try {
									// Each numeric subdirectory N is copied to view page N. A
									// non-numeric directory is logged and skipped, and an
									// IOException on one page is logged without stopping the other
									// pages.
									int pageNumber = Integer.parseInt(pageName);
									try (InputStream fis = new FileInputStream(new File(page.toFile(), textScraperFileNameFromFileName(roWorkFile.getFileName())))) {
										viewDir.getViewPage(pageNumber).getViewFile(tsFilename).copyFrom(fis);
									}
								} catch (NumberFormatException e) {
									log.log(Level.WARNING, () -> String.format("One of the folders of the textscraper output was not a number: %s", pageName));
								} catch (IOException e) {
									log.log(Level.SEVERE, e, () -> String.format("TextScraper::tryPersistMultiPageOutput failed for page: %s", pageName));
								}
							});
				} catch (IOException e) {
					log.log(Level.SEVERE, e, () -> String.format("Failed to list child items of: %s", outputDir));
				} 
			}
		}
		
	}
	
	/**
	 * Example: if the first ".0" view file is "art.0", the result is "art" plus TSfileExtension;
	 * with no ".0" file, the work file's own name is used instead.
	 */
	private static String getTextScraperFileName(Stream<ViewFile> viewFiles, ReadOnlyTempFile output) {
		String baseName = viewFiles
				.filter(ViewFilePredicates.hasExtension(".0"))
				.findFirst()
				.map(ViewFile::getFileName)
				.orElse(output.getFileName());
		return textScraperFileNameFromFileName(baseName);
	}
	
	private static String textScraperFileNameFromFileName(String filename) {
		// getBaseName drops any directory part and the last extension, so "a/report.pdf" becomes
		// "report".
		return FilenameUtils.getBaseName(filename) + TSfileExtension;
	}
	
	private static void persistLogFile(ViewDirectory viewDir, ReadOnlyTempFile roWorkFile, String logFileName) {
		// This local variable hides the static logger inside this method.
		TempFile log = roWorkFile.createTempFile(logFileName);
		// Only a log file that exists and is non-empty is copied into the view directory root; a
		// FileDoesNotExistException is rethrown as a WCR remote exception.
		if (log.exists() && log.size() > 0) {
			try {
				log.copyTo(viewDir.getRootViewFile(logFileName));
			} catch (FileDoesNotExistException e) {
				throw e.getAsWCRRemote();
			}
		}
	}

    private static void executeTextScraper(DocVersion docVersion, boolean async, boolean triggerPageContentIndex) {
        // The outer catch also covers failures to obtain the AppContext. IOException and
        // FileDoesNotExistException from inside the context are logged by the inner catch instead.
        try {
            EjbSetup.withContextNoReturn( ctx -> {
            	try {
            		if (!shouldRunTextScraper(ctx, docVersion)) {
            			return;
            		}
            		
					RemoteFile docDataFile = ctx.fileAPI().getDocVersionFile(docVersion);
					
					ViewsAPI api = ctx.fileAPI().views(docVersion);
					// When the lock is not obtained, nothing runs and nothing is queued.
					if (api.tryCreateTextScraperLock()) {
						if (async) {
							// The null check and the pool creation happen under the same class
							// lock, so concurrent callers cannot create two pools.
							synchronized (TextScraper.class) {
							if (NDLTextScraperExecutorService == null) {
								NDLTextScraperExecutorService = Executors.newFixedThreadPool(getExecCount(), new ThreadFactory() {
									private final ThreadGroup tg = new ThreadGroup(TunnelMgrFactory.class.getName() + "-ThreadGroup");
									private final AtomicLong counter = new AtomicLong(0L);
	
									@Override
									public Thread newThread(Runnable r) {
										Thread t = new Thread(tg, r, "NDLTextScraperDefaultTaskExecuter-EXEC-" + counter.getAndIncrement());
										// Daemon threads do not keep the JVM alive at shutdown.
										t.setDaemon(true);
										return t;
									}
								});
							}
							}
							
							// The task runs later on a pool thread, outside this context;
							// runTextScraper opens its own context when persisting output.
							NDLTextScraperExecutorService.execute(new TextScraperTask(docDataFile, docVersion, triggerPageContentIndex));
						} else {
							// The synchronous path runs the whole scrape while this AppContext is
							// held.
							runTextScraper(docDataFile, docVersion, triggerPageContentIndex);
						}
					}
				} catch (IOException | FileDoesNotExistException e) {
					log.log(Level.SEVERE, "Textscraping Failed", e);
				}
            });
        } catch(Exception e) { 
            log.logp(Level.SEVERE, "TextScraper", "textScraper", "Failed to setup AppContext", e);
        }
    }

	/**
	 * If the document is missing, not loaded, deleted or of an unsupported file
	 * type, return false;
	 * if metadata operations are set and do not include the text operation,
	 * return false;
	 * otherwise return true.
	 * 
	 * @param ctx
	 * @param docVersion
	 * @return
	 */
	private static boolean shouldRunTextScraper(AppContext ctx, DocVersion docVersion)
	{
		// The null check comes first so the other checks never dereference a null docVersion.
		if (docVersion == null || !docVersion.isLoaded() || docVersion.isDeleted() || !supportedFileType(docVersion.getOrigFileName())) {
			return false;
		}

		DocTaskMgrTMBean docTaskMgr = LocalBeanFinder.find(DocTaskMgrTMBean.class);
		// An empty Optional becomes null and skips the token check, so the scraper runs.
		String metadataOperations = docTaskMgr.getMetadataOperations(ctx, docVersion.getObjectID()).orElse(null);
		if (StringUtils.checkForValue(metadataOperations))
		{
			// Tokens are trimmed and matched case-sensitively: "thumbnail, text" allows the run,
			// while "thumbnail" or "Text" blocks it.
			boolean hasTextToken = Arrays.stream(metadataOperations.split(",")).map(String::trim).anyMatch(token -> token.equals("text"));
			if (!hasTextToken) {
				return false;
			}
		}
		return true;
	}

    public static void syncTextScraper(DocVersion docVersion, boolean triggerPageContentIndex) {
        executeTextScraper(docVersion, false, triggerPageContentIndex);
    }

    public static void asyncTextScraper(DocVersion docVersion, boolean triggerPageContentIndex) {
        executeTextScraper(docVersion, true, triggerPageContentIndex);
    }
}
