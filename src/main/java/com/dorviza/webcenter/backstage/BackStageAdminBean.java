/*
 * Stateless EJB, reachable locally and remotely, that reports whether a path given as a string,
 * such as a UNC share, exists as seen from the server process.
 */
package com.dorviza.webcenter.backstage;

import java.io.File;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/BackStageAdmin")
@LocalBean
@Remote(BackStageAdmin.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class BackStageAdminBean implements BackStageAdmin {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean CheckServerAccessibility(String serverUNC) {
		File directory = new File(serverUNC);
		
		// Any existing file counts, not only directories, and false covers both a missing path and
		// one the server process cannot reach.
		if (directory.exists()) {
			return true;
		}
		else
			return false;
	}

}
