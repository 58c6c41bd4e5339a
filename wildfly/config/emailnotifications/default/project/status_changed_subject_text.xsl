<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the mail of the event "Project Status Changed": the project name and its new
     status in the project_notification XML of Project_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>Project status changed: </xsl:text>
		<xsl:value-of select="project/name"/>
		<xsl:text> - </xsl:text>
		<xsl:value-of select="project/status"/>
	</xsl:template>
</xsl:stylesheet>
