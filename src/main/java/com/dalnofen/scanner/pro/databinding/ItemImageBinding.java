package com.dalnofen.scanner.pro.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.dalnofen.scanner.pro.R;

/**
 * Binding of item_image, written out as Android's build would generate it.
 */
public class ItemImageBinding extends ViewDataBinding {
    public final ImageView image;

    public ItemImageBinding(View root) {
        super(root);
        image = root.findViewById(R.id.image);
    }
}
