<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the mail of the event "delegation setup changed" (event id
     00001_0000000053, sent to each delegate whose delegations changed): the user_notification XML
     of User_NotificationMgr, whose delegation_changed element holds the delegator, the delegate, the
     new, modified and removed delegations (dates in the date format of the mail's language, end
     date empty for none) and the user who made the change. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/user_notification">
		<xsl:text>The delegations from </xsl:text>
		<xsl:value-of select="delegation_changed/delegator/name"/>
		<xsl:text> to you (</xsl:text>
		<xsl:value-of select="delegation_changed/delegate/name"/>
		<xsl:text>) changed.&#10;</xsl:text>
		<xsl:for-each select="delegation_changed/new_delegations/delegation | delegation_changed/modified_delegations/delegation | delegation_changed/removed_delegations/delegation">
			<xsl:text>&#10;</xsl:text>
			<xsl:if test="parent::new_delegations">New</xsl:if>
			<xsl:if test="parent::modified_delegations">Modified</xsl:if>
			<xsl:if test="parent::removed_delegations">Removed</xsl:if>
			<xsl:text>: from </xsl:text>
			<xsl:value-of select="start_date"/>
			<xsl:if test="end_date != ''">
				<xsl:text> to </xsl:text>
				<xsl:value-of select="end_date"/>
			</xsl:if>
			<xsl:if test="description != ''">
				<xsl:text> (</xsl:text>
				<xsl:value-of select="description"/>
				<xsl:text>)</xsl:text>
			</xsl:if>
		</xsl:for-each>
		<xsl:if test="delegation_changed/source_action_user/name != ''">
			<xsl:text>&#10;&#10;Changed by: </xsl:text>
			<xsl:value-of select="delegation_changed/source_action_user/name"/>
		</xsl:if>
		<xsl:text>&#10;</xsl:text>
	</xsl:template>
</xsl:stylesheet>
