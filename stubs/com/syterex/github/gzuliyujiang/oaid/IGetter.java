/*
 * Stand-in for the OAID library's result callback, which no package registry serves under this
 * name: only the members that the SDK calls.
 */
package com.syterex.github.gzuliyujiang.oaid;

public interface IGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
