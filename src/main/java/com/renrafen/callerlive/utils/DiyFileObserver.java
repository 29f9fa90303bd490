/*
 * Watches one directory for entries moved out of it or deleted, and for the directory itself being
 * deleted or moved. It forwards each event to a FileChangeListener together with the root path. As
 * with any FileObserver, events arrive only after startWatching is called.
 */
package com.renrafen.callerlive.utils;

import android.os.FileObserver;
import android.support.annotation.Nullable;

import com.renrafen.callerlive.callservice.Utils;

import java.io.File;

public class DiyFileObserver extends FileObserver {

    static final String TAG = "DiyFileObserver";

    private FileChangeListener fileChangeListener;

    private String rootPath;

    /**
     * events : {@value FileObserver#MOVED_FROM} |
     *          {@value FileObserver#DELETE} |
     *          {@value FileObserver#DELETE_SELF} |
     *          {@value FileObserver#MOVE_SELF}
     * @param rootPath directory to watch
     */
    public DiyFileObserver(String rootPath, FileChangeListener listener) {
        super(rootPath, FileObserver.MOVED_FROM | DELETE | DELETE_SELF | MOVE_SELF);
        this.fileChangeListener = listener;

        Utils.e("root = " + rootPath);

        // The root is normalized to end in a separator, so root + path forms the child's full
        // path, e.g. "/sdcard/v" becomes "/sdcard/v/" and with "a.mp4" gives "/sdcard/v/a.mp4".
        if(!rootPath.endsWith(File.separator)){
            this.rootPath = rootPath + File.separator;
        }else{
            this.rootPath = rootPath;
        }
    }

    @Override
    public void onEvent(int event, @Nullable String path) {

        // The event value is matched exactly, so an event that also carries extra flag bits, such
        // as the directory bit, matches no case and triggers no callback.
        switch (event) {
            case FileObserver.MOVED_FROM:
                // A null listener is allowed; events are then dropped.
                if (fileChangeListener != null) {
                    fileChangeListener.onFileMovedFrom(rootPath, path);
                }
                break;
            case FileObserver.DELETE:
                if (fileChangeListener != null) {
                    fileChangeListener.onFileDeleted(rootPath, path);
                }
                break;
            case FileObserver.DELETE_SELF:
                if (fileChangeListener != null) {
                    // Events on the watched directory itself carry no child path, so only the root
                    // is passed.
                    fileChangeListener.onDeletedSelf(rootPath);
                }
                break;
            case FileObserver.MOVE_SELF:
                if (fileChangeListener != null) {
                    fileChangeListener.onMoveSelf(rootPath);
                }
                break;
        }
    }
}
