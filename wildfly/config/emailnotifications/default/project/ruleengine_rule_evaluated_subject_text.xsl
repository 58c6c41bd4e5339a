<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the mail of the event "Rule Engine rule evaluated (success/failure)": the rule,
     its result and the project name in the project_notification XML of Project_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>Rule </xsl:text>
		<xsl:value-of select="rule_name"/>
		<xsl:choose>
			<xsl:when test="rule_successful = 'true'">
				<xsl:text> succeeded</xsl:text>
			</xsl:when>
			<xsl:otherwise>
				<xsl:text> failed</xsl:text>
			</xsl:otherwise>
		</xsl:choose>
		<xsl:text> in project </xsl:text>
		<xsl:value-of select="project/name"/>
	</xsl:template>
</xsl:stylesheet>
