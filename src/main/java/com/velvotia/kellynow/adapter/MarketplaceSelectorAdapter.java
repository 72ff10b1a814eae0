/*
 * Lists marketplaces by name in a RecyclerView and tracks one selected row. A click records that
 * row's position, redraws every row so only that one shows the selected state, and then calls
 * onItemClick. onItemClick does nothing here, and subclasses can override it to react to the
 * choice.
 */
package com.velvotia.kellynow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotia.kellynow.R;
import com.velvotia.serveturelibrary.model.response.Marketplace;

import java.util.List;

public class MarketplaceSelectorAdapter extends RecyclerView.Adapter<MarketplaceSelectorAdapter.ViewHolder> {
    protected List<? extends Marketplace> choices;
    /**
     * -1 means nothing is selected yet, so no row matches in onBindViewHolder until the first
     * click.
     */
    private int selectedPosition = -1;

    public MarketplaceSelectorAdapter(Context context, List<? extends Marketplace> choices) {
        this.choices = choices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_choice_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Marketplace marketplace = choices.get(position);
        holder.text.setText(marketplace.getName());
        // Rows are recycled, so the selected state is set on every bind, both true and false, not
        // only for the chosen row.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener uses the position captured at bind time. notifyDataSetChanged
                // rebinds all rows, which clears the old highlight and sets the new one before the
                // hook runs.
                selectedPosition = position;
                notifyDataSetChanged();
                onItemClick(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    public void onItemClick(int position) {

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        public ViewHolder(View v) {
            super(v);
            text = v.findViewById(R.id.list_choice_text);
        }
    }
}
