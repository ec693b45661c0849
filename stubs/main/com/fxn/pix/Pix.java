/*
 * Stand-in for the Pix image picker (com.fxn.pix), which no registry here serves: a grid of the
 * image files (jpg, jpeg, png) under external storage's DCIM and Pictures folders, the options'
 * pre-selected paths checked. Done returns the checked paths under IMAGE_RESULTS; back cancels.
 * No camera: that is the device's.
 */
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Pix extends Activity {
    public static final String IMAGE_RESULTS = "image_results";
    private static final String OPTIONS = "options";
    private final ArrayList<String> images = new ArrayList<>();
    private Options options;
    private GridView grid;

    /**
     * Opens the picker for a result under the options' request code.
     */
    public static void start(Activity context, Options options) {
        context.startActivityForResult(new Intent(context, Pix.class).putExtra(OPTIONS, options),
                options.requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = (Options) getIntent().getSerializableExtra(OPTIONS);
        setRequestedOrientation(options.screenOrientation);
        // Images are found by walking these two folders on disk for jpg, jpeg and png names, so
        // pictures kept elsewhere or in other formats never appear. The Pix library instead lists
        // the device's images through MediaStore.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        grid = new GridView(this);
        grid.setNumColumns(options.spanCount);
        grid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_multiple_choice, images));
        for (String path : options.preSelectedUrls) {
            if (images.contains(path)) {
                grid.setItemChecked(images.indexOf(path), true);
            }
        }
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At most the options' count stays checked.
                if (grid.getCheckedItemCount() > options.count) {
                    grid.setItemChecked(position, false);
                }
            }
        });
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> picked = new ArrayList<>();
                SparseBooleanArray checked = grid.getCheckedItemPositions();
                for (int i = 0; i < images.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(images.get(i));
                    }
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, picked));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(done);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void collect(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png)")) {
                images.add(file.getPath());
            }
        }
    }
}
