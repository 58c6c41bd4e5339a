package com.dorviza.webcenter.src.root;

/**
 * A task definition, a row of the Tasks table as TaskDB loads it and TaskTM finds it.
 */
public class Task extends BaseObject
{
}
