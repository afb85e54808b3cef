/*
 * Declares an empty final class for storage constants, with no members.
 */
package com.bratavio.platform.storage;

public final class StorageConstants {}
