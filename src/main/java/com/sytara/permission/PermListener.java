/*
 * Receives whether a requested runtime permission was granted or denied.
 */
package com.sytara.permission;

public interface PermListener {
    void granted();
    void denied();
}
