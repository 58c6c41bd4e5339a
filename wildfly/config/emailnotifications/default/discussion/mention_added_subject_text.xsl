<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the mail of the event "discussion user mention added" (event id
     00001_0000000060): the thread's subject in the discussion_notification XML of
     Discussion_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/discussion_notification">
		<xsl:text>You were mentioned in the discussion: </xsl:text>
		<xsl:value-of select="discussion/thread/subject"/>
	</xsl:template>
</xsl:stylesheet>
