package com.dalrolio.ecg.chat.filetransfer;

public class FileTransferAdapter implements FileTransferListener {
    /**
     * Called when transfer complete
     *
     * @param fileUrl  fileUrl
     * @param extra    extra data
     */
    @Override
    public void onTransferComplete(String fileUrl, String extra) {
    }

    /**
     * Called when transfer occur error
     */
    @Override
    public void onTransferError(String message, String extra) {
    }

    /**
     * Called when transfer progress changed
     *
     * @param totalLength    Total length
     * @param currentLength  Currently transferred length
     */
    @Override
    public void onTransferProgress(long totalLength, long currentLength) {
    }
}
