package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.document.TempDownloadConstants;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WFEngineNotificationTask extends WFEngineAbstractNotificationExecuter{

	/** Method to provide the type of the notification node */
	@Override
	public String getType() {
		return "notificationtask";
	}
	
	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Send-email.png";
	}
	
	/** Method to fetch the path for the help topic html file */
	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_SendNotifNode";
	}
	
	/** Method to fetch the default values of the parameters */
	@Override
	public Object[] getParameterClasses() {
		// Defaults line up with the keys: the recipient defaults to the project manager tag, and
		// subject and message start empty.
		return new Object[]{"<projmanagerid/>", "", ""};
	}
	
	/** Method to fetch the display name of the parameters */
	@Override
	public String[] getParameterKeys() {
		return new String[]{"notif.to", "notif.subject", "notif.message"};
	}
		
	/** Method to fetch the data type of the parameters */
	@Override
	public String[] getParameterTypes()
	{
		return new String[]{"EMAIL", "String", "HTML"};
	}

	//Overriding the method to check if the document download link is configured and add a specific smartname
	@Override
	public Map<String, Collection<WFEngineCustomSmartnameWrapper>> getParameterCustomSmartnames()
	{
		Map<String, Collection<WFEngineCustomSmartnameWrapper>> customSmartnames = new HashMap<>();

		// The download link smartname is offered only for the message field, and only while
		// download links are allowed. Otherwise the map is empty.
		if(getDocumentDownloadLinkBean().getConfig().isDownloadLinkAllowed())
		{
			WFEngineCustomSmartnameWrapper tempDocDownloadLink = new WFEngineCustomSmartnameWrapper(
				"tempdocdownloadlink", "linkscat");

			Collection<WFEngineCustomSmartnameWrapper> messageField = new ArrayList<>();
			messageField.add(tempDocDownloadLink);
			customSmartnames.put("notif.message", messageField);
		}

		return customSmartnames;
	}
	
	/**
	 * Method to perform all the business logic for the notification task node
	 */
	@Override
	public void Execute(WF_TTaskExecution task) throws Exception
	{
		sendNotification(task, new SendNotificationSmartnameHelper());
	}	

	private class SendNotificationSmartnameHelper extends NotificationSmartnameHelper
	{
		@Override
		protected void addMessageInfo(T_TName bag, SendTo u, String webURL, String fileName, String fileId) throws Exception
		{
			// The base message data is filled first, and the link is then added on top.
			super.addMessageInfo(bag, u, webURL, fileName, fileId);

			DocumentDownloadLinkBean documentDownloadLinkBean = getDocumentDownloadLinkBean();

			// The setting is checked again at send time, so a configuration change made after the
			// workflow was edited still applies.
			if(documentDownloadLinkBean.getConfig().isDownloadLinkAllowed())
			{
				DocVersion dv = new DocVersion();
				// If the version does not load, no link value is defined for this message.
				if(new DocVersionDB().load(getWebCenterContext(), fileId, dv))
				{
					Tuple5<Long, String, String, String, Object> data = documentDownloadLinkBean.generateTemplinkdataForDocVersion(dv, "WORKFLOW");
					String fullURL = TempDownloadConstants.constructTempDownloadUrl(data, fileId, webURL);

					// This name must match the smartname offered in getParameterCustomSmartnames.
					bag.Define("tempdocdownloadlink", T_TName.sName, T_TName.sTable);
					bag.SetValue("tempdocdownloadlink", fullURL);
				}
			}
		}
	}
}
