/*
 * Feeds a list of MonthsModel to a spinner. ArrayAdapter inflates and reuses the rows, and setText
 * then overwrites the row's text view, both for the closed spinner and for its drop-down.
 * getCount, getItem and setText all read the models field, so the list given to notifyAdapter
 * decides the count, the items and the labels.
 */
package com.pelneno.mobilereload.transaction_history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The months spinner: each row shows a month's short name and year, e.g. "Mar 2024", in the
 * given row layout's text view.
 */
public class MonthYearArrayAdapter extends ArrayAdapter<MonthsModel> {

    private ArrayList<MonthsModel> models;
    private int textViewResourceId;

    public MonthYearArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<MonthsModel> models) {
        super(context, resource, textViewResourceId, models);
        this.textViewResourceId = textViewResourceId;
        this.models = models;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public MonthsModel getItem(int position) {
        return models.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // ArrayAdapter first writes the item's own text into the row, and setText then replaces it
        // with the month label.
        return setText(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setText(super.getDropDownView(position, convertView, parent), position);
    }

    private View setText(View view, int position) {
        // textViewResourceId has to name a TextView inside the row layout. If it doesn't,
        // findViewById returns null and the next line throws.
        TextView tv = view.findViewById(textViewResourceId);
        tv.setText(models.get(position).getMonth_name() + " " + models.get(position).getYear());
        return view;
    }

    /**
     * Replaces the held list reference and redraws the spinner.
     */
    public void notifyAdapter(ArrayList<MonthsModel> models) {
        this.models = models;
        notifyDataSetChanged();
    }
}
