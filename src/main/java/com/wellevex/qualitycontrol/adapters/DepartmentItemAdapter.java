/*
 * Shows departments as single-line rows in a list that acts as a picker for a text field. Tapping
 * a row copies its title into the field, hides the list, then passes the department to an optional
 * callback. The caller supplies both the field and the list view, and the adapter writes into both
 * on each click.
 */
package com.wellevex.qualitycontrol.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.wellevex.qualitycontrol.models.Department;

import java.util.List;

public class DepartmentItemAdapter extends RecyclerView.Adapter<DepartmentItemAdapter.ItemViewHolder> {

    /**
     * Held as given, not copied; binding and getItemCount read it live, so the caller's later
     * edits appear after a notify.
     */
    private final List<Department> items;
    private OnItemClickListener onItemClickListener;
    private EditText editText;
    private RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(Department department);
    }

    public DepartmentItemAdapter(List<Department> items, OnItemClickListener onItemClickListener, EditText editText, RecyclerView recyclerView) {
        this.items = items;
        this.onItemClickListener = onItemClickListener;
        this.editText = editText;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Department department = items.get(position);
        holder.textView.setText(department.getTitle());

        // The field text is set before the list is hidden and the callback runs, so a listener
        // that reads the field sees the chosen title; a null listener just skips the callback.
        holder.itemView.setOnClickListener(v -> {
            editText.setText(department.getTitle());
            recyclerView.setVisibility(View.GONE);
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(department);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(android.R.id.text1);
        }
    }
}
