package com.dorviza.util;

import com.dorviza.webcenter.filestore.FileAPIErrorTags;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.filestore.iostreams.ResettableInputStreamWithHashSaving;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileUtils {
	@Deprecated
	public static final int NEW_WINCOPY = 666;
	public static final int NIO2COPY = 0;
	public static final int NIOCOPY = 1;
	public static final int IOSTREAMCOPY = 2;
	@Deprecated
	public static final String UTF8 = "UTF-8";
	public static final java.nio.charset.Charset UTF8_C = StandardCharsets.UTF_8;

	private static final Logger _logger = LogMgr.getLogger(FileUtils.class);

	private static final int MAX_TRAILS = 100;
	private static final String NULL_OR_BLANK = "The parameter is invalid. It cannot be null or blank";
	/**
	 * Matches a dot directly followed by a slash or backslash.
	 */
	private static final Pattern REL_PATH_REGEX = Pattern.compile("[.][\\\\/]");

	/**
	 * Read once at class initialisation. setCopyMode changes the mode for every later copy in the
	 * JVM.
	 */
	private static int copyMode = AppConfig.getInstance().getCopyMode();

	/**
	 * Answers can be up to one minute old. Keys are the path strings as given, so two spellings of
	 * one file are cached separately.
	 */
	private static final LoadingCache<String, Boolean> lazyFileExistsCache = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.MINUTES).concurrencyLevel(100).maximumSize(20000)
			.build(new CacheLoader<String, Boolean>() {
				@Override
				public Boolean load(String key) throws Exception {
					return new File(key).exists();
				}
			});

	/**
	 * Missing files are cached as 0, the value File.lastModified returns for them.
	 */
	private static final LoadingCache<String, Long> lazyFileLastModified = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.MINUTES).concurrencyLevel(100).maximumSize(20000)
			.build(new CacheLoader<String, Long>() {
				@Override
				public Long load(String key) throws Exception {
					return new File(key).lastModified();
				}
			});

	public static int getCopyMode() {
		return copyMode;
	}

	public static void setCopyMode(int copyMode) {
		FileUtils.copyMode = copyMode;
	}

	/**
	 * listFiles returns null for a non-directory or on an I/O error. Both cases give an empty
	 * stream.
	 */
	public static Stream<File> children(File file) {
		if (file == null)
			return Stream.empty();
		File[] files = file.listFiles();
		if (files == null || files.length == 0)
			return Stream.empty();
		return Arrays.stream(files);
	}

	/**
	 * The extension of fileName without its dot; empty for a blank name or a name without one.
	 */
	public static Optional<String> getExtension(final String fileName) {
		if (!StringUtils.checkForValue(fileName)) {
			return Optional.empty();
		}
		String extension = FilenameUtils.getExtension(fileName);
		return extension.isEmpty() ? Optional.empty() : Optional.of(extension);
	}

	/** The name of fileName without folder and extension; empty for a blank name. */
	public static Optional<String> getBaseName(final String fileName) {
		if (!StringUtils.checkForValue(fileName)) {
			return Optional.empty();
		}
		String baseName = FilenameUtils.getBaseName(fileName);
		return baseName.isEmpty() ? Optional.empty() : Optional.of(baseName);
	}

	/**
	 * extract the short file extension string from the file name
	 * 
	 * Returns the extension of the given filename with a leading dot [
	 * ".jpg", ".txt", ... ]
	 * 
	 * @param filename
	 *            file name
	 * @return the file extension ( <code>"."</code> if the filename contains no
	 *         extension)
	 * @throw IllegalArgumentException if the parameter is invalid
	 */
	public static String getFileExtension(final String filename) throws IllegalArgumentException {
		if (!StringUtils.checkForValue(filename)) {
			throw new IllegalArgumentException(NULL_OR_BLANK);
		}
		// "a.tar.gz" gives ".gz"; a name without extension gives ".".
		return "." + FilenameUtils.getExtension(filename);
	}

	
    /** 
     * Concatenate a string originating from user input with the file extension. The following
     * special cases of the extension are handled with care: 
     * a) null result in the same filename back
     * b) blank results in the same filename back
     * c) if the first character of the extension is not a "." a "." is added
     * d) if the extension = "." the this path is the same as when the ext is blank 
     * @param name the filename 
     * @param extension
     * @return  
     */
    
	public static String safeExtensionConCat(String name, String extension) {
		if (name == null)
			throw new IllegalArgumentException("name can not be null");

		if (extension == null)
			return name;
		// The extension is trimmed first, so " txt " and ".txt" both give "name.txt", and "."
		// alone gives the name unchanged.
		extension = extension.trim();
		if (extension.isEmpty())
			return name;
		if (extension.startsWith(".")) {
			return (".".equals(extension)) ? name : name + extension;
		} else {
			return name + "." + extension;
		}
	}


	/**
	 * The file that the parts name below base. A part that leads outside base (such as "..") is
	 * refused with an IllegalArgumentException.
	 */
	public static File safeConcat(File base, String... parts) {
		File file = base;
		for (String part : parts) {
			file = new File(file, part);
		}
		Path basePath = base.toPath().toAbsolutePath().normalize();
		if (!file.toPath().toAbsolutePath().normalize().startsWith(basePath)) {
			throw new IllegalArgumentException("The path leads outside " + base + ": " + String.join("/", parts));
		}
		return file;
	}

	/**
	 * The absolute path of the file name in the folder.
	 */
	public static String getFileAbsoluteName(String folder, String fileName) {
		return new File(folder, fileName).getAbsolutePath();
	}
	/**
	 *
	 * @param fullFileName
	 * @return
	 * @throw IllegalArgumentException if the parameter is invalid
	 */
	public static String getFileName(String fullFileName) throws IllegalArgumentException {
		if (!StringUtils.checkForValue(fullFileName)) {
			throw new IllegalArgumentException(NULL_OR_BLANK);
		}
		return FilenameUtils.getName(fullFileName);
	}

	/**
	 *
	 * @param fullFileName
	 * @return
	 * @throw IllegalArgumentException if the parameter is invalid
	 */
	public static String getFileShortName(String fullFileName) throws IllegalArgumentException {
		if (!StringUtils.checkForValue(fullFileName)) {
			throw new IllegalArgumentException(NULL_OR_BLANK);
		}
		// Both separator styles are recognised. "C:\a\b.tar.gz" gives "b.tar".
		return FilenameUtils.getBaseName(fullFileName);
	}

	/**
	 * get temporary file
	 * 
	 * @param tempDir:
	 *            temporary directory (is a File) (cannot be null)
	 * @param filename:
	 *            file name (cannot be null)
	 * @return
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static File getTempFile(File tempDir, String filename) throws IOException {
		String name = FileUtils.getFileShortName(filename);
		String ext = FileUtils.getFileExtension(filename);
		// createTempFile needs a prefix of at least three characters, so "ab.txt" throws
		// IllegalArgumentException. "report.pdf" gives a name like "report123.pdf"; a name without
		// extension gets the suffix ".".
		return File.createTempFile(name, ext, tempDir);
	}

	/**
	 * 
	 * @param file
	 * @return
	 * @throw IllegalArgumentException if the parameter is invalid
	 */
	public static String getFileExtension(final File file) throws IllegalArgumentException {
		if (file == null) {
			throw new IllegalArgumentException(NULL_OR_BLANK);
		}
		return getFileExtension(file.getName());
	}

	public static String getFileType(String fileName) {
		String fileType = "Undefined";
		try {
			File file = new File(fileName);
			// probeContentType returns null when the type cannot be determined. "Undefined" is
			// returned only when probing throws.
			fileType = Files.probeContentType(file.toPath());
		} catch (IOException e) {
			_logger.log(Level.WARNING, "File type not detected for " + fileName);
		}
		return fileType;
	}

	public static boolean isVideoFile(String fileName) {
		return Objects.toString(getFileType(fileName), "").toLowerCase().contains("video");
	}

	/**
	 * Utility to copy files from a source directory to a target directory
	 * 
	 * 
	 * @param source
	 *            the source directory
	 * @param target
	 *            the target directory
	 * @param filter a predicate to test whether the file/folder must be included, can be null 
	 * @param includeSubDirs whether sub directories are copied as well
	 * @return the number of files copied
	 * @throws IOException if a file could not be copied
	 */
	public static int copyDirectory(File source, File target, Predicate<File> filter, boolean includeSubDirs)
			throws IllegalArgumentException, IOException {
		File[] files = source.listFiles();
		if (files == null || files.length == 0)
			return 0;
		int result = 0;
		for (int i = 0; i < files.length; i++) {
			File childFile = files[i];
			if (filter == null || filter.test(childFile)) {

				// The target is created only when the first child passes the filter. A source with
				// no accepted children leaves no target folder behind.
				if (!target.exists()) { // sanity check
					boolean dirsExist = target.mkdirs();
					if (!dirsExist) {
						_logger.severe(
								() -> String.format("Error : cannot create the output directory for files %s ", source));
						return 0;
					}
				}

				// The filter is applied to directories as well, so a rejected directory is not
				// descended into. Only files are counted.
				if (childFile.isDirectory()) {
					if (includeSubDirs) {
						result += copyDirectory(childFile, new File(target, childFile.getName()), filter, includeSubDirs);
					}
				} else {
					// Existing files in the target are overwritten.
					copyFile(childFile, new File(target, childFile.getName()));
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Utility to copy files from a source directory to a target directory
	 * 
	 * The copy can be done recursive or non-recursive.
	 * 
	 * 
	 * @param sourceLocation
	 *            the source directory
	 * @param destLocation
	 *            the target directory
	 * @param excludeExt
	 *            files ending with this extension are not copied, can be null
	 * @param includeSubDirs
	 *            if <code>true</code> then recursively copy all files including
	 *            those in the sub-directories else copy only the files in the
	 *            directory.
	 * @return the number of files copied, -1 if the target directory could not be created
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static int copyDirectory(final String sourceLocation,
			final String destLocation, String excludeExt, final boolean includeSubDirs) throws IOException, IllegalArgumentException {

		_logger.entering("FileUtils", "copyDirectory");
		int nr_files_copied = 0;
		final File directory = new File(sourceLocation);
		// An empty or unreadable source returns 0 without creating the destination.
		File[] files = directory.listFiles();
		if (files == null || files.length == 0)
			return nr_files_copied;

		File destDataDir = new File(destLocation);
		if (!destDataDir.exists()) {
			if (!destDataDir.mkdirs()) {
				_logger.severe(() -> "Error : cannot create the output directory for the view data files " + sourceLocation);
				return -1;
			}
		}

		// Lower-cased once and matched as a plain suffix. ".tmp" also skips "A.TMP", and "tmp"
		// would also skip "notmp".
		if (excludeExt != null)
			excludeExt = excludeExt.toLowerCase();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				if (includeSubDirs) {
					String dirname = files[i].getName();
					nr_files_copied = nr_files_copied + copyDirectory(sourceLocation + File.separator + dirname,
							destLocation + File.separator + dirname, excludeExt, includeSubDirs);
				}
				continue;
			}
			final String filename = files[i].getName();
			if (excludeExt != null && (filename.toLowerCase().endsWith(excludeExt))) {
				/**
				 * skip if the current file is to be excluded..
				 */
				continue;
			}

			String sourceFile = sourceLocation + File.separator + filename;
			String destFile = destLocation + File.separator + filename;
			copyFile(sourceFile, destFile);
			nr_files_copied++;
		}
		return nr_files_copied;
	}

	/**
	 * Writes one entry's bytes into the output opened by handleZipEntry, so the streaming and
	 * ZipFile passes share one entry handler.
	 */
	private static interface Extracter {
		public void extract(OutputStream fos) throws IOException;
	}

	/**
	 * Handle feedback about deletion of files/folders 
	 * 
	 *  
	 *
	 */
	public static class DirectoryDeletionFeedback {
		private boolean recordFileSize = false;
		private boolean deleteSubDirs = false;
		private boolean failedToDeleteRoot = false;
		/**
		 * deleteDirectory increments this counter directly. File sizes are summed only for
		 * failures reported through onFailedToDelete.
		 */
		private int amountOfFilesFailedToDelete = 0;
		private long failedToDeleteSize = 0L;

		public DirectoryDeletionFeedback deleteSubDirs(boolean state) {
			this.deleteSubDirs = state;
			return this;
		}

		public DirectoryDeletionFeedback recordFileSize(boolean state) {
			this.recordFileSize = state;
			return this;
		}

		/**
		 * Counts the failure, and adds the file size only when recordFileSize is set; a size that
		 * cannot be read is only logged.
		 */
		public void onFailedToDelete(Path file) {
			amountOfFilesFailedToDelete++;
			if (recordFileSize) {
				try {
					failedToDeleteSize += Files.size(file);
				} catch (IOException e) {
					_logger.warning("Failed to calculate file size for deleted file");
				}
			}
		}

		public int getAmountOfFilesFailedToDelete() {
			return amountOfFilesFailedToDelete;
		}

		public long getFailedToDeleteSize() {
			return failedToDeleteSize;
		}

		public void validate() {
			// File failures are reported in preference to a root failure. Only one exception is
			// thrown.
			if (amountOfFilesFailedToDelete > 0) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
				    String.format("%d file(s) couldn't be deleted from the system", amountOfFilesFailedToDelete));
			} else if (failedToDeleteRoot) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
						"The root folder couldn't be deleted from the system");
			}
		}

	}

	/**
	 * Delete a directory
	 * 
	 * 
	 * @param dirToBeDeleted
	 *            the directory to be deleted
	 * @param deleteSubDirs
	 *            if true, delete also all subdirs and files (equivalent to
	 *            rm -rf, otherwise only delete the files in the directory.
	 * @return the feedback object of the deletion operation, use {@link DirectoryDeletionFeedback#validate()} to assert all
	 *         files and folders have been deleted 
	 */
	public static DirectoryDeletionFeedback deleteDirectory(String dirToBeDeleted, boolean deleteSubDirs) {
		DirectoryDeletionFeedback feedback = new DirectoryDeletionFeedback().deleteSubDirs(deleteSubDirs);
		deleteDirectory(dirToBeDeleted, feedback);
		return feedback;
	}
	
	/**
	 * Delete a directory
	 * 
	 * Instead of returning a boolean read the status from the {@link DirectoryDeletionFeedback#validate()} method
	 * which has the option to throw exceptions if the deletion did not succeed.
	 * 
	 * 
	 * @param dirToBeDeleted
	 *            the directory to be deleted
	 * @param feedback collects the result of the deletion; its {@link DirectoryDeletionFeedback#deleteSubDirs}
	 * flag decides whether sub directories are deleted as well
	 * 
	 */
	public static void deleteDirectory(String dirToBeDeleted, DirectoryDeletionFeedback feedback) {

		// A null or blank name is reported as a root failure, not thrown.
		if (!StringUtils.checkForValue(dirToBeDeleted)) {
			_logger.log(Level.SEVERE, () -> "DeleteDirectory - invalid directory name!!");
			feedback.failedToDeleteRoot = true;
			return;
		}

		Path pathToBeDeleted = Paths.get(dirToBeDeleted);

		if ((Files.exists(pathToBeDeleted)) && (Files.isDirectory(pathToBeDeleted))) {

			try (Stream<Path> children = Files.list(pathToBeDeleted)) {
				children.forEach(child -> {
					if (Files.isRegularFile(child)) {
						try {
							Files.delete(child);
						} catch (IOException e) {
							_logger.log(Level.WARNING, () -> String.format("DeleteDirectory - deleting file failed %s", child));
							feedback.amountOfFilesFailedToDelete++;
						}
					} else {
						// Without deleteSubDirs, sub directories stay, so deleting the root below
						// fails and is flagged in failedToDeleteRoot.
						if (feedback.deleteSubDirs) {
							deleteDirectory(child.toString(), feedback);
						}
					}
				});
			} catch (IOException e) {
				_logger.log(Level.SEVERE, () -> String.format("DeleteDirectory - failed to find children of %s", dirToBeDeleted));
			}

			// The root is deleted even when some children could not be removed. It fails while
			// anything is left in it.
			try {
				Files.delete(pathToBeDeleted);
			} catch (IOException e) {
				_logger.log(Level.SEVERE, () -> String.format("DeleteDirectory - failed to delete directory %s", dirToBeDeleted));
				feedback.failedToDeleteRoot = true;
			}

		} else {
			_logger.log(Level.WARNING, () -> String.format("DeleteDirectory %s does not exists or is not a directory", dirToBeDeleted));
			feedback.failedToDeleteRoot = true;
		}
	}

	/**
	 * Copy a file.
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void copyFile(File input, File output) throws IOException, IllegalArgumentException {
		String inputString = input.getAbsolutePath();
		String outputString = output.getAbsolutePath();
		copyFile(inputString, outputString, copyMode);
	}

	/**
	 * Copy a file.
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void copyFile(String input, String output) throws IOException, IllegalArgumentException {
		copyFile(input, output, copyMode);
	}

	 /**
     * Copy a file.
     * 
     * @param input
     * @param output
     * @param copyMode (values can be NEW_WINCOPY, NIO2COPY, NIOCOPY or
     *            IOSTREAMCOPY)
     * @throws IOException
     * @throws FileNotFoundException 
     * @throws IllegalArgumentException
     */
    @Deprecated
    private static void copyFile( String input, String output , int copyMode ) throws IOException, IllegalArgumentException  
    {
        _logger.entering( "FileUtils" , "copyFile" );

        /*Check if the input and output are valid...*/
        if(null != input)
        {
            input = input.trim();
            if( 0 == input.length() )
            {
                throw new IllegalArgumentException( "FileUtils: copyFile: The input parameter is invalid. It cannot be null or blank" );
            }
            
            if( null == output )
            {
                throw new IllegalArgumentException( "FileUtils: copyFile: The output parameter is invalid. It cannot be null or blank" );
            }
            
            output = output.trim();
            if( 0 == output.length() )
            {
                throw new IllegalArgumentException( "FileUtils: copyFile: The output parameter is invalid. It cannot be null or blank" );
            }
            
            
            // Both paths are canonicalized, so relative segments and links are resolved before the
            // existence and readability checks.
            File inputFile = (new File(input)).getCanonicalFile();
            File outputFile = (new File(output)).getCanonicalFile();
            if(!inputFile.exists()) {
                throw new FileNotFoundException(inputFile.getPath());
            }
            if( !inputFile.canRead()) {
                throw new FileNotFoundException("cannot read " + inputFile.getPath());
            }
            
            // The log text uses the trimmed strings as passed in, not the canonical paths.
            String fromTo = input + " -> " + output;
            switch(copyMode) { 
            case NEW_WINCOPY: 
                /* WINCOPY is no longer supported, NIO2COPY is used instead */
                _logger.log( Level.WARNING , "found WCR12 WINCOPY using NIO2COPY " );                
                /* falling through */
            case NIO2COPY: 
                _logger.log( Level.INFO , () -> "attempting NIO2COPY: " + fromTo );
                try {
                    //params of copy (Source, Target)
                    try{
                        // Without an option, Files.copy refuses an existing target with
                        // FileAlreadyExistsException. The catch below retries with
                        // REPLACE_EXISTING, so an existing output is always overwritten.
                        Files.copy(inputFile.toPath(),outputFile.toPath());
                    }
                    catch(FileAlreadyExistsException e){
                        String extraInfo = fromTo;
                        if (e.getMessage() != null && e.getMessage().length() > 0) {
                            extraInfo = e.getMessage();
                        }
                        _logger.log(Level.WARNING, e.getClass() + ": " + extraInfo);
                        _logger.log(Level.INFO, () -> "will copy file with overwrite mode: " + fromTo);
                        
                        //params of copy (Source, Target, Options to replace existing)
                        Files.copy(inputFile.toPath(),outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    // The copy is left writable so later copies into the same path can overwrite
                    // it.
                    if( !outputFile.canWrite())
                    {
                        outputFile.setWritable(true);
                    }
                    break;
                } catch (Exception e) {
                	// Anything thrown by the NIO2 copy is logged and swallowed here, so control
                	// falls into NIOCOPY. Only the stream copy at the end lets its exceptions
                	// reach the caller.
                	String extraInfo = fromTo;
                	if (e.getMessage() != null && e.getMessage().length() > 0) {
                		extraInfo = e.getMessage();
                	}
                	_logger.log(Level.SEVERE, "" + e.getClass() + ": " + extraInfo);
                }
                /* NIO2COPY failed ( swallowing exception ) - fall through to NIOCOPY*/
            case NIOCOPY:
                _logger.log( Level.INFO , "attempting NIOCOPY: " + fromTo );
                
                FileChannel in = null, out = null;
                boolean nioCopySucceeded = false;
                try 
                {
                    in = (new FileInputStream(inputFile)).getChannel();
                    out = (new FileOutputStream(outputFile)).getChannel();
                    in.transferTo(0, in.size(), out);
                    // Flushes content and metadata to the device before the copy counts as
                    // succeeded.
                    out.force(true);
                    nioCopySucceeded = true;
                }
                catch ( Exception e ) 
                {
                	String extraInfo = fromTo;
                	if (e.getMessage() != null && e.getMessage().length() > 0) {
                		extraInfo = e.getMessage();
                	}
                	_logger.log(Level.SEVERE, "" + e.getClass() + ": " + extraInfo);
                    /* NIOCOPY failed ( swallowing exception ) - fall through to IOSTREAMCOPY*/
                } 
                finally 
                {
                    if (null != in) 
                    {
                        try 
                        {
                            in.close();
                        }
                        catch (Exception e) 
                        {
                        	String extraInfo = fromTo;
                        	if (e.getMessage() != null && e.getMessage().length() > 0) {
                        		extraInfo = e.getMessage();
                        	}
                        	_logger.log( Level.SEVERE , "Even failed to close in FileChannel: " + e.getClass() + ": " + extraInfo );
                        }
                    }
                    if (null != out) 
                    {
                        try 
                        {
                            out.close();
                        }
                        catch (Exception e) 
                        {
                        	String extraInfo = fromTo;
                        	if (e.getMessage() != null && e.getMessage().length() > 0) {
                        		extraInfo = e.getMessage();
                        	}
                            _logger.log( Level.SEVERE , "Even failed to close out FileChannel: " + e.getClass() + ": " + extraInfo );
                        }
                    }
                }
                // A successful channel copy stops here. Otherwise control falls into IOSTREAMCOPY,
                // which rewrites the whole output file from the start.
                if (nioCopySucceeded)
                {
                    break;
                }
            case IOSTREAMCOPY:
            default:
                _logger.log( Level.INFO , () -> "attempting IOSTREAMCOPY: " + fromTo );
                FileInputStream fis = null;
                try 
                {
                    fis = new FileInputStream( inputFile );
                    // Goes through Files.copy with REPLACE_EXISTING. Any exception here reaches
                    // the caller.
                    copyFile( fis , outputFile.getPath() );
                }
                finally 
                {
                    if(null != fis)
                        fis.close();
                }
                break;
            }

            _logger.exiting( "FileUtils" , "copyFile" );
        }
        else
        {
            // A null input is rejected only here, after all the output checks in the other branch.
            throw new IllegalArgumentException( "FileUtils: copyFile: The input parameter is invalid. It cannot be null or blank" );
        }
    }


	/**
	 * Copy a file. directly in a Store. No input file is needed since the input
	 * stream contains the file data -> access Streams
	 * 
	 * @param is
	 *            the stream to the file data
	 * @param output
	 *            (file name)
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void copyFile(java.io.InputStream is, String output) throws IOException, IllegalArgumentException {

		_logger.entering("FileUtils", "copyFile");

		/* Check if the input and output are valid... */
		if (null != is) {

			if (null != output && 0 != output.length()) {

				_logger.logp(Level.INFO, null, "copyFile", "output file name is : " + output);

				// Existing output is replaced. The stream is left open for the caller to close.
				Files.copy(is, Paths.get(output), StandardCopyOption.REPLACE_EXISTING);

			} else {
				throw new IllegalArgumentException("The output parameter is invalid. It cannot be null or blank");
			}
		} else {
			throw new IllegalArgumentException("The input stream parameter is invalid. It cannot be null");
		}

		_logger.exiting("FileUtils", "copyFile");

	}

	/**
	 * Delete a dir
	 * 
	 * @param dir
	 *            the directory to be deleted
	 * @return true if the directory was successfully deleted
	 */
	public static boolean deleteDirectory(File dir) {

		// Throws IllegalArgumentException rather than returning false when dir is not a directory.
		// Failures on individual entries are only seen through the final delete result.
		emptyDirectory(dir);
		return dir.delete();

	}

	/**
	 * Delete all the files in a directory
	 * 
	 * @param dir
	 *            the directory to delete
	 */
	public static void emptyDirectory(File dir) {

		if (dir == null || !dir.isDirectory()) {

			throw new IllegalArgumentException("Argument " + dir + " is not a directory. ");

		} else {

			/* get list of files/dirs from dir */
			File[] entries = dir.listFiles();

			/* iterate over files */
			int sz = entries == null ? 0 : entries.length;
			for (int j = 0; j < sz; j++) {

				if (entries[j].isDirectory()) {
					deleteDirectory(entries[j]);
				} else {
					// The result of each delete is ignored.
					entries[j].delete();
				}
			}

		}

	}

	public static void emptyDirectory(String dir) {
		File directory = new File(dir);
		emptyDirectory(directory);
	}

	/**
	 * Check if a destination folder is accessible. Optionally also
	 * create the destination folder
	 * 
	 * @param folderUNC
	 *            The local path or UNC path
	 * @param createIfNotExists
	 *            Also create (if necessary) the destination folder
	 * @return True if it is accessible or created
	 * 
	 */

	public static boolean checkDestinationUNCsAccessibility(String folderUNC, boolean createIfNotExists) {

		boolean folderIsAccessible = false;

		// Only an "http:" prefix, compared ignoring case, skips the check. Every other value is
		// tested as a file path.
		if (folderUNC != null && folderUNC.toLowerCase().startsWith("http:"))
			return true; // no check

		try {

			File destinationUNC = new File(folderUNC);

			if (destinationUNC.exists()) {
				// Write access is proven by creating and removing a temp file named with the
				// prefix "wctest".
				File testFile = File.createTempFile("wctest", null, destinationUNC);
				folderIsAccessible = true;
				testFile.delete();
			} else if (createIfNotExists) {
				// The mkdirs result is ignored. If the folder is still missing, createTempFile
				// throws and the method returns false.
				destinationUNC.mkdirs();
				File testFile = File.createTempFile("wctest", null, destinationUNC);
				folderIsAccessible = true;
				testFile.delete();
			}

		} catch (java.io.IOException e) {
			folderIsAccessible = false;
		}

		return folderIsAccessible;

	}

	/**
	 * Locate a file
	 * 
	 * @param fileLocation
	 *            the folder in which to find the file
	 * @param baseName
	 *            the base name of the file, compared ignoring case
	 * @return the paths to the matching files (local paths) or an empty list
	 */
	public static List<String> locateFile(String fileLocation, String baseName) {

		File dir = new File(fileLocation);

		if (dir.isDirectory()) {

			// Compared on the name without extension, ignoring case: "logo" matches "LOGO.png" and
			// "logo.jpg".
			String[] files = dir.list(new FilenameFilter() {
				public boolean accept(File f, String name) {
					return FilenameUtils.getBaseName(name).equalsIgnoreCase(baseName);
				}
			});

			if (files != null) {
				List<String> result = new ArrayList<>(files.length);
				for (int i = 0; i < files.length; i++) {
					// Paths are built from fileLocation exactly as given, so relative input gives
					// relative results.
					result.add(i, fileLocation + File.separator + files[i]);
				}
				return result;
			}

		}

		return Collections.emptyList();
	}

	/**
	 * Locate a file with the given extension
	 * 
	 * @param tempDir:
	 *            the dir that contains the file
	 * @param ext:
	 *            the extension of the file
	 * @param findLargest:
	 *            return the largest matching file instead of the first one
	 * @param includeSubdirs:
	 *            search the sub directories as well
	 * @return the file, if found
	 */
	public static Optional<File> locateFileWithExtension(File tempDir, String ext, boolean findLargest,
			boolean includeSubdirs) {
		// The File variant wraps the result in an Optional; the String variant returns null when
		// nothing is found.
		String fileSpec = locateFileWithExtension(tempDir.getAbsolutePath(), ext, null, findLargest, includeSubdirs);
		return fileSpec == null ? Optional.empty() : Optional.of(new File(fileSpec));
	}

	/** A file of viewLocation itself with extension ext; null when there is none. */
	public static String locateFileWithExtension(final String viewLocation, final String ext) {
		return locateFileWithExtension(viewLocation, ext, null, false, false);
	}

	public static String locateFileWithExtension(final String viewLocation, final String ext, final boolean findLargest) {
		return locateFileWithExtension(viewLocation, ext, null, findLargest, false);
	}

	public static String locateFileWithExtension(final String viewLocation, final String ext, final boolean findLargest,
			final boolean includeSubdirs) {
		return locateFileWithExtension(viewLocation, ext, null, findLargest, includeSubdirs);
	}

	public static String locateFileWithExtension(final String viewLocation, final String ext,
			final String[] excludeExt, final boolean findLargest, final boolean includeSubdirs) {
		_logger.logp(Level.FINEST, null, "locateFileWithExtension",
				"Finding a file in " + viewLocation + " with extension " + ext);
		File file = findFileWithExtension(viewLocation, ext, excludeExt, findLargest, includeSubdirs);
		if (file == null) {
			_logger.logp(Level.FINEST, null, "locateFileWithExtension",
					"File with extension " + ext + " not found in " + viewLocation);
			return null;
		}
		return file.getPath();
	}

	

	private static File findFileWithExtension(String viewLocation, final String extension, final String[] excludeExt,
			final boolean findLargest, final boolean includeSubdirs) {
		File fileFound = null;

		File dir = new File(viewLocation);

		// With includeSubdirs, directories pass the filter regardless of name so they can be
		// searched.
		File[] files = dir.listFiles((pathname) -> {
			if (includeSubdirs && pathname.isDirectory()) {
				return true;
			}
			if (!pathname.getName().toLowerCase().endsWith(extension.toLowerCase())) {
				return false;
			}
			if (excludeExt != null) {
				for (String exclude : excludeExt) {
					if (pathname.getName().toLowerCase().endsWith(exclude.toLowerCase())) {
						return false;
					}
				}
			}
			return true;
		});

		// Check every file for the specified extension and use the first one found
		if (files != null) {
			// The largest-file search starts at 0 with a strict comparison. Empty files are never
			// returned, and among equal sizes the first one seen wins.
			long maxSize = 0;
			for (int j = 0; j < files.length; j++) {
				File file = files[j];
				if (includeSubdirs && file.isDirectory()) {
					// A sub directory contributes the best match of its own subtree, which is then
					// compared with the files at this level.
					file = findFileWithExtension(file.getPath(), extension, excludeExt, findLargest, includeSubdirs);
					if (file == null) {
						continue;
					}
				}
				// Which file comes "first" follows the order of listFiles, which the platform does
				// not guarantee.
				if (!findLargest) {
					// Found a extension, no need to scan the rest of the directory
					fileFound = file;
					break;
				} else {
					// Only get the largest file with this extension in this directory
					long size = file.length();
					if (maxSize < size) {
						maxSize = size;
						fileFound = file;
					}
				}
			}
		}
		return fileFound;
	}

	/**
	 * The files below dir, sub folders included, whose lower-cased name ends with extension
	 * (given in lower case, with or without the dot); none when dir is no folder.
	 */
	public static List<Path> locateAllFilesWithExtensionRecursiveNIO(String dir, final String extension) {
		Path root = Paths.get(dir);
		if (!Files.isDirectory(root)) {
			return new ArrayList<>();
		}
		try (Stream<Path> paths = Files.walk(root)) {
			return paths.filter(Files::isRegularFile)
					.filter(path -> path.getFileName().toString().toLowerCase().endsWith(extension))
					.collect(java.util.stream.Collectors.toCollection(ArrayList::new));
		} catch (IOException e) {
			_logger.log(Level.WARNING, "locateAllFilesWithExtensionRecursiveNIO: " + dir, e);
			return new ArrayList<>();
		}
	}

	/** As locateAllFilesWithExtensionRecursiveNIO, as files. */
	public static java.util.Vector<File> locateAllFilesWithExtensionRecursive(String dir, final String extension) {
		java.util.Vector<File> files = new java.util.Vector<>();
		for (Path path : locateAllFilesWithExtensionRecursiveNIO(dir, extension)) {
			files.add(path.toFile());
		}
		return files;
	}

	/** True when the text of the file, read in charset, contains text; false when it cannot be read. */
	public static boolean fileContainsString(File file, String text, String charset) {
		try {
			return new String(Files.readAllBytes(file.toPath()), charset).contains(text);
		} catch (IOException e) {
			_logger.log(Level.WARNING, "fileContainsString: " + file, e);
			return false;
		}
	}

	/** As locateAllFilesWithExtension(File, String), as the paths of the files. */
	public static java.util.Vector<String> locateAllFilesWithExtension(String dir, final String extension) {
		java.util.Vector<String> paths = new java.util.Vector<>();
		for (File file : locateAllFilesWithExtension(new File(dir), extension)) {
			paths.add(file.getPath());
		}
		return paths;
	}

	public static List<File> locateAllFilesWithExtension(File dir, final String extension) {

		_logger.logp(Level.FINEST, null, "locateAllFilesWithExtension",
				"Finding files in " + dir.getAbsolutePath() + " with extension " + extension);

		if (!dir.exists()) {
			return Collections.emptyList();
		}

		String[] filenames = dir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Only the file name is lower-cased, so the extension must be given in lower case
				// to match.
				return name.toLowerCase().endsWith(extension);
			}
		});

		if (filenames == null) {
			return Collections.emptyList();
		}

		List<File> result = new ArrayList<>();
		for (String fileName : filenames) {
			result.add(new File(dir, fileName));
		}
		return result;
	}

	public static String urlToUnc(String urlSpec) {
		try {
			// Only a string that is not a valid URI falls back to a plain path, e.g. one with
			// backslashes. Other failures of Paths.get(URI) reach the caller.
			return Paths.get(new URI(urlSpec)).toString();
		} catch (URISyntaxException e) {
			return Paths.get(urlSpec).toString();
		}
	}

	public static String uncToURL(String pUNC) {

		String lReturn = pUNC.replaceAll("\\\\", "/");

		lReturn = "file:///" + lReturn;

		return lReturn;
	}

	public static String createUniqueFolder(String pBaseFolder, String pBaseName) throws IOException {
		String lBaseFolderURL = uncToURL(pBaseFolder);
		// The URL is built without percent-encoding, so getPath returns spaces and other
		// characters unchanged.
		File lBaseFolder = new File(new URL(lBaseFolderURL).getPath());
		File lFolder = new File(lBaseFolder, pBaseName);
		int lTrials = 1;
		// mkdir, not mkdirs: the base folder must already exist, and any failure, including an
		// existing folder, counts as a taken name. The names tried are pBaseName, then pBaseName-1
		// up to pBaseName-99.
		while ((!lFolder.mkdir()) && (lTrials < MAX_TRAILS)) {
			_logger.info("createUniqueFolder " + lFolder.getAbsolutePath() + " failed, nr attempts: " + lTrials);
			lFolder = new File(lBaseFolder, pBaseName + "-" + lTrials);
			lTrials++;
		}
		if (lTrials == MAX_TRAILS) {
			String msgDetails = "Creation of folder" + lFolder.getAbsolutePath() + " failed, after maximum number of attempts (" + lTrials + ")" ;
			_logger.severe( msgDetails );
			throw new WebCenterRemoteException( GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG , msgDetails );
			
		}
		// Returned as a plain absolute path, converted back through a file URL.
		return urlToUnc(lFolder.toURI().toString());
	}

	public static String[] extractFiles(File sourceFile, File destinationFolder, boolean createSubDirs)
			throws IOException {

		_logger.finest(
				"FileUtils.extractFiles (" + sourceFile + " , " + destinationFolder + ")");

		if ((null != sourceFile) && (sourceFile.exists()) && (null != destinationFolder)) {
			
			// The input stream is closed when extraction ends, whichever pass succeeds.
			try (ResettableInputStreamWithHashSaving input = new ResettableInputStreamWithHashSaving(null, () -> new FileInputStream(sourceFile))) {
				return FileUtils.extractFiles(input, destinationFolder, createSubDirs);
			}
			
			
		}
		_logger.severe( "FileUtils.extractFiles: one of the input params is invalid (" 
				+sourceFile+" , "+destinationFolder+")" );
		// A missing source or a null destination yields null, not an exception.
		return null;
	}
	
	/**
	 * Extract zip file to a destination folder. 
	 * 
	 * Entries in "__MACOSX" folders and ".DS_Store" files are ignored. 
	 * 
	 * If the stream cannot be read as a zip stream, the method "handleZipAsZipFile" is called. In this method the stream
	 * is reset and copied to a temp file. This temp file is opened as a zip file. Every entry of the zipfile is extracted to its destination.
	 * When no sub directories are created, characters not allowed in file names under Windows are substituted by a "_".
	 * 
	 * @param stream the input stream
	 * @param destinationFolder the folder that services as "base folder"
	 * @param createSubDirs when false then everything is extracted in the destination folder
	 * @return array of relative filenames added in the destination folder
	 * @throws IOException
	 */
	public static String[] extractFiles(ResettableInputStreamWithHashSaving stream, File destinationFolder,
			boolean createSubDirs) throws IOException {

		List<String> fileNamesList = new ArrayList<>();
		// Creation is checked again below; failure returns null.
		if (!destinationFolder.exists()) {
			destinationFolder.mkdirs();
		}

		if (!destinationFolder.exists()) {
			_logger.severe( "FileUtils.extractFiles: fail to create the destination folder " );

			return null;
		}
		// First pass reads the archive as a stream. Any exception, even after some entries were
		// written, abandons this pass and extracts the whole archive again from a temp copy.
		try (ZipInputStream zis = new ZipInputStream(stream)) {
			ZipEntry firstEntry = zis.getNextEntry();
			ZipEntry entry = firstEntry;
			while (entry != null) {
				FileUtils.handleZipEntry(entry, destinationFolder, createSubDirs, fileNamesList, (fos) -> IOUtils.copyLarge(zis, fos));
	            entry = zis.getNextEntry();
	        }

			return fileNamesList.toArray(new String[0]);
		} catch (Exception e) {
			// The fallback starts with an empty name list, so its entries get the same names as in
			// the first pass and overwrite files already written.
			return handleZipAsZipFile(stream, destinationFolder, createSubDirs);
		}
	}
	
	private static String[] handleZipAsZipFile(ResettableInputStreamWithHashSaving input, File destinationFolder, boolean createSubDirs) throws IOException {
		List<String> fileNamesList = new ArrayList<>();
		// create temp file first in order to handle it as zip file 
		File tempFile = new File(destinationFolder, UUID.randomUUID().toString());
		try {
			try (OutputStream fos = new FileOutputStream(tempFile)) {
				// The stream is reset before copying, so the stream given to extractFiles must
				// support reset after a failed read.
				input.reset();
				IOUtils.copyLarge(input, fos);
			}
			try (ZipFile zip = new ZipFile(tempFile)) {
				// ZipFile reads the central directory, so archives the streaming reader rejects
				// can still be read here. The lambda cannot throw checked exceptions, so they are
				// rethrown as WebCenterRemoteException.
				zip.stream().forEach(entry -> {
					try {
						handleZipEntry(entry, destinationFolder, createSubDirs, fileNamesList, (fos) -> {
							try (InputStream is = zip.getInputStream(entry)) {
								IOUtils.copyLarge(is, fos);
							}
						});
					} catch (FileNotFoundException e) {
						// FileNotFoundException must stay caught before IOException. It means the
						// output file for the entry could not be opened, which is reported as an
						// invalid entry name.
						throw new WebCenterRemoteException(FileAPIErrorTags.UNABLE_TO_PARSE_ZIP_FILE,
								String.format("Cannot extract entry %s, invalid filename", entry.getName()));
					} catch (IOException e) {
						throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
					}
				});
			} catch (IllegalArgumentException e) {
				// ZipFile reports entry names that cannot be decoded as an IllegalArgumentException "MALFORMED"
				if("MALFORMED".equals(e.getMessage())){
					throw new WebCenterRemoteException(FileAPIErrorTags.UNABLE_TO_PARSE_ZIP_FILE, e.getMessage());
				}
				throw e;
			}
			return fileNamesList.toArray(new String[0]);
		} finally {
			// Removed in every outcome, including a parse failure.
			tempFile.delete();
		}
	}

	private static final String TRAILING_SPACE_IN_FOLDER_NAME = String.format(" %s", File.separator);

	private static void handleZipEntry(ZipEntry entry, File destinationFolder, boolean createSubDirs,
			List<String> fileNamesList, Extracter extracter) throws FileNotFoundException, IOException {
		String fileName = FilenameUtils.separatorsToSystem(entry.getName());

		// Names already use the system separator at this point. The two prefix checks cover both
		// platforms, and the check runs before any renaming.
		if (fileName.toLowerCase().startsWith("__macosx/") || fileName.toLowerCase().startsWith("__macosx\\")
				|| fileName.toLowerCase().endsWith(".ds_store")) {
			/**
			 * don't add macOS metadata ('ghost') files of the zip file
			 */
			return;
		}
		// With createSubDirs false, '/' and '\' become '_', so "dir/a.txt" is written as
		// "dir_a.txt" directly in the destination. Duplicate flattened names are numbered against
		// fileNamesList.
		if (!createSubDirs) {
			/* replace illegal chars by "_" */
			fileName = FileUtils.createValidFilename(fileName, fileNamesList);
		}

		// Spaces before a separator are dropped one per pass until none remain, e.g. "dir  /a.txt"
		// becomes "dir /a.txt" and then "dir/a.txt".
		while (fileName.contains(TRAILING_SPACE_IN_FOLDER_NAME)) {
			fileName = fileName.replace(TRAILING_SPACE_IN_FOLDER_NAME, File.separator);
		}

		// The containment check must run after all renaming so the name checked is the name
		// written. The appended separator keeps a sibling such as "/out2" from passing for "/out".
		// An entry resolving to the destination itself is skipped too.
		File outputFile = new File(destinationFolder, fileName);
		// skip entries that would end up outside the destination folder
		if (!outputFile.getCanonicalPath().startsWith(destinationFolder.getCanonicalPath() + File.separator)) {
			_logger.warning("FileUtils.extractFiles: skipping entry outside the destination folder " + entry.getName());
			return;
		}
		File parent = outputFile.getParentFile();
		// Always created. In flattened mode this is the destination folder itself.
		parent.mkdirs();

		// Directory entries only create folders when createSubDirs is true. They are never added
		// to the result list.
		if (entry.isDirectory()) {
			if (createSubDirs) {
				outputFile.mkdirs();
			}
		} else if (!outputFile.isDirectory()) {
			// A file entry whose path is already a directory is skipped and not listed.
			try (OutputStream fos = new FileOutputStream(outputFile)) {
	            extracter.extract(fos);
	        }
			// The list holds relative names with system separators. createValidFilename uses it to
			// keep later flattened names unique.
			fileNamesList.add(fileName);
		}
	}

	/**
	 * 
	 * @param sourceFile
	 * @param destinationFolder
	 * @param createSubDirs
	 * @return
	 * @throws IOException
	 */
	public static String[] extractFiles(String sourceFile, String destinationFolder, boolean createSubDirs)
			throws IOException {
		return extractFiles(new File(sourceFile), new File(destinationFolder), createSubDirs);
	}

	/**
	 * a filename can not have special characters, therefore these
	 * special characters are replaced by "_"
	 * 
	 * @param fileName
	 * @param fileNamesList names already in use, a number is added to make the name unique
	 * @return the valid file name, null if the file name is blank
	 */
	/** As createValidFilename(String, List), with no names in use yet. */
	public static String createValidFilename(String fileName) {
		return createValidFilename(fileName, new ArrayList<String>());
	}

	public static String createValidFilename(String fileName, List<String> fileNamesList) {
		return createValidFilename(fileName, fileNamesList, false);
	}

	public static String createValidFilename(String fileName, List<String> fileNamesList, boolean asciiOnly) {
		_logger.logp(Level.INFO, null, "createValidFilename", "input filename :" + fileName);
		// Null or blank input yields null rather than an exception.
		if (!StringUtils.checkForValue(fileName)) {
			return null;
		}

		// Unlike replaceInvalidCharacters, this list also replaces carriage return.
		List<Character> charsToReplaceByUnderscore = Arrays.asList(new Character[] { '\\', '/', ':', '*', '?', '"', '<',
				'>', '|', '\r' });

		for (Character c : charsToReplaceByUnderscore)
			fileName = fileName.replace(c, '_');

		if (asciiOnly) {
			// Replaces everything outside 0x20 to 0x7F, which includes tab and other control
			// characters. DEL (0x7F) is kept.
			fileName = fileName.replaceAll("[^\\x20-\\x7F]", "_");
		}

		int fileNumber = 1;
		StringBuilder newFilename = new StringBuilder(fileName);
		int indexOfDot = newFilename.lastIndexOf(".");
		if (fileNamesList != null) {
			// The suffix is inserted into the same builder at the original dot position each
			// round. "a.txt" becomes "a_1.txt", then "a_2_1.txt"; without a dot, "a" becomes
			// "a_1", then "a_1_2". The chosen name is not added to the list here; the caller must
			// add it.
			while (fileNamesList.contains(fileName)) {
				// filename already exists: give a unique name by adding a file number at the
				// end.
				if (indexOfDot != -1) {
					fileName = newFilename.insert(indexOfDot, "_" + Integer.toString(fileNumber)).toString();
				} else {
					fileName = newFilename.append("_" + Integer.toString(fileNumber)).toString();

				}
				fileNumber++;
			}
		}
		return fileName;

	}

	/**
	 * Create a file.
	 * 
	 * @param inputString
	 * @param output
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void createFile(String inputString, String output) throws IOException, IllegalArgumentException {
		createFile(inputString, output, null);
	}

	/**
	 * Create a file.
	 * 
	 * @param inputString
	 * @param output
	 * @param encoding the encoding to use, the platform default if blank
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void createFile(String inputString, String output, String encoding) throws IOException,
			IllegalArgumentException {

		_logger.entering("FileUtils", "createFile");

		/* Check if the input and output are valid... */
		if (null != inputString) {

			if (null != output && 0 != output.length()) {

				_logger.logp(Level.INFO, null, "createFile", "output file name is : " + output);

				BufferedWriter out;
				// A blank encoding uses the platform default charset through FileWriter. An
				// existing file is truncated.
				if (StringUtils.checkForValue(encoding))
					out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), encoding));
				else
					out = new BufferedWriter(new FileWriter(output));

				try {

					out.write(inputString);

				} finally {

					out.close();
				}

			} else {
				throw new IllegalArgumentException("The output parameter is invalid. It cannot be null or blank");
			}
		} else {
			throw new IllegalArgumentException("The input string parameter is invalid. It cannot be null");
		}

		_logger.exiting("FileUtils", "copyFile");

	}

	public static String readFileAsString(File file) throws java.io.IOException {

		try (FileInputStream fin = new FileInputStream(file)) {
			// Always decodes as UTF-8, whatever charset the file was written in.
			return IOUtils.toString(fin, StandardCharsets.UTF_8);
		}
	}

	public static boolean lazyFileExist(String path) {
		if (!StringUtils.checkForValue(path)) {
			return false;
		}
		// Null or blank paths return false before touching the cache.
		return lazyFileExistsCache.getUnchecked(path);
	}

	public static boolean lazyFileExist(File file) {
		return lazyFileExist(file.getPath());
	}

	public static Long lazyFileLastModified(String path) {
		// Unlike lazyFileExist, there is no blank check; a null path is rejected by the cache.
		return lazyFileLastModified.getUnchecked(path);
	}

	public static Long lazyFileLastModified(File file) {
		return lazyFileLastModified(file.getPath());
	}

	public static String replaceInvalidCharacters(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return null;
		}
		// Unlike createValidFilename this list keeps carriage return, and unlike
		// convertToValidFileName it keeps ';'.
		char[] illegalCharacters = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
		for (int i = 0; i < illegalCharacters.length; i++)
			fileName = fileName.replace(illegalCharacters[i], '_');
		return fileName;
	}

	public static String replaceInvalidCharacterPlus(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return null;
		}
		fileName = fileName.replace('+', '_');

		return fileName;
	}

	public static String replaceInvalidCharacterWeb(String fileName) {
		if (!StringUtils.checkForValue(fileName)) {
			// Blank input, including null, comes back unchanged, unlike the other replace methods,
			// which return null.
			return fileName;
		}
		fileName = replaceInvalidCharacters(fileName);
		fileName = fileName.replaceAll("[\\P{InBasic_Latin}&&\\P{InLatin-1Supplement}]+", " ");
		fileName = replaceInvalidCharacterPlus(fileName);
		return fileName;
	}

	/**
	 * Convert a filename to a valid %XX hexadecimal representation for
	 * <code><</code>,<code>></code>,<code>/</code>,<code>\</code>,<code>:</code>,<code>*</code>,
	 * <code>?</code>,<code>"</code> and <code>|</code> characters.
	 * 
	 * @param fileName
	 * @return encoded String with correct "%XX" hexadecimal representation, or null
	 *         if the input is null or empty
	 * @see <code>replaceInvalidCharacters</code>
	 */
	private static String encodeNameHex(String fileName) {
		if (fileName == null || fileName.length() <= 0) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		/*
		 * For filenames let's encode all illegal characters using a percent ('%') and
		 * two hexadecimal digits (the upper-case hexadecimal digits 'A' through 'F' are
		 * used to avoid confusion with lowercase letters).
		 */
		char[] illegalCharacters = { '<', '>', '\\', ':', '/', '*', '?', '"', '|' };
		for (int i = 0; i < fileName.length(); i++) {
			String nextStr = "" + fileName.charAt(i);
			for (int j = 0; j < illegalCharacters.length; j++) {
				if (fileName.charAt(i) == illegalCharacters[j]) {
					// ':' (0x3A) becomes "%3A" and '/' becomes "%2F". '%' itself is not encoded.
					nextStr = String.format("%%%02X", (int) illegalCharacters[j]);
					break;
				}
			}
			result.append(nextStr);
		}
		return result.toString();
	}

	/**
	 * Build a project context path of the form
	 * <code>@project[/folder]:[version:]document</code>, the names are
	 * hexadecimal-encoded with {@link #encodeNameHex(String)}.
	 * 
	 * @param projectName
	 * @param docName
	 * @param folderName can be null or empty
	 * @param docVersionNum only added when greater than 0
	 * @return the project context path
	 */
	public static String makeProjectContextPath(String projectName, String docName, String folderName,
			short docVersionNum) {
		// ("P", "d.pdf", "a/b", 3) gives "@P/a%2Fb:3:d.pdf". A version of 0 or less is omitted:
		// "@P:d.pdf".
		String path = "@";
		path += encodeNameHex(projectName);
		if (folderName != null && folderName.length() > 0) {
			path += '/';
			path += encodeNameHex(folderName);
		}
		path += ':';
		if (docVersionNum > 0) {
			path += docVersionNum;
			path += ':';
		}

		path += encodeNameHex(docName);
		return path;
	}

	public static boolean waitForFileToAppear(File file, TimeUnit unit, long wait ) {
		return FileUtilsHelper.waitForFileToAppear(file, unit, wait );
	}
	
	public static boolean waitForFileToAppear(Path file,TimeUnit unit, long wait ){
	    return FileUtilsHelper.waitForFileToAppear(file, unit, wait);
	}
	/**
	 * check if the path is contains a relative section 
	 * @param path the path to be checked
	 * @return true if the path is "." or ".." or contains "./" or ".\"
	 */
	
	public static boolean pathContainsRelativeSection( String path ) {
		// ignore surrounding whitespace
		path=path.trim(); 
		
		// "../x", ".\x" and "a./b" all match because the pattern may occur anywhere in the path.
		// The path must not be null.
		return  "." .equals( path ) || ".." .equals( path ) || REL_PATH_REGEX.matcher( path ).find();
	}
	
	
	/**
     * Resolve a user-provided path against a base directory and make sure it stays inside it.
     * @param baseDirPath the base directory path (must be absolute)
     * @param userPath the user-provided path (must be relative)
     * @return the resolved and normalized path, or throws an IllegalArgumentException if the path is suspicious
     */
	public static Path checkPathTraversal(Path baseDirPath, Path userPath) {
		if(!baseDirPath.isAbsolute()) {
			throw new IllegalArgumentException("Base path must be absolute");
		}
		if(userPath.isAbsolute()) {
			throw new IllegalArgumentException("User path must be relative");
		}
		// normalize removes ".." segments first. startsWith then compares whole name elements, so
		// "/base2" is not inside "/base". An empty or "." user path resolves to the base itself
		// and is accepted.
		Path resolvedPath = baseDirPath.resolve(userPath).normalize();

		// Ensure the resolved path is under the base directory
		if(!resolvedPath.startsWith(baseDirPath)) {
			throw new IllegalArgumentException("User path escapes the base path");
		}

		return resolvedPath;
	}
	
	/**
     * Replace the characters that are not allowed in file names by "_".
     * @param name the file name 
     * @return the converted string where all special characters are replaced by "_"
     */
	public static String convertToValidFileName(String name) {
		// Also replaces ';', which the other replace methods keep. A null name throws
		// NullPointerException.
		String filename = name.replace('/', '_');
		filename = filename.replace('\\', '_');
		// windows
		filename = filename.replace(':', '_');
		filename = filename.replace('*', '_');
		filename = filename.replace('?', '_');
		filename = filename.replace('"', '_');
		filename = filename.replace('<', '_');
		filename = filename.replace('>', '_');
		filename = filename.replace('|', '_');
		filename = filename.replace(';', '_');
		return filename;
	}


	/**
	 * Append the contents of the source files to the output file.
	 * 
	 * Reads input of each source file, writes it to the output file and then removes the source file.
	 * A single source file is renamed to the output file.
	 * 
	 * @param output the combined file
	 * @param sourceFiles list of source files
	 */
	public static void mergeFiles(File output, List<File> sourceFiles) throws IOException {
		// A single source is only renamed. The rename result is ignored and an existing output is
		// not appended to.
		if(sourceFiles.size() == 1) {
			File sourceFile = sourceFiles.get(0);
			sourceFile.renameTo(output);
			return;
		}

		// Opened in append mode, so any existing content of output stays in front of the merged
		// data.
		try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output, true))) {
			for (File sourceFile : sourceFiles) {
				try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceFile))) {
					IOUtils.copy(in, out);
				}
				// Each source is deleted right after it is copied. A failure midway leaves earlier
				// sources deleted and later ones in place.
				sourceFile.delete();
			}
		}

	}

	/**
	 * Copy all files form one source file into a output stream. Then delete every copied file.
	 * 
	 * @param out output stream
	 * @param sourceFiles an ordered list of files to be copied 
	 * @throws IOException 
	 */
	public static void mergeFiles(OutputStream out, List<File> sourceFiles) throws IOException {
		// The caller owns out; it is neither flushed nor closed here.
		for (File sourceFile : sourceFiles) {
			try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceFile))) {
				IOUtils.copy(in, out);
			}
			sourceFile.delete();
		}
	}


    /**
     * Finds a file in the root of a zip file
     * 
     * @param file
     *            zip file
     * @param extension
     *            extension of the file that is searched, compared with
     *            {@link String#equalsIgnoreCase}.
     * @return tempfile that is in the root of the zip file
     * @throws FileDoesNotExistException 
     * @throws IOException
     */
    public static Optional<TempFile> findFileInRootOfZipUsingExtension(WCRFile file, String extension)
            throws FileDoesNotExistException, IOException {
        try (ZipInputStream input = new ZipInputStream(file.openInputStream())) {
            ZipEntry zipEntry = input.getNextEntry();
            while (zipEntry != null) {
                String name = zipEntry.getName();

                String entryExtension = "." + FilenameUtils.getExtension(zipEntry.getName());
                // An entry is in the root only when it has no separator; directory entries such as
                // "x/" have an empty name and never match. The extension must include the leading
                // dot, e.g. ".xml".
                if (Objects.equals(FilenameUtils.getName(name), name)
                        && extension.equalsIgnoreCase(entryExtension)) {
                    TempFile result = file.createTempFile(zipEntry.getName());
                    // Reads only the current entry's data. The first match is returned.
                    result.copyFrom(input);
                    return Optional.of(result);
                }

                zipEntry = input.getNextEntry();
            }
        }
        return Optional.empty();
    }
}
