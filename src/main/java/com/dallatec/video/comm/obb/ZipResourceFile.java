package com.dallatec.video.comm.obb;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the entries of one or more zip files, a later file's entry replacing an earlier one of
 * the same name. A stored (uncompressed) entry is served as a descriptor of its bytes inside the
 * zip, which a media player can read in place.
 */
public class ZipResourceFile {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;
    private static final int LOCAL_HEADER_SIZE = 30;
    private static final int STORED = 0;

    private static final class Entry {
        File file;
        int method;
        long headerOffset;
        long length;
    }

    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

    void addPatchFile(File file) throws IOException {
        RandomAccessFile zip = new RandomAccessFile(file, "r");
        try {
            // The end record sits in the last 22 bytes plus a comment of at most 64 KiB.
            int tail = (int) Math.min(zip.length(), 22 + 0xffff);
            ByteBuffer end = read(zip, zip.length() - tail, tail);
            int eocd = tail - 22;
            while (eocd >= 0 && end.getInt(eocd) != EOCD_SIGNATURE) {
                eocd--;
            }
            if (eocd < 0) {
                throw new IOException("not a zip file: " + file);
            }
            int count = end.getShort(eocd + 10) & 0xffff;
            long size = end.getInt(eocd + 12) & 0xffffffffL;
            ByteBuffer dir = read(zip, end.getInt(eocd + 16) & 0xffffffffL, (int) size);
            for (int pos = 0, i = 0; i < count; i++) {
                if (dir.getInt(pos) != CENTRAL_SIGNATURE) {
                    throw new IOException("bad central directory: " + file);
                }
                int nameLength = dir.getShort(pos + 28) & 0xffff;
                Entry entry = new Entry();
                entry.file = file;
                entry.method = dir.getShort(pos + 10) & 0xffff;
                entry.length = dir.getInt(pos + 20) & 0xffffffffL;
                entry.headerOffset = dir.getInt(pos + 42) & 0xffffffffL;
                byte[] name = new byte[nameLength];
                dir.position(pos + 46);
                dir.get(name);
                mEntries.put(new String(name, StandardCharsets.UTF_8), entry);
                pos += 46 + nameLength + (dir.getShort(pos + 30) & 0xffff) + (dir.getShort(pos + 32) & 0xffff);
            }
        } finally {
            zip.close();
        }
    }

    /**
     * The entry's bytes in its zip, or null when the zip has no such entry or it is compressed.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry entry = mEntries.get(assetPath);
        if (entry == null || entry.method != STORED) {
            return null;
        }
        try {
            long dataOffset;
            RandomAccessFile zip = new RandomAccessFile(entry.file, "r");
            try {
                // The local header repeats the name and has its own extra field.
                ByteBuffer header = read(zip, entry.headerOffset, LOCAL_HEADER_SIZE);
                dataOffset = entry.headerOffset + LOCAL_HEADER_SIZE + (header.getShort(26) & 0xffff) + (header.getShort(28) & 0xffff);
            } finally {
                zip.close();
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, dataOffset, entry.length);
        } catch (IOException e) {
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile zip, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        zip.seek(offset);
        zip.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
