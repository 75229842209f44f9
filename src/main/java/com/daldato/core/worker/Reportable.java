/*
 * Declares no members; it only marks the types that implement it.
 */
package com.daldato.core.worker;

public abstract interface Reportable
{
}
