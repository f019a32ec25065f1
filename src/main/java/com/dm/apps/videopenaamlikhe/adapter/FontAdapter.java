/*
 * Shows one row per font asset path in the given array, drawing each row's text in the font loaded
 * from that path. The array is held by reference and its length is the item count, so a null array
 * fails when the count is read.
 */
package com.dm.apps.videopenaamlikhe.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dm.apps.videopenaamlikhe.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ItemViewHolder> {

    Context context;
    public String font_list_array[];
    Typeface typeface;
    /**
     * typeface and fontName are overwritten on each bind and hold only the most recently bound
     * row's values.
     */
    String fontName;

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView txt_font_type;

        public ItemViewHolder(View itemView) {
            super(itemView);

            txt_font_type = itemView.findViewById(R.id.txt_font_type);
        }
    }

    public FontAdapter(Context context,String fontlist[]) {
        this.font_list_array = fontlist;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return font_list_array.length;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent,   int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.font_item_layout, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder,  final int position) {

        fontName = font_list_array[position];
        // A new Typeface is read from the assets on every bind, with no caching, so scrolling back
        // to a row loads its font again.
        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        holder.txt_font_type.setTypeface(typeface);

    }



}
