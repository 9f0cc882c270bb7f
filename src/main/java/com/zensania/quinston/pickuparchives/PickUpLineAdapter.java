/*
 * Shows each PickUpLine's text in a layout_pick_up row, reading from the same ArrayList the
 * activity holds. Lines the activity adds or removes appear once it calls notifyDataSetChanged.
 */
package com.zensania.quinston.pickuparchives;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PickUpLineAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater = null;

    Handler handler;
    ArrayList<PickUpLine> pickUpLineArray;

    public PickUpLineAdapter(Context context, ArrayList<PickUpLine> array) {
        mContext = context;
        pickUpLineArray = array;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated on every call and convertView is not reused, so each row gets
        // its own new ViewHolder.
        View v = mLayoutInflater.inflate(R.layout.layout_pick_up, null);
        holder = new ViewHolder(v);

        v.setTag(holder);

        PickUpLine item = pickUpLineArray.get(position);
        holder.pickUpLine.setText(item.getLine());

        return v;
    }

    class ViewHolder {
        TextView pickUpLine;

        public ViewHolder(View PickUpLineView) {
            handler = new Handler();
            pickUpLine = (TextView) PickUpLineView.findViewById(R.id.pick_up_text);
        }
    }

    @Override
    public int getCount() {
        return pickUpLineArray.size();
    }

    @Override
    public Object getItem(int pos) {
        return pickUpLineArray.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so a line's id shifts when an earlier line is removed.
        return position;
    }
}
