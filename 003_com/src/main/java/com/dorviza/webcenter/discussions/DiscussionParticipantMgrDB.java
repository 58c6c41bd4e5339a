package com.dorviza.webcenter.discussions;

public class DiscussionParticipantMgrDB { }
