/*
 * Reads the settings of a DAM connection once, at construction, and hands them out by key. The
 * repository id, workspace name and cloud token are required and throw
 * WFEngineNodeExecutionException with a message key when absent or rejected by
 * StringUtils.checkForValue. The cloud token is stored encrypted and is decrypted on each call to
 * getCloudToken.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.endpoint;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMProviderUtils;
import com.dorviza.webcenter.src.util.Encryption;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;

import java.util.Optional;
import java.util.Properties;

public class VDPDamConnectionProperties {
	private final Properties props;
	private final String url;

	public VDPDamConnectionProperties(DAMConnection damConnection) {
		this.props = DAMProviderUtils.readData(damConnection.getData());
		this.url = damConnection.getUrl();
	}

	public Optional<String> getProperty(String property) {
		return getRequestProperty(props, property);
	}

	public String getCloudToken() {
		return getRequestProperty(props, "cloud_token").map(this::decryptCloudToken)
				.orElseThrow(() -> new WFEngineNodeExecutionException("vdp.nocloudtoken")); //$NON-NLS-1$
	}

	public String getRepositoryID() {
		return getRequestProperty(props, "convert_repository_id").orElseThrow(() -> new WFEngineNodeExecutionException("vdp.norepositoryid")); //$NON-NLS-1$
	}

	public String getWorkspaceName() {
		return getRequestProperty(props, "convert_workspace_name").orElseThrow(() -> new WFEngineNodeExecutionException("vdp.noworkspacename")); //$NON-NLS-1$
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Null in gives null out. Any decryption error is replaced by a
	 * WFEngineNodeExecutionException.
	 */
	protected String decryptCloudToken(String cloudToken) {
		String tokenDecrypted = null;
		try {
			tokenDecrypted = cloudToken != null ? Encryption.decrypt(cloudToken, ProfileDefaultDB.hash) : null;
		} catch (Exception e) {
			throw new WFEngineNodeExecutionException("Unable to decrypt cloud token");
		}
		return tokenDecrypted;
	}

	/**
	 * Values may be stored as String arrays, in which case the first element is used, or as plain
	 * strings. A missing key falls to the else branch and yields empty.
	 */
	protected Optional<String> getRequestProperty(Properties requestParams, String key) {
		if (requestParams.get(key) instanceof String[]) {
			return Optional.ofNullable(requestParams.containsKey(key) ? ((String[]) requestParams.get(key))[0] : null)
					.filter(StringUtils::checkForValue);
		} else {
			return Optional.ofNullable(requestParams.getProperty(key)).filter(StringUtils::checkForValue);
		}
	}
}
