/*
 * Turns HistoryModel entries into row_history rows for a RecyclerView. onCreateViewHolder inflates
 * the layout, and ViewHolder looks up its seven views once per row. onBindViewHolder then copies
 * one entry's strings into those views and loads the provider icon with Picasso. Count and binding
 * both read whichever list the adapter holds at the moment; notifyAdapter swaps that list and then
 * asks for a full redraw.
 */
package com.pelneno.mobilereload.transaction_history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Lists history entries, a row each with the provider icon, type, date, phone number, amount,
 * transaction id and status.
 */
public class HistoryRecyclerAdapter extends RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder> {

    /**
     * The inflater uses this context rather than the parent's.
     */
    private Context context;
    private ArrayList<HistoryModel> models;

    public HistoryRecyclerAdapter(Context context, ArrayList<HistoryModel> models) {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself when it lays it
        // out.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HistoryModel model = models.get(position);
        holder.tv_name.setText(model.getName());
        holder.historyDate.setText(model.getHistoryDate());
        holder.tv_hp_no.setText(model.getReload_hp_no());
        // An amount of "25" is shown as "RM 25".
        holder.tv_amount.setText("RM " + model.getAmount());
        holder.tv_trans_id.setText(model.getTransaction_id());
        holder.tv_status.setText(model.getStatus());
        // Picasso rejects an empty path, so an entry without an icon keeps the placeholder.
        if (model.getImg().isEmpty()) {
            holder.iv_provider.setImageResource(R.drawable.ic_circle_theme);
        } else {
            // The placeholder replaces a recycled row's old icon while the new one loads. The
            // error image keeps the same circle if the load fails.
            Picasso.get().load(model.getImg()).placeholder(R.drawable.ic_circle_theme).error(R.drawable.ic_circle_theme).into(holder.iv_provider);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list held now, so after notifyAdapter the count follows the new list.
        return models.size();
    }

    /**
     * Replaces the held list reference and redraws every row.
     */
    public void notifyAdapter(ArrayList<HistoryModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_provider;
        TextView tv_name, historyDate, tv_hp_no, tv_amount, tv_trans_id, tv_status;

        ViewHolder(View itemView) {
            super(itemView);
            iv_provider = itemView.findViewById(R.id.iv_provider);
            tv_name = itemView.findViewById(R.id.tv_name);
            historyDate = itemView.findViewById(R.id.historyDate);
            tv_hp_no = itemView.findViewById(R.id.tv_hp_no);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_trans_id = itemView.findViewById(R.id.tv_trans_id);
            tv_status = itemView.findViewById(R.id.tv_status);
        }
    }
}
