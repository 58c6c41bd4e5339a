<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "discussion message deleted" (event id
     00001_0000000059, DISCUSSION_MESSAGE_DELETED): the discussion_notification XML of
     Discussion_NotificationMgr, with the thread (no message), the project, the document or task of
     the thread, and the user who deleted the message. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/discussion_notification">
		<xsl:value-of select="source_action_user/name"/>
		<xsl:text> deleted a message in the discussion "</xsl:text>
		<xsl:value-of select="discussion/thread/subject"/>
		<xsl:text>".&#10;</xsl:text>
		<xsl:for-each select="discussion/project">
			<xsl:text>&#10;Project: </xsl:text>
			<xsl:value-of select="name"/>
		</xsl:for-each>
		<xsl:if test="discussion/document">
			<xsl:text>&#10;Document: </xsl:text>
			<xsl:value-of select="discussion/document/name"/>
		</xsl:if>
		<xsl:if test="discussion/task">
			<xsl:text>&#10;Task: </xsl:text>
			<xsl:value-of select="discussion/task/name"/>
		</xsl:if>
		<xsl:text>&#10;Open the discussion: </xsl:text>
		<xsl:value-of select="discussion/thread/link"/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
