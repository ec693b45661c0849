/*
 * Holds the preview's image, its loading spinner and its delete control, each looked up by id from
 * the root. The tests wait for progress to turn GONE, then click ivDelete to remove the shown
 * image.
 */
package com.dalnofen.scanner.pro.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.dalnofen.scanner.pro.R;

/**
 * Binding of layout_view_image, written out as Android's build would generate it.
 */
public class LayoutViewImageBinding extends ViewDataBinding {
    public final ImageView ivImage;
    public final ProgressBar progress;
    public final ImageView ivDelete;

    public LayoutViewImageBinding(View root) {
        super(root);
        ivImage = root.findViewById(R.id.iv_image);
        progress = root.findViewById(R.id.progress);
        ivDelete = root.findViewById(R.id.iv_delete);
    }
}
