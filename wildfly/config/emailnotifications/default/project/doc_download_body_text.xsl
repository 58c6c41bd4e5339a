<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "Document Downloaded" (PROJECT_DOC_DOWNLOADED,
     event id 00001_0000000063): the project_notification XML of Project_NotificationMgr,
     downloaded_documents holding the document names, and download_ip_address for a download through
     a shared link. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>Documents of a project were downloaded.&#10;</xsl:text>
		<xsl:text>&#10;Project: </xsl:text>
		<xsl:value-of select="project/name"/>
		<xsl:if test="project/status != ''">
			<xsl:text> (</xsl:text>
			<xsl:value-of select="project/status"/>
			<xsl:text>)</xsl:text>
		</xsl:if>
		<xsl:if test="project/manager != ''">
			<xsl:text>&#10;Project manager: </xsl:text>
			<xsl:value-of select="project/manager"/>
		</xsl:if>
		<xsl:if test="downloaded_documents/item">
			<xsl:text>&#10;Downloaded:</xsl:text>
			<xsl:for-each select="downloaded_documents/item">
				<xsl:text>&#10;- </xsl:text>
				<xsl:value-of select="."/>
			</xsl:for-each>
		</xsl:if>
		<xsl:if test="download_ip_address != ''">
			<xsl:text>&#10;Downloaded through a shared link from the address </xsl:text>
			<xsl:value-of select="download_ip_address"/>
		</xsl:if>
		<xsl:if test="source_action_user/name != ''">
			<xsl:text>&#10;By: </xsl:text>
			<xsl:value-of select="source_action_user/name"/>
		</xsl:if>
		<xsl:text>&#10;Open the project: </xsl:text>
		<xsl:value-of select="project/link"/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
