package com.dorviza.webcenter.discussions;

public class DiscussionThreadMgrDB extends DiscussionThreadDB { }
