package com.dorviza.webcenter.discussions;

/**
 * Which messages a paged load returns relative to a reference message: older ones, newer ones, or both sides.
 */
public enum DiscussionMessageReferenceMode { LOAD_OLDER, LOAD_NEWER, LOAD_AROUND }
