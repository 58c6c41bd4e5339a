<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "user reset password" (event id 00001_0000000038,
     sent when a user asks for a new password): the user_notification XML of User_NotificationMgr,
     whose reset_password element holds the user name, the new password and the login link. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/user_notification">
		<xsl:text>A new password was requested for your account.&#10;</xsl:text>
		<xsl:text>&#10;User name: </xsl:text>
		<xsl:value-of select="reset_password/user_name"/>
		<xsl:text>&#10;Password: </xsl:text>
		<xsl:value-of select="reset_password/password"/>
		<xsl:if test="reset_password/login_link != ''">
			<xsl:text>&#10;Log in: </xsl:text>
			<xsl:value-of select="reset_password/login_link"/>
		</xsl:if>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
