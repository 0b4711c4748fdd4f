/*
 * Binds the notification list to one row layout per entry, setting the date and text of each
 * NotificationsModel. The constructor takes the list by reference, and notifyAdapter swaps the
 * reference and triggers a full redraw. This lets the activity fill the shared list in place and
 * then call notifyAdapter.
 */
package com.pelneno.mobilereload.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;

import java.util.ArrayList;

public class NotificationsRecyclerAdapter extends RecyclerView.Adapter<NotificationsHolder> {

    private Context context;
    private  ArrayList<NotificationsModel> models;
    public NotificationsRecyclerAdapter(Context context, ArrayList<NotificationsModel> models)
    {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public NotificationsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching the row to the RecyclerView.
        return new NotificationsHolder(LayoutInflater.from(context).inflate(R.layout.row_notifications,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationsHolder holder, int position) {
        holder.tv_date.setText(models.get(position).getDate());
        holder.tv_text.setText(models.get(position).getNotification_text());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public void notifyAdapter(ArrayList<NotificationsModel> models)
    {
        this.models = models;
        // notifyDataSetChanged rebinds every visible row, with no per-item animations.
        notifyDataSetChanged();
    }
}
