/*
 * Marker interface that declares no methods at all.
 */
package com.pelrivan.goxmltransform.engine;

public interface IXchgFuncs
{
}
