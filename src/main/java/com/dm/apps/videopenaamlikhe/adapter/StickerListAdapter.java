/*
 * Shows each bitmap of the given array as an image row, one row per element, with the array's
 * length as the item count. Each row inflates the same layout whatever its view type, and binding
 * puts that row's bitmap on its image view.
 */
package com.dm.apps.videopenaamlikhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.videopenaamlikhe.R;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.ItemViewHolder> {

    Context context;
    private Bitmap sticker_list[];

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView sticker_img;

        public ItemViewHolder(View itemView) {
            super(itemView);

            sticker_img = itemView.findViewById(R.id.item_background);
        }
    }

    public StickerListAdapter(Context context,Bitmap[] imglist) {
        this.context = context;
        this.sticker_list = imglist;
    }

    @Override
    public int getItemCount() {
        return sticker_list.length;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,   int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_item_layout, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder,  final int position) {

        holder.sticker_img.setImageBitmap(sticker_list[position]);

        holder.sticker_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView's pool gives a
     * recycled holder only to the same position and otherwise creates a new one.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
