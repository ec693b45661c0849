/*
 * Holds the image-to-PDF screen's seven views as fields. The constructor looks each one up once by
 * id from the root view, so the activity and the tests reach them directly and never search the
 * layout again.
 */
package com.dalnofen.scanner.pro.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnofen.scanner.pro.R;

/**
 * Binding of activity_multiple_image_to_pdf, written out as Android's build would generate it.
 */
public class ActivityMultipleImageToPdfBinding extends ViewDataBinding {
    public final Toolbar imageToolbar;
    public final RecyclerView recyclerView;
    public final Button btnSelectImage;
    public final Button btnStartConverting;
    public final Button btnChoose;
    public final ImageView ivClose;
    public final TextView tvEmptyMsg;

    /**
     * DataBindingUtil.bind finds and calls this one-View constructor by reflection. findViewById
     * gives null for an id the inflated layout lacks, so a mismatched layout shows up as a null
     * field here, not as an error.
     */
    public ActivityMultipleImageToPdfBinding(View root) {
        super(root);
        imageToolbar = root.findViewById(R.id.image_toolbar);
        recyclerView = root.findViewById(R.id.recycler_view);
        btnSelectImage = root.findViewById(R.id.btn_select_image);
        btnStartConverting = root.findViewById(R.id.btn_start_converting);
        btnChoose = root.findViewById(R.id.btn_choose);
        ivClose = root.findViewById(R.id.iv_close);
        tvEmptyMsg = root.findViewById(R.id.tv_empty_msg);
    }
}
