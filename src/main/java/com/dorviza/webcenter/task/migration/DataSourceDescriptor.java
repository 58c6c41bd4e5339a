package com.dorviza.webcenter.task.migration;

/**
 * What a DataSourceConnector needs to open a JDBC connection: the driver class, the URL, an
 * optional charset and the login, sent only when loginRequired is set.
 */
public class DataSourceDescriptor {

	private String driver;
	private String url;
	private String charset;
	private boolean loginRequired;
	private String login;
	private String password;

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public boolean isLoginRequired() {
		return loginRequired;
	}

	public void setLoginRequired(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
