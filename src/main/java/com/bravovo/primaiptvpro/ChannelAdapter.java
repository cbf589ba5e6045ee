/*
 * Shows each Channel in a list row by its title.
 */
package com.bravovo.primaiptvpro;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<Channel> {

    public ChannelAdapter(Context context, int resource, ArrayList<Channel> channels) {
        super(context, resource, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class inflates or reuses the row from the given resource, which must be a
        // TextView layout for this cast to work. Its text is then replaced with the title instead
        // of the item's toString().
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getTitle());
        return view;
    }
}
