package com.dorviza.webcenter.discussions;

public class DiscussionThreadDB extends com.dorviza.webcenter.src.root.BaseObjectDB<DiscussionThread> { }
