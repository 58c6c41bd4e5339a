<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "Program Management Link Changed"
     (PROJECT_PROGRAM_MANAGEMENT_LINK_CHANGED, event id 00001_0000000048): the project_notification
     XML of Project_NotificationMgr, linked_project, linked_as_parent (true: the linked project is a
     child of this one) and link_deleted. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>A program management link of a project was changed.&#10;</xsl:text>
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
			<xsl:when test="linked_as_parent = 'true'">
				<xsl:text>&#10;Child project: </xsl:text>
			</xsl:when>
			<xsl:otherwise>
				<xsl:text>&#10;Parent project: </xsl:text>
			</xsl:otherwise>
		</xsl:choose>
		<xsl:value-of select="linked_project"/>
		<xsl:choose>
			<xsl:when test="link_deleted = 'true'">
				<xsl:text> (link removed)</xsl:text>
			</xsl:when>
			<xsl:otherwise>
				<xsl:text> (link added)</xsl:text>
			</xsl:otherwise>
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
