<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the overdue approval reminder: the names of the documents in the
     approval_due_date_message XML of DueDate_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_due_date_message">
		<xsl:text>Approval overdue: </xsl:text>
		<xsl:for-each select="projects/project/documents/document">
			<xsl:if test="position() &gt; 1">, </xsl:if>
			<xsl:value-of select="doc_name"/>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
