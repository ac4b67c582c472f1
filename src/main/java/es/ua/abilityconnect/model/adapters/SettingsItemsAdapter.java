/*
 * Shows a list of RowSettingsItems in a RecyclerView, one row per item with its title and a
 * checkbox that mirrors isChecked, and reports taps on rows. The adapter is also an item touch
 * listener: it receives events only once registered on the RecyclerView with
 * addOnItemTouchListener, and a GestureDetector decides which events count as a tap. The rows list
 * is stored as passed in, so add and clearItems change the caller's list in place.
 */
package es.ua.abilityconnect.model.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import es.ua.abilityconnect.R;
import es.ua.abilityconnect.model.utils.RowSettingsItems;

import java.util.List;

/**
 * Manages the settings items view.
 */

public class SettingsItemsAdapter extends RecyclerView.Adapter<SettingsItemsAdapter.SettingsItemsViewHolder> implements RecyclerView.OnItemTouchListener {

    // Context
    public Context context;

    // Interface for the listener click
    private OnItemClickListener mListener;

    // Gesture detector
    public GestureDetector mGestureDetector;

    // The settings items rows to be display
    private List<RowSettingsItems> rows;

    @Override
    public int getItemCount() {
        // Reads the live list given to the constructor, which must not be null.
        return rows.size();
    }

    public SettingsItemsAdapter(List<RowSettingsItems> rows, Context context, OnItemClickListener mListener)
    {
        this.rows = rows;
        this.context = context;
        this.mListener = mListener;
        // The listener returns true only from onSingleTapUp, so the detector reports true just for
        // the lift of a tap and false for moves and flings.
        this.mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Add a new row
     */
    public void add(RowSettingsItems row)
    {
        // contains compares rows with equals, so a row equal to one already present is skipped
        // rather than listed twice.
        if(!this.rows.contains(row))
            this.rows.add(row);
    }

    // Clear the rows
    public void clearItems()
    {
        this.rows.clear();
    }

    @Override
    public void onBindViewHolder(SettingsItemsViewHolder rowSelectDevice, int i) {
        rowSelectDevice.title.setText(this.rows.get(i).getTitle());

        // Both branches set the box explicitly, because a recycled holder keeps the checked state
        // of the row it showed before.
        if(this.rows.get(i).isChecked())
        {
            rowSelectDevice.checkBox.setChecked(true);
        }
        else
        {
            rowSelectDevice.checkBox.setChecked(false);
        }
    }

    @Override
    public SettingsItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_settings_items, viewGroup, false);
        return new SettingsItemsViewHolder(itemView);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        View childView = view.findChildViewUnder(event.getX(), event.getY());
        // The detector is checked last, so it only sees events that land on a row while a listener
        // is set. The click fires only when that event completes a tap.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(event)) {
            // The adapter position is RecyclerView.NO_POSITION (-1) when the row is being removed
            // or the data changed since the last layout.
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }

        // Returning false never claims the gesture, so scrolling and the row's own views keep
        // getting their events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    // Interface for the listener click
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // ViewHolder for items
    public static class SettingsItemsViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public CheckBox checkBox;
        public ConstraintLayout constraintLayout;

        public SettingsItemsViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(android.support.v4.R.id.title);
            this.checkBox = itemView.findViewById(R.id.checkBoxItemSettings);
            this.constraintLayout = itemView.findViewById(R.id.row_settings);
        }
    }
}
