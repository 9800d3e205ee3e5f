/*
 * Drives DownloadCommond, the resource-level layer over the download provider, through save-path
 * choice, listing by module, grade and load state, pause, resume and reload, reserver updates, and
 * extraction after a download finishes. Free space per volume is faked with ShadowStatFs and the
 * external-storage state with ShadowEnvironment. The host's part is played by writing a raw status
 * and sending the completion broadcast to DownExtractorReceiver; the DownloadCompleteService it
 * starts is then run by hand. Extraction ends asynchronously, so complete polls the compress
 * status stored in the reserver before returning.
 */
package com.gardebex.bfc.component.download.downloadmanager.compatible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;

import com.gardebex.bfc.component.download.share.Impl;
import com.gardebex.bfc.component.download.util.BaseReserverUtils;
import com.gardebex.stubs.DownloadProviderStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadCommondTest {
    private static final long MB = 1024 * 1024;
    private Application context;
    private DownloadCommond commond;

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(DownloadProviderStub.class).create("bbk_downloads");
        context = RuntimeEnvironment.getApplication();
        commond = new DownloadCommond(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both volumes start mounted with 20 MB free, enough room on either.
        volumes(20, 20);
    }

    /** The volumes' free megabytes, as the device reports them through StatFs. */
    private static void volumes(long sdcardMb, long diskBMb) {
        ShadowStatFs.reset();
        // ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MB. Each volume thus has 100 MB
        // in total and the given number of free and available megabytes.
        ShadowStatFs.registerStats("/mnt/sdcard", 100 * 256, (int) (sdcardMb * 256), (int) (sdcardMb * 256));
        ShadowStatFs.registerStats("/mnt/sdcard2", 100 * 256, (int) (diskBMb * 256), (int) (diskBMb * 256));
    }

    private static DownloadInfo info(int resId, int grade, String module, String extension) {
        // The arguments are module, grade, resId, URL, the name res plus resId, a size, the
        // extension, fixed labels and an MD5.
        return new DownloadInfo(module, grade, resId, "http://files.example/" + resId, "res" + resId, 4096,
                extension, "三年级", "数学", "人教", "md5");
    }

    private void hostFinishes(long id) {
        ContentValues values = new ContentValues();
        // Writes raw status 200 to the row, which the lists below count as loaded.
        values.put("status", 200);
        context.getContentResolver().update(Impl.CONTENT_URI, values, "_id = ?", new String[] {"" + id});
    }

    @Test
    public void addTaskSavesByGradeAndModuleOnFirstVolumeWithRoom() {
        assertTrue(commond.addTask(info(1, DownloadCommond.JUNIOR_GRADE, "book", "zip")));
        // A second add for the same resId is refused.
        assertFalse(commond.addTask(info(1, DownloadCommond.JUNIOR_GRADE, "book", "zip")));
        // The save path is volume, grade folder, module, then name and extension, and addTask
        // creates the directory.
        assertEquals("/mnt/sdcard/小学/book/res1.zip", commond.getDownloadInfoByResid(1).getSavePath());
        assertTrue(new File("/mnt/sdcard/小学/book").isDirectory());

        // With only 5 MB free, the first volume is skipped for the second.
        volumes(5, 20);
        assertTrue(commond.addTask(info(2, DownloadCommond.MIDDLE_GRADE, "book", "mp3")));
        assertEquals("/mnt/sdcard2/中学/book/res2.mp3", commond.getDownloadInfoByResid(2).getSavePath());
        // With external storage removed, the first volume is skipped despite having room. Grade 0
        // uses the shared grade folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        volumes(20, 20);
        assertTrue(commond.addTask(info(3, 0, "book", "mp3")));
        assertEquals("/mnt/sdcard2/中小学通用/book/res3.mp3", commond.getDownloadInfoByResid(3).getSavePath());

        // When no volume has room, addTask returns false, shows the ERROR_FULL toast and records
        // nothing.
        volumes(5, 5);
        assertFalse(commond.addTask(info(4, DownloadCommond.JUNIOR_GRADE, "book", "zip")));
        assertEquals(DownloadCommond.ERROR_FULL, ShadowToast.getTextOfLatestToast());
        assertFalse(commond.isResourceAdded(4));
    }

    @Test
    public void listsByModuleGradeAndLoadState() {
        // Grade 1 holds resId 1 (book) and resId 10 (video), and resId 11 is grade 2. Only resId
        // 10 is then finished.
        commond.addTask(info(1, 1, "book", "zip"));
        commond.addTask(info(10, 1, "video", "mp4"));
        commond.addTask(info(11, 2, "book", "zip"));
        DownloadInfo done = commond.getDownloadInfoByResid(10);
        hostFinishes(done.getId());

        assertEquals(2, commond.getDownloadInfoByMiddleFlag(1, DownloadCommond.LOAD_ALL).size());
        assertEquals(1, commond.getDownloadList("book", 1, DownloadCommond.LOAD_LOADING).size());
        // A query with no matches returns null here, not an empty list.
        assertNull(commond.getDownloadList("book", 1, DownloadCommond.LOAD_LOADED));
        // A null module matches every module.
        ArrayList<DownloadInfo> loaded = commond.getDownloadListByModule(null, 1, DownloadCommond.LOAD_LOADED);
        assertEquals(10, loaded.get(0).getResId());
        assertEquals("video", loaded.get(0).getModulename());
        assertEquals(1, commond.getDownloadListByModule("book", 2).size());
        assertEquals(10, commond.getDownloadInfoByDownloadId(done.getId()).getResId());

        DownloadInfo book = commond.getDownloadInfoByResid(1);
        // updateDownloadList refreshes the passed infos in place. The paused state 4 still counts
        // as downloading for isDownloading.
        commond.pauseDownload(book);
        ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
        list.add(book);
        commond.updateDownloadList(list);
        assertEquals(4, book.getState());
        assertTrue(DownloadCommond.isDownloading(book.getState()));
        commond.resumeDownload(book);
        commond.updateOneLoadinfo(book);
        assertEquals(2, book.getState());

        // Raw 470 is what isMD5Error detects. Reloading the info then resets it to state 1.
        ContentValues md5Error = new ContentValues();
        md5Error.put("status", 470);
        context.getContentResolver().update(Impl.CONTENT_URI, md5Error, "_id = ?", new String[] {"" + book.getId()});
        assertTrue(commond.isMD5Error(book.getId()));
        assertFalse(commond.isMD5Error(done.getId()));
        commond.reloadDowninfo(book);
        commond.updateOneLoadinfo(book);
        assertEquals(1, book.getState());

        // updateReserver stores the JSON for resId 11. An empty string clears it, and the status
        // then reads back as -1.
        commond.updateReserver(11, "{\"mCompressStatus\":3}");
        assertEquals(3, compressStatus(11));
        commond.updateReserver(11, "");
        assertEquals(-1, compressStatus(11));
        // Deleting the info also frees its resId, so isResourceAdded turns false.
        assertEquals(1, commond.deleteDowninfo(book));
        assertFalse(commond.isResourceAdded(1));
    }

    /** The host's part of a finished download: file in place, raw status 200, the broadcast. */
    private DownloadInfo complete(int resId, String extension, byte[] content) throws Exception {
        commond.addTask(info(resId, 1, "book", extension));
        DownloadInfo info = commond.getDownloadInfoByResid(resId);
        // The content is written at the save path before the broadcast, since extraction reads the
        // file from there.
        Files.write(new File(info.getSavePath()).toPath(), content);
        hostFinishes(info.getId());
        // The receiver is expected to start DownloadCompleteService. Robolectric only records
        // started services, so the test checks the component and runs the service itself.
        new DownExtractorReceiver().onReceive(context, new Intent("android.intent.action.DOWNLOAD_COMPLETE")
                .putExtra("extra_download_id", info.getId()).putExtra("status", 8));
        Intent service = shadowOf(context).getNextStartedService();
        assertEquals(DownloadCompleteService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadCompleteService.class, service).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms, about five seconds, until the status is 1 (extracted) or
        // 2 (failed), as the assertions in the extraction test show.
        for (int i = 0; i < 100; i++) {
            int status = compressStatus(resId);
            if (status == 1 || status == 2) break;
            Thread.sleep(50);
        }
        // A short extra wait lets any work after the status write finish before the caller
        // asserts.
        Thread.sleep(100);
        return info;
    }

    /** The compress status stored in a resource's reserver, read back as the project reads it. */
    private int compressStatus(int resId) {
        return BaseReserverUtils.getReserverValue(commond.getDownloadInfoByResid(resId).getReserver())
                .getCompressStatus();
    }

    @Test
    public void finishedZipAndRarAreExtractedBesideTheArchive() throws Exception {
        // A one-entry zip built in memory. Its contents are extracted into a folder beside the
        // archive, named after the archive without its extension.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipped);
        zip.putNextEntry(new ZipEntry("unit1/lesson.txt"));
        zip.write("lesson one".getBytes(StandardCharsets.UTF_8));
        zip.close();
        DownloadInfo info = complete(21, "zip", zipped.toByteArray());
        assertEquals("lesson one", new String(Files.readAllBytes(
                new File("/mnt/sdcard/小学/book/res21/unit1/lesson.txt").toPath()), StandardCharsets.UTF_8));
        // A successful extraction deletes the archive, sets status 1 and broadcasts MEDIA_MOUNTED
        // with the folder's file URI.
        assertFalse(new File(info.getSavePath()).exists());
        assertEquals(1, compressStatus(21));
        Intent media = shadowOf(context).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_MOUNTED, media.getAction());
        assertEquals("file:///mnt/sdcard/小学/book/res21/", media.getData().toString());

        // A RAR archive goes through the same path into res22.
        info = complete(22, "rar", storedRar("words.txt", "apple pear".getBytes(StandardCharsets.UTF_8)));
        assertEquals("apple pear", new String(Files.readAllBytes(
                new File("/mnt/sdcard/小学/book/res22/words.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(1, compressStatus(22));

        // Bytes that are not an archive give status 2, and the downloaded file is kept.
        info = complete(23, "zip", "not an archive".getBytes(StandardCharsets.UTF_8));
        assertEquals(2, compressStatus(23));
        assertTrue(new File(info.getSavePath()).exists());
    }

    /** A RAR 4 archive holding one stored (uncompressed) file. */
    private static byte[] storedRar(String name, byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        // Every header goes through block, which writes its CRC and size in front of it.
        block(out, 0x73, 0, new byte[6]);
        CRC32 crc = new CRC32();
        crc.update(data);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The packed and unpacked sizes are both the data length because the data is stored
        // uncompressed. The CRC32 of the data follows them.
        le(file, data.length, 4);
        le(file, data.length, 4);
        file.write(0);
        le(file, crc.getValue(), 4);
        le(file, 0x5A8E3100L, 4);
        file.write(20);
        file.write(0x30);
        le(file, name.length(), 2);
        le(file, 0x20, 4);
        file.write(name.getBytes(StandardCharsets.US_ASCII));
        // The file header comes before the raw data, and a final empty block ends the archive.
        block(out, 0x74, 0x8000, file.toByteArray());
        out.write(data);
        block(out, 0x7B, 0x4000, new byte[0]);
        return out.toByteArray();
    }

    /**
     * Writes a header as a 2-byte CRC, the type, 2-byte flags, a 2-byte size and then rest. The
     * size is 7 plus rest because those first fields take 7 bytes. The CRC is the low 16 bits of a
     * CRC32 over everything that follows it.
     */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest) throws Exception {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        head.write(type);
        le(head, flags, 2);
        le(head, 7 + rest.length, 2);
        head.write(rest);
        CRC32 crc = new CRC32();
        crc.update(head.toByteArray());
        le(out, crc.getValue() & 0xFFFF, 2);
        out.write(head.toByteArray());
    }

    /**
     * Writes the low bytes of value, least significant first. For example, 300 in 2 bytes becomes
     * 2C 01.
     */
    private static void le(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((int) (value >> (8 * i)) & 0xFF);
    }
}
