<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "approval cycle finished" (the event type that the
     event id 00001_0000000009 resolves to): the approval_notification XML of Approval_NotificationMgr,
     one approval element per document version and finished stage. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_notification">
		<xsl:text>The approval cycle of the following document(s) finished.&#10;</xsl:text>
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
			<xsl:if test="approval_status_final">
				<xsl:text>&#10;Result: </xsl:text>
				<xsl:choose>
					<xsl:when test="approval_status_final = '00001_0000000001'">Rejected</xsl:when>
					<xsl:when test="approval_status_final = '00001_0000000002'">Pending</xsl:when>
					<xsl:when test="approval_status_final = '00001_0000000003'">Approved</xsl:when>
					<xsl:when test="approval_status_final = '00001_0000000004'">Forced Rejected</xsl:when>
					<xsl:when test="approval_status_final = '00001_0000000005'">Forced Approved</xsl:when>
					<xsl:when test="approval_status_final = '00001_0000000006'">Approved with Comments</xsl:when>
					<xsl:when test="approval_status_final = '00001_0000000007'">Forced Approved with Comments</xsl:when>
					<xsl:otherwise><xsl:value-of select="approval_status_final"/></xsl:otherwise>
				</xsl:choose>
			</xsl:if>
			<xsl:if test="document_link">
				<xsl:text>&#10;Document details: </xsl:text>
				<xsl:value-of select="document_link"/>
			</xsl:if>
			<xsl:text>&#10;</xsl:text>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
