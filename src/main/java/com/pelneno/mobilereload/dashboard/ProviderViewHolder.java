/*
 * Holds one RecyclerView row and caches its ImageView with id iv, which is looked up once when the
 * holder is built.
 */
package com.pelneno.mobilereload.dashboard;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;

public class ProviderViewHolder extends RecyclerView.ViewHolder {

    public ImageView iv;

    public ProviderViewHolder(View itemView) {
        super(itemView);
        iv = itemView.findViewById(R.id.iv);
    }
}
