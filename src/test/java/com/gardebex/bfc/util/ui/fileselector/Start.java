/*
 * Paints the first screen into one picture. It lays out storage, launches EntryActivity, and draws
 * the activity's decor view onto a white bitmap of the same size. It then dims that bitmap, draws
 * the selector dialog's decor view centred on top, and writes the result as a PNG.
 */
package com.gardebex.bfc.util.ui.fileselector;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part only. It lays out the device storage, launches EntryActivity as the
 * launcher would, and saves what the screen shows, with the selector open, as a PNG.
 * Run with: mvn -B -ntp -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        FileSelectorTest.layOutStorage("Music/", "Music/song.mp3", "Pictures/", "Movies/", "lesson.mp3",
                "voice.wav", "clip.mp4", "photo.jpg", "notes.txt", ".hidden");
        EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Draining posted work lets both windows lay out and get their sizes before they are
        // drawn.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // The white fill shows wherever the decor view paints nothing, instead of leaving those
        // pixels transparent.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        // A translucent black wash over the activity; the dialog is drawn after it, so the dialog
        // stays undimmed.
        canvas.drawColor(0x99000000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        canvas.save();
        // Centres the dialog window; for example, a bitmap 720 pixels wide and a window 600 wide
        // give a left offset of 60.
        canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
        window.draw(canvas);
        canvas.restore();
        // The path is relative to the working directory, so the PNG lands in that directory's
        // target folder.
        File out = new File("target/start-screenshot.png").getAbsoluteFile();
        try (FileOutputStream os = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out);
    }
}
