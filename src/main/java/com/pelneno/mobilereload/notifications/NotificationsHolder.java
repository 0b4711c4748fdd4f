package com.pelneno.mobilereload.notifications;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelneno.mobilereload.R;

/**
 * Looks up a row_notifications view's date and text once per holder.
 */
public class NotificationsHolder extends RecyclerView.ViewHolder {

    public TextView tv_date, tv_text;

    public NotificationsHolder(View itemView) {
        super(itemView);
        tv_date = itemView.findViewById(R.id.tv_date);
        tv_text = itemView.findViewById(R.id.tv_text);
    }
}
