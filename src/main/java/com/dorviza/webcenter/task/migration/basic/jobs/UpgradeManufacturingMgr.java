/*
 * Regenerates the default perspective files for every version of every document of one document
 * type, logging progress and carrying on past failures.
 */
package com.dorviza.webcenter.task.migration.basic.jobs;

import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocTypeListDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Vector;
import java.util.logging.Level;

public class UpgradeManufacturingMgr{
	/**
	 * Used for all database calls and the perspective generators; setCtx replaces it, so a caller
	 * needing another context calls that before doUpgrade.
	 */
	AppContext ctx = new AppContext();
	DocumentDB docDB = new DocumentDB();
	DocumentMgrDB docMgrDB = new DocumentMgrDB();
	ProjectMgrDB projDB = new ProjectMgrDB();
	
	public UpgradeManufacturingMgr() {
		super();
	}

	/**
	 * Catches failures at three levels. A failing version is logged and the next version is tried.
	 * A failure loading a document's versions skips that document. A failure listing the documents
	 * or getting the plugin ends the run with a severe log entry. The finished message is logged
	 * in every case.
	 */
	public void doUpgrade(){
		Vector mfgList = new Vector();
		
		LogMgr.getLogger().log(Level.INFO,"Start upgrading MFG files...");
		
		try{
			docMgrDB.loadListByDocType(ctx,"00001_0000000002",mfgList);
			if(mfgList.size()>0){
				// The plugin is fetched once, only when documents exist, and shared by every
				// generator.
				DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin("00001_0000000002");
				LogMgr.getLogger().log(Level.INFO,"There are "+mfgList.size()+" files to upgrade.");
				for(int i=0;i < mfgList.size();i++){
					Document doc = (Document)mfgList.elementAt(i);
					Vector versionList = new Vector(); 
						try{
							docDB.loadVersionsList(ctx,doc.getObjectID(),versionList);
							for(int j=0; j < versionList.size();j++ ){
								DocVersion docVersion = (DocVersion)versionList.elementAt(j);
								if(docVersion!=null){
									LogMgr.getLogger().log(Level.INFO,"DocID = "+doc.getObjectID()+ " VersionID="+docVersion.getObjectID()+ " Name="+doc.getName());
									try{
										PerspectiveFileGenerator perspectiveGenerator = new PerspectiveFileGenerator(ctx,plugin,doc,docVersion,null);
										// The finally block calls cleanWorkingEnv whether or not
										// generation throws, before the outer catch logs the
										// error.
										try {
											perspectiveGenerator.generateDefaultPerspectives(docVersion);
										} finally {
											perspectiveGenerator.cleanWorkingEnv();
										}
									}catch(Throwable t) {
										LogMgr.getLogger().throwing(this.getClass().getName(),"doUpgrade()",t);
									}
								}
							}
						}catch(Throwable t) {
							LogMgr.getLogger().throwing(this.getClass().getName(),"doUpgrade()",t);
						}
				}
			}
		}catch(Throwable t) {
			LogMgr.getLogger().log(Level.SEVERE,"Upgrade MFG files failed.",t);
		}
		LogMgr.getLogger().log(Level.INFO,"Upgrade MFG files finished.");
	}
	
	public void setCtx(AppContext context){
		ctx = context;
	}


}
