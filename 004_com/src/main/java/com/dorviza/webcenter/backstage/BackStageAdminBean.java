package com.dorviza.webcenter.backstage;

import java.io.File;

import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(mappedName="webcenter/ejb/BackStageAdmin")
@LocalBean
@Remote(BackStageAdmin.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class BackStageAdminBean implements BackStageAdmin {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean CheckServerAccessibility(String serverUNC) {
		File directory = new File(serverUNC);
		
		if (directory.exists()) {
			return true;
		}
		else
			return false;
	}

}
