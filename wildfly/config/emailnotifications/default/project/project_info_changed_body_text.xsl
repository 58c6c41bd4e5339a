<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "Project Information changed"
     (PROJECT_CHARACTERISTICS_CHANGED, and PROJECT_APPROVAL_SETUP_CHANGED with the same file, event
     id 00001_0000000027): the project_notification XML of Project_NotificationMgr,
     added_characteristics and removed_characteristics, project_approval_setup_modified. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>The information of a project was changed.&#10;</xsl:text>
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
		<xsl:if test="project_approval_setup_modified = 'true'">
			<xsl:text>&#10;The approval setup of the project was changed.</xsl:text>
		</xsl:if>
		<xsl:if test="added_characteristics/item">
			<xsl:text>&#10;Characteristics added:</xsl:text>
			<xsl:for-each select="added_characteristics/item">
				<xsl:text>&#10;- </xsl:text>
				<xsl:value-of select="."/>
			</xsl:for-each>
		</xsl:if>
		<xsl:if test="removed_characteristics/item">
			<xsl:text>&#10;Characteristics removed:</xsl:text>
			<xsl:for-each select="removed_characteristics/item">
				<xsl:text>&#10;- </xsl:text>
				<xsl:value-of select="."/>
			</xsl:for-each>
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
