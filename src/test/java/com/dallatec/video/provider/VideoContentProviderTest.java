/*
 * Builds a main expansion zip in the app's obb folder, then opens a file through
 * VideoContentProvider's content URI for a name that the app's assets do not hold. The provider is
 * expected to return a descriptor whose offset and length mark the stored zip entry inside the obb
 * file. Reading that span straight from the file must give the original bytes. A compressed entry
 * gives null.
 */
package com.dallatec.video.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoContentProviderTest {

    @Test
    public void videoMissingFromTheApkIsServedFromTheMainExpansionFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        byte[] video = "stored video bytes".getBytes("UTF-8");
        context.getObbDir().mkdirs();
        File obb = new File(context.getObbDir(), "main.214948." + context.getPackageName() + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            // Written with the default method, this entry is compressed and serves the null case
            // at the end.
            zip.putNextEntry(new ZipEntry("assets/readme.txt"));
            zip.write("compressed".getBytes("UTF-8"));
            ZipEntry entry = new ZipEntry("assets/intro.mp4");
            // A STORED entry needs its size and CRC set before it is written, and its bytes lie
            // uncompressed in the file, which is what lets a descriptor point at them.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(video.length);
            CRC32 crc = new CRC32();
            crc.update(video);
            entry.setCrc(crc.getValue());
            // The extra field lengthens the entry's local header, so the test passes only if the
            // provider counts it when finding where the data starts.
            entry.setExtra(new byte[]{(byte) 0xca, (byte) 0xfe, 2, 0, 1, 2});
            zip.putNextEntry(entry);
            zip.write(video);
        }

        Uri uri = Uri.parse(VideoContentProvider.getAuthority(context) + "/intro.mp4");
        // The descriptor points at the entry's bytes inside the expansion file.
        // (Closing it needs java.io's FileDescriptor internals, which the JVM does not open to tests.)
        AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
        // getStartOffset and getLength locate the entry inside obb; that span must hold exactly
        // the stored bytes.
        byte[] read = new byte[(int) afd.getLength()];
        try (RandomAccessFile file = new RandomAccessFile(obb, "r")) {
            file.seek(afd.getStartOffset());
            file.readFully(read);
        }
        assertArrayEquals(video, read);
        // A compressed entry cannot be read in place.
        assertNull(context.getContentResolver().openAssetFileDescriptor(Uri.parse(VideoContentProvider.getAuthority(context) + "/readme.txt"), "r"));
    }
}
