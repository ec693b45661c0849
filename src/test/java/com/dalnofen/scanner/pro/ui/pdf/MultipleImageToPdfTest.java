/*
 * Drives the launcher screen, MultipleImageToPdf, under Robolectric and checks what a user would
 * see. A pick is simulated by clicking a button and answering the Pix picker's result with file
 * paths. The tests then read the RecyclerView's row count, which controls are VISIBLE or GONE, the
 * preview and progress dialogs, the latest toast and the PDFs left in external storage's Scanner
 * Pro folder. Work finished on other threads is awaited by polling the main looper in waitFor, and
 * each test starts from a fresh activity and two blank PNGs.
 */
package com.dalnofen.scanner.pro.ui.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalnofen.scanner.pro.R;
import com.dalnofen.scanner.pro.ui.Dialog;
import com.fxn.pix.Pix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MultipleImageToPdfTest {
    private MultipleImageToPdf activity;
    /**
     * small is a 30x40 PNG and wide a 50x20 one, whose sizes come back from pages as "30 40" and
     * "50 20".
     */
    private String small;
    private String wide;

    @Before
    public void launch() throws IOException {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This also checks the manifest: the launch intent itself must resolve to this screen.
        assertEquals(MultipleImageToPdf.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible, so
        // bindings and listeners exist before any test runs.
        activity = Robolectric.buildActivity(MultipleImageToPdf.class, intent).setup().get();
        small = png("small.png", 30, 40);
        wide = png("wide.png", 50, 20);
    }

    @Test
    public void opensEmpty() {
        assertNotNull(activity.binding.imageToolbar.getNavigationIcon());
        assertEmpty();
    }

    @Test
    public void backArrowEndsScreen() {
        // The toolbar draws its back control as an ImageButton child without an id, so it is found
        // by type.
        for (int i = 0; i < activity.binding.imageToolbar.getChildCount(); i++) {
            if (activity.binding.imageToolbar.getChildAt(i) instanceof ImageButton) {
                activity.binding.imageToolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickShowsImagesAndCancelChangesNothing() {
        pick(activity.binding.btnSelectImage, Activity.RESULT_OK, small, wide);
        assertEquals(2, activity.binding.recyclerView.getChildCount());
        // Rows get their image later, so this waits for the second row's drawable; the cast holds
        // because each row is itself an ImageView.
        waitFor(() -> ((ImageView) activity.binding.recyclerView.getChildAt(1)).getDrawable() != null);
        assertEquals(View.GONE, activity.binding.btnSelectImage.getVisibility());
        assertEquals(View.GONE, activity.binding.tvEmptyMsg.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.btnStartConverting.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.btnChoose.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.ivClose.getVisibility());

        // A canceled pick, here carrying an empty path list, must leave both rows in place.
        pick(activity.binding.btnChoose, Activity.RESULT_CANCELED);
        assertEquals(2, activity.binding.recyclerView.getChildCount());
        // A new pick replaces the list rather than appending to it, so two rows become one.
        pick(activity.binding.btnChoose, Activity.RESULT_OK, wide);
        assertEquals(1, activity.binding.recyclerView.getChildCount());
    }

    @Test
    public void previewDeletesOneThenTheLast() {
        pick(activity.binding.btnSelectImage, Activity.RESULT_OK, small, wide);
        activity.binding.recyclerView.getChildAt(0).performClick();
        // The row click opens a plain Dialog, not a fragment, so it is taken from ShadowDialog.
        android.app.Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // The spinner turns GONE once the image has loaded, and only then is delete clicked.
        waitFor(() -> preview.findViewById(R.id.progress).getVisibility() == View.GONE);
        preview.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.isShowing());
        assertEquals(1, activity.binding.recyclerView.getChildCount());

        activity.binding.recyclerView.getChildAt(0).performClick();
        // Deleting the last image must restore the full empty state, not just an empty list.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEmpty();
    }

    @Test
    public void closeEmptiesScreen() {
        pick(activity.binding.btnSelectImage, Activity.RESULT_OK, small, wide);
        activity.binding.ivClose.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEmpty();
    }

    @Test
    public void convertWritesOnePagePerImage() throws IOException {
        pick(activity.binding.btnSelectImage, Activity.RESULT_OK, small, wide);
        activity.binding.btnStartConverting.performClick();
        // This commits the progress fragment at once, so it can be found by tag before the
        // conversion ends.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(progress());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Pdf Saved to Emulated/0/Scanner Pro", ShadowToast.getTextOfLatestToast());
        assertNull(progress());
        assertEmpty();
        // The test expects one file whose pages follow pick order and take each image's pixel
        // size: 30x40, then 50x20.
        assertEquals(Arrays.asList("30 40", "50 20"), pages(1).get(0));
    }

    @Test
    public void convertFailureHidesProgressAndKeepsImages() throws IOException {
        // The undecodable file comes after a good one, yet the screen must still report failure,
        // hide the progress and keep both rows.
        pick(activity.binding.btnSelectImage, Activity.RESULT_OK, small, broken());
        activity.binding.btnStartConverting.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Pdf could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(progress());
        assertEquals(2, activity.binding.recyclerView.getChildCount());
    }

    @Test
    public void viewModelWritesPdfAndScreenHidesProgress() throws IOException {
        // Idling commits the progress fragment, so the test can see the view model's result remove
        // it.
        activity.showProgressDialog();
        shadowOf(Looper.getMainLooper()).idle();
        activity.viewModel.savePDFToExternalStorage(new ArrayList<>(Arrays.asList(small)));
        assertTrue(activity.viewModel.savePdf(new ArrayList<>(Arrays.asList(small, wide))));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.viewModel.getIsConverted().getValue());
        assertNull(progress());
        // contains is used because listFiles has no fixed order: one file holds two pages, the
        // other holds the single image.
        assertTrue(pages(2).contains(Arrays.asList("30 40", "50 20")));
        assertTrue(pages(2).contains(Arrays.asList("30 40")));
    }

    @Test
    public void viewModelFailsWhenFolderCannotBeMade() throws IOException {
        // A plain file named Scanner Pro takes the folder's place, so the folder cannot be made
        // and savePdf must return false instead of throwing.
        new File(Environment.getExternalStorageDirectory(), "Scanner Pro").createNewFile();
        assertFalse(activity.viewModel.savePdf(new ArrayList<>(Arrays.asList(small))));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.viewModel.getIsConverted().getValue());
    }

    @Test
    public void viewModelFailsOnUndecodableImage() throws Exception {
        ArrayList<Throwable> crashes = new ArrayList<>();
        // This collects exceptions that escape any thread, so a crash while decoding in the
        // background fails the test instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        assertFalse(activity.viewModel.savePdf(new ArrayList<>(Arrays.asList(broken()))));
        activity.viewModel.savePDFToExternalStorage(new ArrayList<>(Arrays.asList(broken())));
        // Background work gets 200 ms to fail before the handler is cleared for later tests.
        Thread.sleep(200);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(Arrays.asList(), crashes);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.viewModel.getIsConverted().getValue());
    }

    /** Clicks button, checks the picker it starts and answers it with paths. */
    private void pick(View button, int resultCode, String... paths) {
        button.performClick();
        // Robolectric records the started activity instead of running it, which lets the test
        // check the target and the request code and then send back the result itself.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Pix.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        // The answer intent always carries the paths under Pix.IMAGE_RESULTS, even with
        // RESULT_CANCELED, so ignoring a cancel is the screen's job.
        shadowOf(activity).receiveResult(started.intent, resultCode, new Intent()
                .putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Arrays.asList(paths))));
        // This runs the work the screen posted while handling the result, so the rows exist before
        // the caller counts them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertEmpty() {
        assertEquals(0, activity.binding.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, activity.binding.tvEmptyMsg.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.btnSelectImage.getVisibility());
        assertEquals(View.GONE, activity.binding.btnStartConverting.getVisibility());
        assertEquals(View.GONE, activity.binding.btnChoose.getVisibility());
        assertEquals(View.GONE, activity.binding.ivClose.getVisibility());
    }

    private Object progress() {
        // This is the same tag that BaseActivity.hideProgress looks for, so null means no progress
        // dialog is attached.
        return activity.getSupportFragmentManager().findFragmentByTag(Dialog.class.toString());
    }

    /** Waits, briefly and boundedly, for what background threads do. */
    private void waitFor(Callable<Boolean> condition) {
        try {
            // The loop runs at most 100 rounds of idling plus a 50 ms sleep, about five seconds.
            // The final assert fails if the condition never held, and any exception from the
            // condition becomes an AssertionError.
            for (int i = 0; i < 100 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The page sizes of each PDF in the output folder, which must hold count files. */
    private ArrayList<ArrayList<String>> pages(int count) throws IOException {
        File[] files = new File(Environment.getExternalStorageDirectory(), "Scanner Pro").listFiles();
        assertEquals(count, files.length);
        ArrayList<ArrayList<String>> pdfs = new ArrayList<>();
        for (File file : files) {
            // Every file in the folder must be named Scanner_Pro_, then digits, then .pdf.
            assertTrue(file.getName().matches("Scanner_Pro_\\d+\\.pdf"));
            ArrayList<String> sizes = new ArrayList<>();
            // The pattern captures width and height from each page's MediaBox in file order, so a
            // 50 by 20 page gives "50 20".
            Matcher m = Pattern.compile("/MediaBox \\[0 0 (\\d+ \\d+)]")
                    .matcher(new String(Files.readAllBytes(file.toPath())));
            while (m.find()) {
                sizes.add(m.group(1));
            }
            pdfs.add(sizes);
        }
        return pdfs;
    }

    /** A picked file that Android cannot decode, so decodeFile returns null. */
    private static String broken() throws IOException {
        // By default Robolectric's BitmapFactory makes a bitmap even from bytes that are not an
        // image, and this setting turns that off.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // No mkdirs is done here, because launch has already created the Pictures folder through
        // png.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "broken.png");
        Files.write(file.toPath(), "not an image".getBytes());
        return file.getPath();
    }

    private static String png(String name, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), name);
        // A fresh sandbox may lack the Pictures folder, and ImageIO.write cannot create it.
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
