<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "BOM Changed" (PROJECT_BOM_CHANGED, event id
     00001_0000000036): the project_notification XML of Project_NotificationMgr, the document of the
     BOM and bom_event (ADDED_TO_BOM, REMOVED_FROM_BOM or COUNT_CHANGED). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>The bill of materials of a project was changed.&#10;</xsl:text>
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
		<xsl:if test="document">
			<xsl:text>&#10;Document: </xsl:text>
			<xsl:value-of select="document/name"/>
			<xsl:if test="document/id != ''">
				<xsl:text> (version </xsl:text>
				<xsl:value-of select="document/version"/>
				<xsl:text>)</xsl:text>
			</xsl:if>
		</xsl:if>
		<xsl:choose>
			<xsl:when test="bom_event = 'ADDED_TO_BOM'">
				<xsl:text>&#10;Change: added to the BOM</xsl:text>
			</xsl:when>
			<xsl:when test="bom_event = 'REMOVED_FROM_BOM'">
				<xsl:text>&#10;Change: removed from the BOM</xsl:text>
			</xsl:when>
			<xsl:when test="bom_event = 'COUNT_CHANGED'">
				<xsl:text>&#10;Change: count changed</xsl:text>
			</xsl:when>
		</xsl:choose>
		<xsl:if test="document/link">
			<xsl:text>&#10;Open the document: </xsl:text>
			<xsl:value-of select="document/link"/>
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
