<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "Project Folder modified"
     (PROJECT_FOLDER_MODIFIED, and FOLDER_APPROVAL_SETUP_CHANGED with the same file, event id
     00001_0000000061): the project_notification XML of Project_NotificationMgr, old_folder and
     new_folder (both: changed, new only: added, old only: removed), folder_approval_setup_modified. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>A folder of a project was changed.&#10;</xsl:text>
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
		<xsl:choose>
			<xsl:when test="folder_approval_setup_modified = 'true'">
				<xsl:text>&#10;The approval setup of the folder </xsl:text>
				<xsl:value-of select="old_folder"/>
				<xsl:text> was changed.</xsl:text>
			</xsl:when>
			<xsl:when test="old_folder and new_folder">
				<xsl:text>&#10;The folder </xsl:text>
				<xsl:value-of select="old_folder"/>
				<xsl:text> was changed; it is now named </xsl:text>
				<xsl:value-of select="new_folder"/>
				<xsl:text>.</xsl:text>
			</xsl:when>
			<xsl:when test="new_folder">
				<xsl:text>&#10;The folder </xsl:text>
				<xsl:value-of select="new_folder"/>
				<xsl:text> was added.</xsl:text>
			</xsl:when>
			<xsl:when test="old_folder">
				<xsl:text>&#10;The folder </xsl:text>
				<xsl:value-of select="old_folder"/>
				<xsl:text> was removed.</xsl:text>
			</xsl:when>
		</xsl:choose>
		<xsl:if test="source_action_user/name != ''">
			<xsl:text>&#10;By: </xsl:text>
			<xsl:value-of select="source_action_user/name"/>
		</xsl:if>
		<xsl:text>&#10;Open the project: </xsl:text>
		<xsl:value-of select="project/link"/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
