/*
 * Shows image paths as a grid of Glide-loaded thumbnails and reports each tap as its position and
 * path through the OnClickHandler given at construction. The adapter keeps its own list, filled
 * item by item through setList or add. Each method that changes that list notifies the
 * RecyclerView right after, so the bound items match it.
 */
package com.dalnofen.scanner.pro.ui.pdf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalnofen.scanner.pro.R;
import com.dalnofen.scanner.pro.databinding.ItemImageBinding;
import com.scanlibrary.interfaces.OnClickHandler;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
    private Context context;
    /**
     * setList copies entries into this list, but getList hands out this same object, so changes
     * made through it skip the notify calls.
     */
    private List<String> imagePath;
    private OnClickHandler<Integer, String> clickHandler;
    public ImageAdapter(Context context, OnClickHandler<Integer, String> callback) {
        this.context = context;
        this.clickHandler = callback;
        imagePath = new ArrayList<>();
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemImageBinding binding = DataBindingUtil
                .inflate(LayoutInflater.from(context), R.layout.item_image, parent, false);
        return new MyViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(imagePath.get(position));
    }

    @Override
    public int getItemCount() {
        return (imagePath != null) ? imagePath.size() : 0;
    }

    /**
     * Appends rather than replaces, so a caller wanting a fresh list calls clear first, as
     * onActivityResult does.
     */
    void setList(List<String> images){
        for (String s : images) {
            add(s);
        }
    }
    void add(String path){
        imagePath.add(path);
        notifyDataSetChanged();
    }
    /**
     * Items after position shift down one index, and the range change rebinds them so their
     * holders report the new positions on the next tap.
     */
    void delete(int position){
        imagePath.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, imagePath.size());
        notifyDataSetChanged();
    }
    List<String> getList(){
        return imagePath;
    }
    void clear(){
        imagePath.clear();
        notifyDataSetChanged();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        private ItemImageBinding binding;
        public MyViewHolder(ItemImageBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while a removal is still pending layout, and returning
                    // here keeps imagePath.get from receiving -1.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    clickHandler.onClick(getAdapterPosition(), imagePath.get(getAdapterPosition()));
                }
            });
        }
        private void bind(String path) {
            Glide.with(binding.getRoot()).load(path).into(binding.image);
        }
    }
}
