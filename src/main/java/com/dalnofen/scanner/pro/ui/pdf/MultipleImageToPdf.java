/*
 * Lets the user pick images with the Pix picker, shows them in a three-column grid and writes them
 * as one PDF, one page per image, into a Scanner Pro folder on external storage. The selected
 * paths live twice, in the images field and inside the ImageAdapter, and selection, deletion and
 * reset each change both so their indexes line up. Conversion runs on a background thread started
 * by save, which shows a progress dialog first and returns to the main thread to dismiss it and
 * report the result. A PdfViewModel is also created, and its isConverted flag drives an observer
 * here.
 */
package com.dalnofen.scanner.pro.ui.pdf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnofen.scanner.pro.R;
import com.dalnofen.scanner.pro.databinding.ActivityMultipleImageToPdfBinding;
import com.dalnofen.scanner.pro.databinding.LayoutViewImageBinding;
import com.dalnofen.scanner.pro.ui.Dialog;
import com.dalnofen.scanner.pro.ui.base.BaseActivity;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.scanlibrary.interfaces.OnClickHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class MultipleImageToPdf extends BaseActivity implements PdfHandler {

    ActivityMultipleImageToPdfBinding binding;
    PdfViewModel viewModel;
    private Options options;
    /**
     * Kept in the same order as the adapter's list. save reads it from the background thread, and
     * options hands it to Pix as the pre-selected paths.
     */
    private final  ArrayList<String> images = new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * Static, so every instance of this screen shares one progress dialog reference.
     * showProgressDialog replaces it and dismissDialog dismisses it.
     */
    private static Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_multiple_image_to_pdf);
        // Calling the factory's create directly builds a new PdfViewModel on each onCreate instead
        // of one kept in a ViewModelStore.
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())
                .create(PdfViewModel.class);
        viewModel.setContext(getApplication());
        viewModel.setHandler(this);
        // Request code 100 must match the check in onActivityResult. setCount caps the selection
        // at ten images, and videos are excluded.
        options = Options.init()
                .setRequestCode(100)
                .setCount(10)
                .setFrontfacing(false)
                .setPreSelectedUrls(images)
                .setSpanCount(4)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setPath("/pix/images");
        init();
    }

    private void init() {
        binding.imageToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_arrow));
        binding.imageToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultipleImageToPdf.this.onBackPressed();
            }
        });
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new ImageAdapter(this, new OnClickHandler<Integer, String>() {
            @Override
            public void onClick(Integer position, String path) {
                Log.e("TAG", path);
                viewImage(path, position);
            }
        });
        binding.recyclerView.setAdapter(adapter);
        // Acts only on false, which PdfViewModel posts when a conversion ends or fails, and
        // ignores true. On false it brings back the select button and hides the convert button.
        viewModel.getIsConverted().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean converted) {
                if (!converted){
                    Log.e("TAG", "Hiding");
                    hideProgress();
                    binding.btnSelectImage.setVisibility(View.VISIBLE);
                    binding.btnStartConverting.setVisibility(View.GONE);
                }
            }
        });
        binding.btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pix.start(MultipleImageToPdf.this, options);
            }
        });
        // Opens the same picker as btnSelectImage and is visible only once images are shown. A new
        // pick replaces the current set instead of adding to it.
        binding.btnChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pix.start(MultipleImageToPdf.this, options);
            }
        });
        binding.btnStartConverting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        binding.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
    }

    /**
     * Opens a preview of one image, with a spinner that is hidden once Glide finishes or fails,
     * and a delete button for that image. pos is the adapter position at the moment of the tap.
     */
    private void viewImage(String path, int pos) {
        android.app.Dialog d = new android.app.Dialog(this, R.style.AlertStyle);
        LayoutViewImageBinding viewImageBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.layout_view_image, null, false);
        Glide.with(viewImageBinding.getRoot())
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    // Returning false in both callbacks lets Glide carry on with its default
                    // handling, so the target still receives the image or the error.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        viewImageBinding.progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        viewImageBinding.progress.setVisibility(View.GONE);
                        return false;
                    }
                }).into(viewImageBinding.ivImage);


        viewImageBinding.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same index removed from the adapter and from images so the two stay in
                // matching order. Removing the last image returns the screen to its empty state.
                adapter.delete(pos);
                images.remove(pos);
                if (adapter.getList().size() == 0){
                    reset();
                }
                d.dismiss();
            }
        });

        d.setContentView(viewImageBinding.getRoot());
        d.setCancelable(true);
        d.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each successful pick replaces the whole selection: both lists are cleared and then
        // refilled from the picker's result list. requireNonNull turns a missing result list into
        // an immediate NullPointerException.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            images.clear();
            adapter.clear();
            images.addAll(Objects.requireNonNull(data.getStringArrayListExtra(Pix.IMAGE_RESULTS)));
            for (String s : images) {
                Log.e("TAG", s);
            }
            // The adapter copies the paths into its own list, so images and the adapter hold
            // separate lists in the same order.
            adapter.setList(images);
            binding.btnSelectImage.setVisibility(View.GONE);
            binding.btnStartConverting.setVisibility(View.VISIBLE);
            binding.btnChoose.setVisibility(View.VISIBLE);
            binding.ivClose.setVisibility(View.VISIBLE);
            binding.tvEmptyMsg.setVisibility(View.GONE);
        }
    }

    /**
     * Writes every selected image into a new PDF off the main thread. The file name comes from a
     * random number below 2,000,000,000, giving for example Scanner_Pro_123456.pdf.
     */
    private void save(){
        showProgressDialog();
        // The Runnable runs on AsyncTask's shared serial executor, so views are touched only
        // inside the runOnUiThread blocks below.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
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
                    outputStream = new FileOutputStream(filepath);
                    document = new PdfDocument();
                    int i = 0;
                    while (i < images.size()) {
                        int pageNumber = i + 1;
                        Bitmap b = BitmapFactory.decodeFile(images.get(i));
                        // An unreadable path abandons the whole document through the IOException
                        // handler rather than skipping that page.
                        if (b == null) {
                            throw new IOException("Cannot decode " + images.get(i));
                        }
                        // Each page is exactly the bitmap's pixel size, so a 3000x4000 photo gives
                        // a 3000x4000 page, and page numbers start at 1.
                        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(b.getWidth(), b.getHeight(), pageNumber).create();
                        PdfDocument.Page page = document.startPage(pageInfo);

                        Canvas canvas = page.getCanvas();
                        Paint paint = new Paint();
                        paint.setColor(Color.BLUE);

                        // The blue fill covers the page, but the bitmap drawn at 0,0 covers the
                        // same area, so blue shows only through transparent pixels.
                        canvas.drawPaint(paint);
                        canvas.drawBitmap(b, 0, 0, null);

                        document.finishPage(page);
                        // Recycled as soon as its page is finished, so only one decoded image is
                        // held at a time.
                        b.recycle();
                        i++;
                    }
                    // writeTo needs the document still open, so close comes after it.
                    document.writeTo(outputStream);
                    document.close();
                    outputStream.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            reset();
                            showMsg("Pdf Saved to Emulated/0/Scanner Pro");
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // Closes whatever was opened before the failure. outputStream is still null if
                    // opening the file itself threw.
                    if (document != null) {
                        document.close();
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps the selection so that the user can convert again.
                            dismissDialog();
                            showMsg("Pdf could not be saved");
                        }
                    });
                }
            }
        });
    }
    /**
     * Clears both copies of the selection and restores the empty screen: the message and select
     * button are shown, and the convert, choose and close controls are hidden.
     */
    private void reset(){
        adapter.clear();
        images.clear();
        binding.tvEmptyMsg.setVisibility(View.VISIBLE);
        binding.btnSelectImage.setVisibility(View.VISIBLE);
        binding.btnStartConverting.setVisibility(View.GONE);
        binding.btnChoose.setVisibility(View.GONE);
        binding.ivClose.setVisibility(View.GONE);
    }

    /**
     * Dismisses a still-visible earlier dialog before showing a new one, so a repeated call does
     * not leave two converting dialogs from this field on screen.
     */
    protected synchronized void showProgressDialog() {
        if (dialog != null) {
            if (dialog.isVisible()) {
                dialog.dismissAllowingStateLoss();
            }
        }
        dialog = null;
        dialog = new Dialog("Converting...");
        dialog.show(getSupportFragmentManager(), Dialog.class.toString());
    }
    /**
     * Expects showProgressDialog to have run first, because dialog stays null until then.
     */
    protected synchronized void dismissDialog() {
        dialog.dismissAllowingStateLoss();
    }
}
