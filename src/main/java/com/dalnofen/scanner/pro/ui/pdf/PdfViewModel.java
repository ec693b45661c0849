/*
 * Holds an isConverted LiveData flag and offers the image-to-PDF conversion in two ways.
 * savePDFToExternalStorage runs it on the calling thread, while savePdf runs it in the Save
 * AsyncTask and waits for the result. Each posts true when writing starts and false when it ends
 * or fails, and MultipleImageToPdf observes that flag. The context and handler are only stored and
 * returned here.
 */
package com.dalnofen.scanner.pro.ui.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class PdfViewModel extends ViewModel {
    private Context context;
    /**
     * Created lazily by getIsConverted, so read it only through that getter, since the field stays
     * null until the first call.
     */
    private MutableLiveData<Boolean> isConverted;
    private PdfHandler handler;
    public MutableLiveData<Boolean> getIsConverted() {
        if (isConverted == null){
            isConverted = new MutableLiveData<>();
        }
        return isConverted;
    }
    public PdfHandler getHandler() {
        return handler;
    }

    public void setHandler(PdfHandler handler) {
        this.handler = handler;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Runs entirely on the caller's thread, so a call from the main thread blocks it for the whole
     * conversion. postValue lets the flag change from any thread and delivers it to observers on
     * the main thread.
     */
    void savePDFToExternalStorage(ArrayList<String> images){
        File folder = new File(Environment.getExternalStorageDirectory() +"/Scanner Pro");
        folder.mkdirs();
        // The name comes from a random number below 2,000,000,000, for example Scanner_Pro_42.pdf,
        // inside the Scanner Pro folder.
        int n = new Random().nextInt(2000000000);
        String name = "Scanner_Pro_"+n+".pdf";
        File filepath = new File(folder, name);
        // Delete existing file if exists
        if (filepath.exists()) {
            filepath.delete();
        }
        FileOutputStream outputStream = null;
        PdfDocument document = null;
        try {
            // Posted before the file is opened, so observers see true even if opening fails, and
            // the catch then posts false.
            getIsConverted().postValue(true);
            outputStream = new FileOutputStream(filepath);
            document = new PdfDocument();
            int i = 0;
            while (i < images.size()) {
                int pageNumber = i + 1;
                // decodeFile gives null for a missing or unreadable file. That becomes an
                // IOException, so the whole document is abandoned.
                Bitmap b = BitmapFactory.decodeFile(images.get(i));
                if (b == null) {
                    throw new IOException("Cannot decode " + images.get(i));
                }
                // One page per image at the bitmap's pixel size, numbered from 1. The blue fill
                // shows only where the bitmap is transparent, because the bitmap covers the whole
                // page.
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(b.getWidth(), b.getHeight(), pageNumber).create();
                PdfDocument.Page page = document.startPage(pageInfo);

                Canvas canvas = page.getCanvas();
                Paint paint = new Paint();
                paint.setColor(Color.BLUE);

                canvas.drawPaint(paint);
                canvas.drawBitmap(b, 0, 0, null);

                document.finishPage(page);
                b.recycle();
                i++;
            }
            document.writeTo(outputStream);
            document.close();
            outputStream.close();
            getIsConverted().postValue(false);
        } catch (IOException e) {
            e.printStackTrace();
            if (document != null) {
                document.close();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            getIsConverted().postValue(false);
        }
    }
    /**
     * Returns true only when Save wrote the whole file. On success it posts false itself, because
     * doInBackground posts false only on failure.
     */
    boolean savePdf(ArrayList<String> images){

        try {
            // get() blocks the calling thread until doInBackground returns, i.e. for the whole
            // conversion.
            // doInBackground returns false after an IOException, having posted false itself.
            // Interruption or a task failure reaches the catch instead.
            if (new Save(images).execute().get()) {
                getIsConverted().postValue(false);
                return true;
            } else {
                return false;
            }
        } catch (ExecutionException | InterruptedException e) {
            getIsConverted().postValue(false);
            e.printStackTrace();
        }
        return false;
    }

   /**
    * An inner class, so doInBackground can post to the outer isConverted flag. It keeps the
    * caller's list object and iterates it on the background thread, so that list must not change
    * while the task runs.
    */
   class Save extends AsyncTask<Void, Void, Boolean>{
        private List<String> images;
        public Save(List<String> images) {
            this.images = images;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            File folder = new File(Environment.getExternalStorageDirectory() +"/Scanner Pro");
            folder.mkdirs();
            int n = new Random().nextInt(2000000000);
            String name = "Scanner_Pro_"+n+".pdf";
            File filepath = new File(folder, name);
            // Delete existing file if exists
            if (filepath.exists()) {
                filepath.delete();
            }
            FileOutputStream outputStream = null;
            PdfDocument document = null;
            try {
                getIsConverted().postValue(true);
                outputStream = new FileOutputStream(filepath);
                document = new PdfDocument();
                int i = 0;
                while (i < images.size()) {
                    int pageNumber = i + 1;
                    Bitmap b = BitmapFactory.decodeFile(images.get(i));
                    if (b == null) {
                        throw new IOException("Cannot decode " + images.get(i));
                    }
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(b.getWidth(), b.getHeight(), pageNumber).create();
                    PdfDocument.Page page = document.startPage(pageInfo);

                    Canvas canvas = page.getCanvas();
                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);

                    canvas.drawPaint(paint);
                    canvas.drawBitmap(b, 0, 0, null);

                    document.finishPage(page);
                    b.recycle();
                    i++;
                }
                document.writeTo(outputStream);
                document.close();
                // Reaching the return below means every page was written and both the document and
                // the stream were closed.
                outputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
                if (document != null) {
                    document.close();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException ignored) {
                    }
                }
                getIsConverted().postValue(false);
                // false tells savePdf that the flag has already been posted.
                return false;
            }
            return true;
        }
    }
}
