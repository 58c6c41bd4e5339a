/*
 * Decides whether an image file is acceptable for a given use. Its content, as detected by Apache
 * Tika, must have an image MIME type, and its name must end in one of the extensions allowed for
 * that use. Detection errors are logged and treated as not allowed. The class also lists the files
 * of the statuses folder taken from the context.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.apache.tika.Tika;

public class IconsUtils
{
	private static final String IMAGE_CONTENT_MIME_PREFIX = "image/";
	private static final String SVG_EXT = "svg";
	private static final Logger log = LogMgr.getLogger(IconsUtils.class);

	public static enum AllowedIconExtensions
	{
		JPG("jpg"), JPEG("jpeg"), GIF("gif"), PNG("png"), BMP("bmp");
		String extVal;

		AllowedIconExtensions(String ext)
		{
			this.extVal = ext;
		}

		public String getExtVal()
		{
			return extVal;
		}

		public static List<String> getAllExtensionVals()
		{
			return Arrays.stream(AllowedIconExtensions.values()).map(AllowedIconExtensions::getExtVal)
					.collect(Collectors.toList());
		}
	}

	public static enum ImageExtensionType
	{
		/**
		 * ICON, AVATAR and PROOFREPORTLOGO accept the same extensions, each in its own list;
		 * THUMBNAIL adds svg.
		 */
		ICON(AllowedIconExtensions.getAllExtensionVals()), AVATAR(AllowedIconExtensions.getAllExtensionVals()), THUMBNAIL(
				Stream.concat(AllowedIconExtensions.getAllExtensionVals().stream(), Stream.of(SVG_EXT)).collect(Collectors.toList())),
		PROOFREPORTLOGO(AllowedIconExtensions.getAllExtensionVals());

		Collection<String> extVal;

		ImageExtensionType(Collection<String> vals)
		{
			this.extVal = vals;
		}

		public Collection<String> getAllowedExt()
		{
			return extVal;
		}
	}

	public IconsUtils()
	{
	}

	// Checking image file using Apache-Tika detection, considering acceptable
	// extension
	public static boolean isAllowedImageFile(File file, ImageExtensionType type)
	{
		try
		{
			// Both checks must pass. Svg files pass detection because their standard MIME type,
			// image/svg+xml, starts with "image/", so only THUMBNAIL's extension list lets them
			// through. A null file returns false without detection, and a new Tika is made per
			// call.
			if (file != null && new Tika().detect(file).startsWith(IMAGE_CONTENT_MIME_PREFIX))
			{
				return isAllowedImageFileExtension(file.getName(), type);
			}
		}
		catch (IOException e)
		{
			log.log(Level.WARNING, "isAllowedImageFile", e);
		}
		return false;
	}

	// Checking image path using Apache-Tika detection, considering acceptable
	// extension
	public static boolean isAllowedImageFile(Path path,ImageExtensionType type)
	{
		try
		{
			// Same two checks as the File overload, using the path's last name element for the
			// extension check.
			if (path != null && new Tika().detect(path).startsWith(IMAGE_CONTENT_MIME_PREFIX))
				return isAllowedImageFileExtension(path.getFileName().toString(),type);
		}
		catch (IOException e)
		{
			log.log(Level.WARNING, "isAllowedImageFile", e);
		}
		return false;
	}

	public static boolean isAllowedImageFileExtension(String fileName, ImageExtensionType type)
	{
		// The name is lower-cased before FilenameUtils.isExtension compares the text after the
		// last dot with the allowed list. So "LOGO.PNG" passes, while "logo.png.exe" fails on
		// "exe".
		return StringUtils.checkForValue(fileName)
				&& FilenameUtils.isExtension(fileName.toLowerCase(), type.getAllowedExt());
	}

	public static boolean isIconExtAllowed(String fileName)
	{
		return isAllowedImageFileExtension(fileName, ImageExtensionType.ICON);
	}

	/**
	 * The files of the statuses (icon gallery) folder; null when the folder does not exist.
	 */
	public static File[] getFilesInFileStore(AppContext ctx)
	{
		// The filter keeps plain files only, so subfolders are left out of the result.
		return new File(ctx.getWcstatusesDir()).listFiles(File::isFile);
	}
}
