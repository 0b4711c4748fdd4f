package com.pelneno.mobilereload.reload_details;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;

import java.util.ArrayList;

/**
 * Lists a provider's reload values, each row on its own colour, and allows one selected row. The
 * selection and the listener are static, as in PaymentMethodAdapter.
 */
public class ReloadDetailsRecyclerAdapter extends RecyclerView.Adapter<ReloadDetailsRecyclerAdapter.DataObjectHolder> {

    private static SingleClickListener sClickListener;
    /**
     * -1 means no row is selected.
     */
    private static int sSelected = -1;
    private ArrayList<ReloadDetails> mData;

    public ReloadDetailsRecyclerAdapter(ArrayList<ReloadDetails> mData) {
        this.mData = mData;
    }

    public void selectedItem() {
        notifyDataSetChanged();
    }

    /**
     * The amount of the selected row, or "" when none is selected.
     */
    public String getSelectedItem() {
        if (sSelected != -1) {
            return mData.get(sSelected).getAmount();
        } else {
            return "";
        }
    }

    /**
     * Must be called before any row is tapped, because onClick uses sClickListener without a
     * check.
     */
    void setOnItemClickListener(SingleClickListener clickListener) {
        ReloadDetailsRecyclerAdapter.sClickListener = clickListener;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reload_amount, parent, false);
        return new DataObjectHolder(v);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        holder.tv_reload_value.setText(mData.get(position).getAmount());
        // colorCode comes from the provider catalogue as "#RRGGBB".
        holder.ll_reload_value.setBackgroundColor(Color.parseColor(mData.get(position).getHexColor()));
        // As in PaymentMethodAdapter, a tap shows as checked once selectedItem rebinds the rows.
        holder.rb_reload_value.setChecked(sSelected == position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void clearSelection() {
        sSelected = -1;
        notifyDataSetChanged();
    }

    static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_reload_value;
        RadioButton rb_reload_value;
        LinearLayout ll_reload_value;

        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_reload_value = itemView.findViewById(R.id.tv_reload_value);
            rb_reload_value = itemView.findViewById(R.id.rb_reload_value);
            ll_reload_value = itemView.findViewById(R.id.ll_reload_value);
            itemView.setOnClickListener(DataObjectHolder.this);
        }

        @Override
        public void onClick(View v) {
            sSelected = getAdapterPosition();
            sClickListener.onItemClickListener(getAdapterPosition(), v);
        }
    }

    interface SingleClickListener {
        void onItemClickListener(int position, View v);
    }
}
