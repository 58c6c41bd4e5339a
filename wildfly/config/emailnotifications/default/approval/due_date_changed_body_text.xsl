<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "approval due date changed" (the event type that the
     event id 00001_0000000052 resolves to): the approval_notification XML of Approval_NotificationMgr,
     one approval element per document version whose ongoing stage got a new due date. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_notification">
		<xsl:text>The approval due date of the following document(s) changed.&#10;</xsl:text>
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
			<xsl:if test="approval_due_date">
				<xsl:text>&#10;Due date: </xsl:text>
				<xsl:value-of select="approval_due_date"/>
			</xsl:if>
			<xsl:if test="document_approval_link">
				<xsl:text>&#10;Approve: </xsl:text>
				<xsl:value-of select="document_approval_link"/>
			</xsl:if>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
