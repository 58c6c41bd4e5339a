package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.util.Properties;

/**
 * Fills the smart name properties of a project, user, group, company or location under the keys
 * the document auto naming uses ("project name", "<prefix> username", "<prefix> location code",
 * ...). A missing value is given as "".
 */
public class SmartNameUtils {

	private SmartNameUtils() {
	}

	private static void put(Properties props, String key, String value) {
		props.put(key, null == value ? "" : value);
	}

	/** The project's name, and the name of the template it was made from when there is one. */
	public static void addProjectInfo(Project project, Properties props, Project template) {
		put(props, "project name", project.getName());
		if (null != template && template.isLoaded()) {
			put(props, "project templatename", template.getName());
		}
	}

	public static void addUserInfo(String prefix, User user, Properties props) {
		put(props, prefix + " name", user.getLastName());
		put(props, prefix + " username", user.getName());
		put(props, prefix + " lastname", user.getLastName());
		put(props, prefix + " firstname", user.getFirstName());
	}

	/** A group has only its name, which stands for both name and user name. */
	public static void addGroupInfo(String prefix, Group group, Properties props) {
		put(props, prefix + " name", group.getName());
		put(props, prefix + " username", group.getName());
	}

	public static void addCompanyInfo(String prefix, Company company, Properties props) {
		put(props, prefix + " name", company.getLegalName());
		put(props, prefix + " shortname", company.getName());
	}

	public static void addLocationInfo(String prefix, Location location, Properties props) {
		put(props, prefix + " location", location.getName());
		put(props, prefix + " location code", location.getShortName());
	}
}
