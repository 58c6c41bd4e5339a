<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the mail of the event "document rejected": the names of the document versions in
     the approval_notification XML of Approval_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_notification">
		<xsl:text>Document rejected: </xsl:text>
		<xsl:for-each select="approval">
			<xsl:if test="position() &gt; 1">, </xsl:if>
			<xsl:value-of select="document_name"/>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
