package com.wellevex.qualitycontrol.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * Dropdown of an AutoCompleteTextView that always lists all its options in their order, whatever
 * the field's text: the clicked position is taken as an index into the caller's own list. The
 * location dropdowns extend it for the same reason.
 */
public class ScoreSpinnerAdapter extends ArrayAdapter<String> {

    public ScoreSpinnerAdapter(Context context, List<String> options) {
        super(context, android.R.layout.simple_dropdown_item_1line, options);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
