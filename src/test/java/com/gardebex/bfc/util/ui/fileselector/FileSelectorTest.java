/*
 * Robolectric tests of the file selector dialog that EntryActivity shows once it is set up. Before
 * each test, layOutStorage builds a small storage tree under /mnt/sdcard, with /sdcard linking to
 * it, on the file system of the JVM running the test. setUp then launches the activity and keeps
 * the dialog it showed. The helpers find a row by its file name, click a row through the adapter,
 * find a bar button by its label, and read one pixel of a row's icon. Each helper drains the main
 * looper, so the work a click posts is done before the test asserts.
 */
package com.gardebex.bfc.util.ui.fileselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileSelectorTest {
    private EntryActivity activity;
    /**
     * The selector under test; setUp and backAtTopClosesWhereStorageLinksElsewhere assign it, and
     * every helper reads its views from it.
     */
    private ExplorerDialog dialog;

    /** Lays out the device storage: /mnt/sdcard, with /sdcard linking to it. */
    public static void layOutStorage(String... files) throws IOException {
        Path mnt = Paths.get("/mnt/sdcard");
        if (Files.exists(mnt)) {
            try (Stream<Path> walk = Files.walk(mnt)) {
                // Sorting in reverse order puts each child ahead of its folder, so a folder is
                // already empty when File.delete reaches it; the root folder itself is kept.
                walk.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(mnt)).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(mnt);
        Path link = Paths.get("/sdcard");
        // createSymbolicLink throws when the path exists, so the link is made only when /sdcard is
        // not already a link; a link that points elsewhere is left as it is.
        if (!Files.isSymbolicLink(link)) {
            Files.createSymbolicLink(link, mnt);
        }
        for (String name : files) {
            Path p = mnt.resolve(name);
            Files.createDirectories(p.getParent());
            // A trailing slash marks a folder; any other name becomes a file whose bytes are its
            // own relative name, so no file is empty.
            if (name.endsWith("/")) {
                Files.createDirectories(p);
            } else {
                Files.write(p, name.getBytes());
            }
        }
    }

    @Before
    public void setUp() throws IOException {
        // At the top level: the folders Music, Empty and Hidden, the dot file .secret, and seven
        // files a to g; Hidden holds only the dot file .x.
        layOutStorage("Music/", "Music/a.mp3", "Empty/", "Hidden/.x", ".secret", "a.mp3", "b.avi", "c.jpg",
                "d.txt", "e.png", "f.wav", "g.mp4");
        activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Setting up the activity leaves the selector showing, so the latest dialog is the
        // selector.
        dialog = (ExplorerDialog) ShadowDialog.getLatestDialog();
    }

    private ListView list() {
        return (ListView) dialog.findViewById(20);
    }

    private int row(String name) {
        FileSelectAdapter adapter = (FileSelectAdapter) list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row matches when getTextSD equals the bare file name; the first match wins, and a
            // missing name fails the test.
            if (name.equals(((FileInfo) adapter.getItem(i)).getTextSD())) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private View tap(String name) {
        int position = row(name);
        // The row view comes straight from the adapter with nothing to recycle, not from the
        // laid-out list; it is returned so the caller can read its check box after the click.
        View view = list().getAdapter().getView(position, null, list());
        // The position doubles as the row id; the looper is drained afterwards so that toasts and
        // list changes posted by the click are in place.
        list().performItemClick(view, position, position);
        ShadowLooper.idleMainLooper();
        return view;
    }

    private Button button(String text) {
        // Buttons are matched on their label among the children of the view with id 30; every
        // child is cast to Button, so any other kind of view there fails with ClassCastException.
        ViewGroup bar = (ViewGroup) dialog.findViewById(30);
        for (int i = 0; i < bar.getChildCount(); i++) {
            Button b = (Button) bar.getChildAt(i);
            if (text.equals(b.getText().toString())) return b;
        }
        throw new AssertionError(text);
    }

    /** The icon of a row as the laid-out list shows it. */
    private int iconColour(String name) {
        // Draining first lets the list lay out its child views before one is read.
        ShadowLooper.idleMainLooper();
        ListView list = list();
        // getChildAt counts only the children in view, so the adapter position is shifted by the
        // first visible one; a row out of view has no child and fails with NullPointerException.
        View view = list.getChildAt(row(name) - list.getFirstVisiblePosition());
        Bitmap icon = ((BitmapDrawable) ((ImageView) view.findViewById(100)).getDrawable()).getBitmap();
        // Icons are compared only by the pixel at (24, 24).
        return icon.getPixel(24, 24);
    }

    @Test
    public void startOpensSelectorOnStorageWithIcons() {
        assertTrue(dialog.isShowing());
        assertEquals("选择您需要的文件", shadowOf(dialog).getTitle().toString());
        assertEquals("路径：/mnt/sdcard", ((TextView) dialog.findViewById(10)).getText().toString());
        // Ten rows: eleven entries sit at the top level, and .secret, the only dot file there, is
        // left out.
        assertEquals(10, list().getAdapter().getCount());
        assertEquals(0xFFE6AA1E, iconColour("Music"));
        assertEquals(0xFF2878DC, iconColour("a.mp3"));
        // The two audio files give the same pixel.
        assertEquals(iconColour("a.mp3"), iconColour("f.wav"));
        assertEquals(0xFFC82828, iconColour("b.avi"));
        assertEquals(0xFF28A046, iconColour("c.jpg"));
        assertEquals(0xFF787878, iconColour("d.txt"));
    }

    @Test
    public void folderOpensUnlessEmptyOrHidden() {
        // Empty has no entries, so tapping it shows a toast instead.
        tap("Empty");
        assertEquals("当前路径不可访问或该路径下没有文件", ShadowToast.getTextOfLatestToast());
        tap("Hidden");
        // Hidden holds only a dot file, and tapping it leaves the top listing of ten rows in
        // place.
        assertEquals(10, list().getAdapter().getCount());
        tap("Music");
        assertEquals("路径：/mnt/sdcard/Music", ((TextView) dialog.findViewById(10)).getText().toString());
        // Music holds one file, a.mp3.
        assertEquals(1, list().getAdapter().getCount());
    }

    @Test
    public void checksUpToFiveFilesAndConfirmListsThem() {
        String[] files = {"a.mp3", "b.avi", "c.jpg", "d.txt", "e.png"};
        for (String f : files) tap(f);
        // Each tick shows a toast with the running count; after five ticks it reads 5.
        assertEquals("以选文件5个", ShadowToast.getTextOfLatestToast());
        View sixth = tap("g.mp4");
        // A sixth tick is refused: neither the returned row's check box nor the adapter's
        // selection map is set.
        assertFalse(((android.widget.CheckBox) sixth.findViewById(300)).isChecked());
        assertFalse(((FileSelectAdapter) list().getAdapter()).getIsSelected().get(row("g.mp4")));
        // Unticking e.png frees a place, which f.wav then takes, bringing the count back to 5.
        tap("e.png");
        assertEquals("以选文件4个", ShadowToast.getTextOfLatestToast());
        tap("f.wav");
        assertEquals("以选文件5个", ShadowToast.getTextOfLatestToast());

        button("确定").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        ListView paths = (ListView) activity.findViewById(R.id.listView1);
        // The paths come back under /sdcard, the link, and not under /mnt/sdcard, which the path
        // label shows; they are compared as a set because their order is not asserted.
        assertEquals(5, paths.getAdapter().getCount());
        Set<Object> shown = new HashSet<>();
        for (int i = 0; i < 5; i++) shown.add(paths.getAdapter().getItem(i));
        assertEquals(new HashSet<Object>(Arrays.asList("/sdcard/a.mp3", "/sdcard/b.avi", "/sdcard/c.jpg",
                "/sdcard/d.txt", "/sdcard/f.wav")), shown);
    }

    @Test
    public void cancelBackAndReopen() {
        tap("a.mp3");
        button("取消").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Cancel returns nothing, and the activity's list never gets an adapter.
        assertEquals(null, ((ListView) activity.findViewById(R.id.listView1)).getAdapter());

        reopen();
        assertTrue(dialog.isShowing());
        tap("Music");
        // In a subfolder the back button goes up one level and keeps the dialog open.
        button("返回").performClick();
        assertEquals("路径：/mnt/sdcard", ((TextView) dialog.findViewById(10)).getText().toString());
        assertTrue(dialog.isShowing());
        tap("Music");
        // The back key also goes up from Music to the top, and the next press at the top closes
        // the dialog.
        back();
        assertEquals(10, list().getAdapter().getCount());
        back();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backAtTopClosesWhereStorageLinksElsewhere() throws IOException {
        // as on a device whose /sdcard links to /storage/emulated/0
        Path link = Paths.get("/sdcard"), emulated = Paths.get("/storage/emulated/0");
        // The new target holds one file, so the relaunched selector lists one row.
        Files.createDirectories(emulated);
        Files.write(emulated.resolve("a.mp3"), new byte[1]);
        // Files.delete removes the link itself and leaves /mnt/sdcard untouched.
        Files.delete(link);
        Files.createSymbolicLink(link, emulated);
        try {
            activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
            dialog = (ExplorerDialog) ShadowDialog.getLatestDialog();
            assertEquals(1, list().getAdapter().getCount());
            // The listing starts at a root reached through a different link; at that root, both
            // the back key and the back button close the dialog.
            back();
            assertFalse(dialog.isShowing());
            reopen();
            button("返回").performClick();
            assertFalse(dialog.isShowing());
        } finally {
            // The link is put back so that later tests in the same JVM see /mnt/sdcard again,
            // because layOutStorage leaves an existing link alone.
            Files.delete(link);
            Files.createSymbolicLink(link, Paths.get("/mnt/sdcard"));
        }
    }

    private void reopen() {
        // The tests keep using the dialog field after this call, and cancelBackAndReopen asserts
        // that it shows again, so the same dialog object comes back.
        activity.findViewById(R.id.Button_start).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void back() {
        // onKeyDown is called directly instead of dispatching the event, so only the dialog's own
        // handling of the back key runs.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void redrawnRowsKeepTheirIcons() {
        assertEquals(0xFF2878DC, iconColour("a.mp3"));
        button("取消").performClick();
        reopen();
        // After cancel and reopen the rows are drawn again, and their icons must still match the
        // first listing.
        assertEquals(0xFF2878DC, iconColour("a.mp3"));
        assertEquals(0xFFE6AA1E, iconColour("Music"));
    }

    @Test
    public void openingFolderStartsCountAfresh() {
        for (String f : new String[] {"a.mp3", "b.avi", "c.jpg", "d.txt", "e.png"}) tap(f);
        // Opening Music drops the five ticks made at the top: the count restarts at 1, and confirm
        // returns only the Music file.
        tap("Music");
        tap("a.mp3");
        assertEquals("以选文件1个", ShadowToast.getTextOfLatestToast());
        button("确定").performClick();
        ShadowLooper.idleMainLooper();
        ListView paths = (ListView) activity.findViewById(R.id.listView1);
        assertEquals(1, paths.getAdapter().getCount());
        assertEquals("/sdcard/Music/a.mp3", paths.getAdapter().getItem(0));
    }

    @Test
    public void closingAtTopKeepsCountWithTicks() {
        for (String f : new String[] {"a.mp3", "b.avi", "c.jpg", "d.txt", "e.png"}) tap(f);
        // Closing with the back key at the top keeps the five ticks: after reopening, g.mp4 is
        // still refused with the count at 5.
        back();
        assertFalse(dialog.isShowing());
        reopen();
        tap("g.mp4");
        assertEquals("以选文件5个", ShadowToast.getTextOfLatestToast());
        button("返回").performClick();
        reopen();
        // The same holds after closing with the back button: f.wav cannot be ticked, and confirm
        // returns the five files ticked at first.
        tap("f.wav");
        assertFalse(((FileSelectAdapter) list().getAdapter()).getIsSelected().get(row("f.wav")));
        button("确定").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, ((ListView) activity.findViewById(R.id.listView1)).getAdapter().getCount());
    }
}
