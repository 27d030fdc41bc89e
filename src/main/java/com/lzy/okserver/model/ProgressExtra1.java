package com.lzy.okserver.model;

import java.io.Serializable;

/**
 * The app's own data kept with a download task: its MIME type, the folder it was saved to (as a
 * path and, when chosen through the storage access framework, as a tree URI) and whether the
 * user has opened the finished file (1) or not (0).
 */
public class ProgressExtra1 implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mTag;
    public String mMimeType;
    public String mFolderAbsolutePath;
    public String mFolderContentUri;
    public int isOpenedFile;

    public ProgressExtra1(String tag) {
        this.mTag = tag;
    }
}
