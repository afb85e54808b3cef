/*
 * Declares an empty final class with no members.
 */
package com.bratavio.platform.resources;

public final class ResourceHolder
{
}
