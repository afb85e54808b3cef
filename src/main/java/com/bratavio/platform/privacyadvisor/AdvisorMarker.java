/*
 * Declares an empty final class with no members beyond its implicit constructor.
 */
package com.bratavio.platform.privacyadvisor;

public final class AdvisorMarker
{
}
