<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the mail of the event "delegation setup changed": the delegator in the
     delegation_changed element of the user_notification XML of User_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/user_notification">
		<xsl:text>Delegation changed: </xsl:text>
		<xsl:value-of select="delegation_changed/delegator/name"/>
	</xsl:template>
</xsl:stylesheet>
