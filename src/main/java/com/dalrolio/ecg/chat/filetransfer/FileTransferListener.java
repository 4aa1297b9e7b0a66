/*
 * Callbacks for reporting a file transfer's size progress, finished file path, or error message.
 */
package com.dalrolio.ecg.chat.filetransfer;

public interface FileTransferListener {
    void onTransferProgress(long totalSize, long currentSize);

    void onTransferComplete(String filePath, String extra);
    void onTransferError(String error, String extra);
}
