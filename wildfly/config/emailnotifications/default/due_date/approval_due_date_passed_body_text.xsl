<?xml version="1.0" encoding="UTF-8"?>
<!-- The plain-text body of the overdue approval reminder (the event type OVERDUE_APPROVAL_DUE_DATE_PASSED,
     event id Approval_Overdue_Event_ID, sent by DueDateNotificationBean's scheduled run): the
     approval_due_date_message XML of DueDate_NotificationMgr, one project element per project
     with the documents whose approval by the recipient is overdue. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text" encoding="UTF-8"/>
	<xsl:template match="/approval_due_date_message">
		<xsl:text>The due date of your approval of the following document(s) has passed.&#10;</xsl:text>
		<xsl:for-each select="projects/project">
			<xsl:text>&#10;Project: </xsl:text>
			<xsl:value-of select="name"/>
			<xsl:if test="link != ''">
				<xsl:text> (</xsl:text>
				<xsl:value-of select="link"/>
				<xsl:text>)</xsl:text>
			</xsl:if>
			<xsl:text>&#10;</xsl:text>
			<xsl:for-each select="documents/document">
				<xsl:text>Document: </xsl:text>
				<xsl:value-of select="doc_name"/>
				<xsl:if test="doc_due_date != ''">
					<xsl:text>&#10;Due date: </xsl:text>
					<xsl:value-of select="doc_due_date"/>
				</xsl:if>
				<xsl:if test="doc_default_link != ''">
					<xsl:text>&#10;Open: </xsl:text>
					<xsl:value-of select="doc_default_link"/>
				</xsl:if>
				<xsl:text>&#10;</xsl:text>
			</xsl:for-each>
		</xsl:for-each>
	</xsl:template>
</xsl:stylesheet>
