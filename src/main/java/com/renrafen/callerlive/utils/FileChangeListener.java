/*
 * Receives DiyFileObserver callbacks: child moves and deletions with the root and the child path,
 * and changes to the root itself with the root only.
 */
package com.renrafen.callerlive.utils;

public interface FileChangeListener {
    void onFileMovedFrom(String root, String path);
    void onFileDeleted(String root, String path);
    void onDeletedSelf(String root);
    void onMoveSelf(String root);
}
