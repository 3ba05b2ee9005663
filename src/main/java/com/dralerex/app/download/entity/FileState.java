/*
 * Plain holder of one document's download state and two size counts, set and read through its
 * accessors with no checks between them.
 */
package com.dralerex.app.download.entity;

/**
 * Download state of one document: -1 not on the device, 0 complete, 1 downloading, 3 failed.
 */
public class FileState {
    /**
     * Holds one of the codes listed above; nothing here checks that the value is one of them.
     */
    private int state;
    private int completeSize;
    private int fileSize;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
