/*
 * Binds a list of BankModel rows into a RecyclerView. onCreateViewHolder inflates row_bank_list,
 * and onBindViewHolder hands the item at that position, with the one shared listener, to
 * ViewHolder.bind, which fills in the name and icon and sets the click. notifyAdapter swaps in a
 * whole new list and redraws every row.
 */
package com.pelneno.mobilereload.withdrawal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists the banks, a row per bank with its icon and name. A tapped row reports its bank to the
 * listener.
 */
public class BankListAdapter extends RecyclerView.Adapter<BankListAdapter.ViewHolder> {

    /**
     * Held as given, not copied, so changes to the caller's list show only after a notify call.
     */
    private ArrayList<BankModel> items;
    /**
     * Fixed at construction and passed to every row's bind, so a tap on any row reaches this one
     * listener.
     */
    private final OnItemClickListener listener;

    public BankListAdapter(ArrayList<BankModel> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bank_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(BankModel item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_bank_icon;
        private TextView tv_bank_name;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_bank_icon = itemView.findViewById(R.id.iv_bank_icon);
            tv_bank_name = itemView.findViewById(R.id.tv_bank_name);
        }

        public void bind(final BankModel item, final OnItemClickListener listener) {
            tv_bank_name.setText(item.getBank_name());
            // Picasso rejects an empty path, so a bank without an icon keeps the placeholder.
            if (item.getIconPath().isEmpty()) {
                iv_bank_icon.setImageResource(R.drawable.ic_circle_theme);
            } else {
                // The placeholder shows while the icon loads, and the same drawable stays if
                // loading fails.
                Picasso.get().load(item.getIconPath()).placeholder(R.drawable.ic_circle_theme).error(R.drawable.ic_circle_theme).into(iv_bank_icon);
            }
            // Set on each bind because a recycled holder may now show another bank, so a tap
            // reports the item bound last.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Rebinds all rows instead of finding what changed, and keeps the new list as given.
     */
    public void notifyAdapter(ArrayList<BankModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
