/*
 * Shows a list of ProviderModel items as RecyclerView rows that display only each provider's
 * image. A tapped item is reported to the OnItemClickListener given to the constructor.
 * onBindViewHolder hands each row its item and that listener. A click within one second of the
 * last accepted click is dropped.
 */
package com.pelneno.mobilereload.dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ProvidersRecyclerAdapter extends RecyclerView.Adapter<ProvidersRecyclerAdapter.ViewHolder>
{
    private ArrayList<ProviderModel> items;
    private final OnItemClickListener listener;
    /**
     * Static, so every adapter instance shares one click window. It starts when the class loads,
     * so a tap in the first second after loading is ignored.
     */
    private static long mLastClickTime = System.currentTimeMillis();
    private static final long CLICK_TIME_INTERVAL = 1000;


    public ProvidersRecyclerAdapter(ArrayList<ProviderModel> items, OnItemClickListener listener)
    {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_providers, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        holder.bind(items.get(position), listener);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public interface OnItemClickListener
    {
        public void onItemClick(ProviderModel item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private CircleImageView image;
        private TextView name;

        public ViewHolder(View itemView)
        {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
        }

        public void bind(final ProviderModel item, final OnItemClickListener listener)
        {
            // Picasso shows the placeholder until the image from getImg loads into the circular
            // view.
            Picasso.get().load(item.getImg()).placeholder(R.drawable.ic_circle_theme).into(image);
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long currentClickTime = System.currentTimeMillis();
                    // The comparison is strict: a tap 999 ms after the last accepted one is
                    // dropped, while a tap at 1000 ms passes.
                    if ((currentClickTime - mLastClickTime) < CLICK_TIME_INTERVAL)
                    {
                        return;
                    }

                    mLastClickTime = currentClickTime;
                    listener.onItemClick(item);
                }
            });
        }
    }


    /**
     * Swaps in the new list reference and redraws all rows, because no finer change notice is
     * sent.
     */
    public void notifyAdapter(ArrayList<ProviderModel> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }
}
