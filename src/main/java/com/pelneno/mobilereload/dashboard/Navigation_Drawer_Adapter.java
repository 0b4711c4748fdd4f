package com.pelneno.mobilereload.dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.mobilereload.R;

import java.util.ArrayList;

/**
 * The drawer list of DashBoardActivity: a row per item with its icon and title. A tapped row calls
 * DashBoardActivity.selectItem with its position, so context must be that activity.
 */
public class Navigation_Drawer_Adapter extends BaseAdapter {

    private Context context;
    private ArrayList<Navigations_Items> items;

    public Navigation_Drawer_Adapter(Context context, ArrayList<Navigations_Items> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_navigation_drawer, parent, false);
        }
        ImageView iv_nav_icon = convertView.findViewById(R.id.iv_nav_icon);
        TextView tv_nav_title = convertView.findViewById(R.id.tv_nav_title);
        iv_nav_icon.setImageResource(items.get(position).getIcon());
        tv_nav_title.setText(items.get(position).getTitle());
        // Set on every call so a reused row reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashBoardActivity) context).selectItem(position);
            }
        });
        return convertView;
    }
}
