/*
 * Returns icon images as Base64 text, looked up by file name or by ID. Both public lookups return
 * null for an empty name or a malformed ID. Otherwise they share getBase64EncodedIconImpl, which
 * loads the Icon through the injected IconTMBean and opens its file with open. It then drains read
 * into memory and encodes the collected bytes. The icon field holds the file between open and the
 * reads, and the finally block closes the stream again.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Icon;
import com.dorviza.webcenter.src.root.IconTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;

@Stateful(name = "WcStatusesIconsGalleryReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(IconsGalleryReader.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class IconsGalleryReaderBean extends GenericReaderBean implements IconsGalleryReader
{
	private static final Logger log = LogMgr.getLogger(IconsGalleryReaderBean.class);

	@EJB
	private IconTMBean iconBean;

	private RemoteFile icon;
	
	/**
	 * Throws FILENOTFOUNDEXCEPTION_TAG when storage has no file for the icon; in that case the
	 * icon field keeps its earlier value.
	 */
	public void open(Icon icon)
	{		
		super.close(); // release any previously opened stream
		Optional<RemoteFile> iconRemoteFileOpt = EjbSetup.withContext(ctx -> {
			return ctx.fileAPI().getIconFile(icon);
		});
		
		if (iconRemoteFileOpt.isPresent()) {
			this.icon = iconRemoteFileOpt.get();
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.FILENOTFOUNDEXCEPTION_TAG, "Icon file asset not found on the Storage Location");
		}
	}

	/**
	 * Relies on open having set icon before the first read, since GenericReaderBean calls this
	 * lazily.
	 */
	@Override
	protected InputStream getInputStream() throws FileDoesNotExistException
	{
		return this.icon.openInputStream();
	}
	
	@Override
	public String getBase64EncodedIconByFilename(String iconFilename){
		if (!StringUtils.checkForValue(iconFilename)) {
			return null;
		}
		
		return this.getBase64EncodedIconImpl(iconFilename, true);
	}

	@Override
	public String getBase64EncodedIconByIconID(String iconID) {
		if (!IdGenerator.isIDFormat(iconID)) {
			return null;
		}
		
		return this.getBase64EncodedIconImpl(iconID, false);
	}
	
	private String getBase64EncodedIconImpl(String iconRef, boolean byName) {
		// Retrieve the Icon data object
		Optional<Icon> iconOpt;
		if (byName) {
			iconOpt = this.iconBean.loadIconByFilename(iconRef);
		} else {
			iconOpt = this.iconBean.loadIconByID(iconRef);
		}
		
		// A well-formed reference with no matching icon is an error, unlike an empty or malformed
		// one, which returned null earlier.
		if (!iconOpt.isPresent()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Target Icon object not found on the system");
		}
		
		this.open(iconOpt.get());

		
		byte[] bytes = null;
		/* 
		 * In case the file size is large, then reading the files in blocks
		 */
		try(ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			// read returns null at end of file, which ends the loop. Each pass asks for
			// MAX_READER_BUFFER_SIZE, the largest request read accepts: 20 × 1024 × 1024 =
			// 20,971,520 bytes unless the system property overrides the default of 20.
			while((bytes = this.read(MAX_READER_BUFFER_SIZE)) != null) {
				baos.write(bytes);
			}
			// encodeBase64 yields only ASCII bytes, so decoding them as UTF-8 gives exactly the
			// Base64 characters.
			return new String(Base64.encodeBase64(baos.toByteArray()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		} finally {
			// Runs after success or failure, so the next lookup on this bean starts from a fresh
			// stream.
			this.close();
		}
	}

	@Remove
	@Override
	public void close() throws WebCenterRemoteException
	{
		super.close();
	}
}
