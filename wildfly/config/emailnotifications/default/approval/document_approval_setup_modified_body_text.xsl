<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "approval setup changed" (event id 00001_0000000065),
     the type that EventHandlerBean names when a document's or its next version's approval setup is
     changed or cleared: the approval_notification XML of Approval_NotificationMgr, one approval
     element and the source_action_user who changed it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_notification">
		<xsl:text>The approval setup of the following document was changed</xsl:text>
		<xsl:if test="source_action_user/name != ''">
			<xsl:text> by </xsl:text>
			<xsl:value-of select="source_action_user/name"/>
		</xsl:if>
		<xsl:text>.&#10;</xsl:text>
		<xsl:for-each select="approval">
			<xsl:text>&#10;Document: </xsl:text>
			<xsl:value-of select="document_name"/>
			<xsl:text> (version </xsl:text>
			<xsl:value-of select="document_version"/>
			<xsl:text>)&#10;Project: </xsl:text>
			<xsl:value-of select="project_name"/>
			<xsl:if test="document_link">
				<xsl:text>&#10;Document details: </xsl:text>
				<xsl:value-of select="document_link"/>
			</xsl:if>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
