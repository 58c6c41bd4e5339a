<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "Rule Engine rule evaluated (success/failure)"
     (PROJECT_RULEENGINE_RULE_EVALUATED_SUCCESS and _FAIL, event id 00001_0000000049 and
     00001_0000000050): the project_notification XML of Project_NotificationMgr, rule_name,
     rule_successful and the rule_errors of a failure. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>A rule was evaluated on a project.&#10;</xsl:text>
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
		<xsl:text>&#10;Rule: </xsl:text>
		<xsl:value-of select="rule_name"/>
		<xsl:choose>
			<xsl:when test="rule_successful = 'true'">
				<xsl:text>&#10;Result: success</xsl:text>
			</xsl:when>
			<xsl:otherwise>
				<xsl:text>&#10;Result: failure</xsl:text>
			</xsl:otherwise>
		</xsl:choose>
		<xsl:if test="rule_errors/item">
			<xsl:text>&#10;Errors:</xsl:text>
			<xsl:for-each select="rule_errors/item">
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
