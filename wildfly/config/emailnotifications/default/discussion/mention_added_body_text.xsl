<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "discussion user mention added" (event id
     00001_0000000060, DISCUSSION_MENTION_ADDED): the discussion_notification XML of
     Discussion_NotificationMgr for a thread in several projects, with the thread, the message that
     mentions the recipient, the projects of the thread the recipient can see (projects/@more tells
     that the thread has more), the document or task of the thread, and the user who wrote it. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/discussion_notification">
		<xsl:value-of select="source_action_user/name"/>
		<xsl:text> mentioned you in the discussion "</xsl:text>
		<xsl:value-of select="discussion/thread/subject"/>
		<xsl:text>".&#10;</xsl:text>
		<xsl:for-each select="discussion/projects/project">
			<xsl:text>&#10;Project: </xsl:text>
			<xsl:value-of select="name"/>
		</xsl:for-each>
		<xsl:if test="discussion/projects/@more = 'true'">
			<xsl:text>&#10;(and more projects)</xsl:text>
		</xsl:if>
		<xsl:if test="discussion/document">
			<xsl:text>&#10;Document: </xsl:text>
			<xsl:value-of select="discussion/document/name"/>
		</xsl:if>
		<xsl:if test="discussion/task">
			<xsl:text>&#10;Task: </xsl:text>
			<xsl:value-of select="discussion/task/name"/>
		</xsl:if>
		<xsl:if test="discussion/message">
			<xsl:text>&#10;Message: </xsl:text>
			<xsl:value-of select="discussion/message/text"/>
		</xsl:if>
		<xsl:text>&#10;Open the discussion: </xsl:text>
		<xsl:value-of select="discussion/thread/link"/>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
