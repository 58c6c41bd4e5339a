<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "Document Information changed"
     (DOCUMENT_CHARACTERISTICS_CHANGED, event id 00001_0000000029): the project_notification XML of
     Project_NotificationMgr, the document, added_characteristics and removed_characteristics. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>The information of a document was changed.&#10;</xsl:text>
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
