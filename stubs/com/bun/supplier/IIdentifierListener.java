/*
 * Stand-in for the MSA SDK's id listener (com.bun.supplier), which no package registry serves: only the
 * members that the SDK calls.
 */
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
