<?xml version="1.0" encoding="UTF-8"?>
<!-- The subject of the mail of the event "user reset password": the user name in the reset_password
     element of the user_notification XML of User_NotificationMgr. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/user_notification">
		<xsl:text>New password for </xsl:text>
		<xsl:value-of select="reset_password/user_name"/>
	</xsl:template>
</xsl:stylesheet>
