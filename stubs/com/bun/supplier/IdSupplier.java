/*
 * Stand-in for the MSA SDK's id supplier (com.bun.supplier), which no package registry serves: only the
 * members that the SDK calls.
 */
package com.bun.supplier;

public interface IdSupplier {

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
