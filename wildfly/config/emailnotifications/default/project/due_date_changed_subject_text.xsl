<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the mail of the event "Project DueDate Changed": the project name in the
     project_notification XML of Project_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/project_notification">
		<xsl:text>Project due date changed: </xsl:text>
		<xsl:value-of select="project/name"/>
	</xsl:template>
</xsl:stylesheet>
