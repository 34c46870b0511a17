/*
 * Final class with no members, so it defines no resource types.
 */
package com.almevel.resources;

public final class ResourceTypes
{
}
