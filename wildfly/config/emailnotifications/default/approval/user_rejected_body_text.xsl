<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "document rejected" (the event type that the event id
     00001_0000000013 resolves to): the approval_notification XML of Approval_NotificationMgr, one
     approval element per rejected document version. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_notification">
		<xsl:text>The following document(s) were rejected.&#10;</xsl:text>
		<xsl:for-each select="approval">
			<xsl:text>&#10;Document: </xsl:text>
			<xsl:value-of select="document_name"/>
			<xsl:text> (version </xsl:text>
			<xsl:value-of select="document_version"/>
			<xsl:text>)&#10;Project: </xsl:text>
			<xsl:value-of select="project_name"/>
			<xsl:if test="stage_name != ''">
				<xsl:text>&#10;Stage: </xsl:text>
				<xsl:value-of select="stage_name"/>
			</xsl:if>
			<xsl:if test="page_range != ''">
				<xsl:text>&#10;Pages: </xsl:text>
				<xsl:value-of select="page_range"/>
			</xsl:if>
			<xsl:if test="approval_comment != ''">
				<xsl:text>&#10;Comment: </xsl:text>
				<xsl:value-of select="approval_comment"/>
			</xsl:if>
			<xsl:if test="reasons_for_rejection != ''">
				<xsl:text>&#10;Reasons for rejection: </xsl:text>
				<xsl:value-of select="reasons_for_rejection"/>
			</xsl:if>
			<xsl:if test="document_link">
				<xsl:text>&#10;Document details: </xsl:text>
				<xsl:value-of select="document_link"/>
			</xsl:if>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
