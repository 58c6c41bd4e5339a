<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "approval cycle started" as EventHandlerBean names it
     (event id 00001_0000000010) for approvers newly assigned to a role or replacing one in an ongoing
     stage: the approval_notification XML of Approval_NotificationMgr, one approval element. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_notification">
		<xsl:text>The approval cycle of the following document(s) is ongoing; your approval is requested.&#10;</xsl:text>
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
