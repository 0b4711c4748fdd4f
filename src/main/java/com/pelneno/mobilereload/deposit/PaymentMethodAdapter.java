/*
 * Shows PaymentMethod rows in a RecyclerView, each with a radio button, and keeps a single
 * selection. A row tap stores its position in the static sSelected and forwards it to the static
 * listener; selectedItem then rebinds so only that row shows checked. getSelectedItem returns the
 * selected row's amount, and notifyAdapter and clearSelection reset the selection.
 */
package com.pelneno.mobilereload.deposit;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.DataObjectHolder> {

    /**
     * Static, so it is shared by all adapters; setOnItemClickListener must run before the first
     * tap.
     */
    private static SingleClickListener sClickListener;
    /**
     * -1 means no row is selected. notifyAdapter clears it when it swaps the list.
     */
    private static int sSelected = -1;
    private ArrayList<PaymentMethod> mData;

    public PaymentMethodAdapter(ArrayList<PaymentMethod> mData) {
        this.mData = mData;
    }

    public void selectedItem() {
        notifyDataSetChanged();
    }

    /**
     * Returns "" when nothing is selected; the index is valid only while mData is the list that
     * was showing when the row was tapped.
     */
    public String getSelectedItem() {
        Log.d("sSelected", String.valueOf(sSelected));
        if (sSelected != -1) {
            return mData.get(sSelected).getAmount();
        } else {
            return "";
        }
    }

    void setOnItemClickListener(SingleClickListener clickListener) {
        PaymentMethodAdapter.sClickListener = clickListener;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deposit_payment_method_items, parent, false);
        return new DataObjectHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        holder.mTextView.setText(mData.get(position).getAmount());
        holder.mRadioButton.setText(mData.get(position).getDescription());

        // The checked state is set on every bind because recycled holders keep the state of the
        // row they showed before.
        holder.mRadioButton.setChecked(sSelected == position);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void clearSelection() {
        sSelected = -1;
        notifyDataSetChanged();
    }

    static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTextView;
        RadioButton mRadioButton;
        RelativeLayout rt_container;

        public DataObjectHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.deposit_amount);
            mRadioButton = itemView.findViewById(R.id.select_method_rButton);
            rt_container = itemView.findViewById(R.id.rt_container);
            itemView.setOnClickListener(DataObjectHolder.this);
        }

        // SingleClickListener for handling events on click.
        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 if the tap comes during a pending layout update, which
            // clears the selection.
            sSelected = getAdapterPosition();
            sClickListener.onItemClickListener(getAdapterPosition(), v);
        }

    }

    public void notifyAdapter(ArrayList<PaymentMethod> paymentMethods) {
        this.mData = paymentMethods;
        sSelected = -1;
        notifyDataSetChanged();
    }

    interface SingleClickListener {
        void onItemClickListener(int position, View v);
    }

}
