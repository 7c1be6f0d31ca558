/*
 * Turns PendingRowList items into request rows that show a start point, an end point and an
 * upper-cased mode. For items not marked as plot drop points, a request that is not new and whose
 * status is InProgress gets a status label in place of the date block. Every other such item shows
 * day, month, hour, minute and zone from its date info. Items marked as drop points leave the date
 * block and the status as the reused view last had them. The item list is kept by reference and
 * read directly by the count, item and id methods.
 */
package com.fenlerel.driver.adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlerel.driver.dto.PendingRowList;
import com.fenlerel.driver.impl.R;

import java.util.List;

public class PendingRowAdapter extends BaseAdapter {
    private Context context;
    private List<PendingRowList> rowItems;

    public PendingRowAdapter(Context context, List<PendingRowList> items) {
        this.context = context;
        this.rowItems = items;
    }

    /*private view holder class*/
    private class ViewHolder {
        TextView startPoint;
        TextView endPoint;
        TextView day;
        TextView month;
        TextView hour;
        TextView min;
        TextView zone;
        TextView status;
        TextView tv_mode;
        LinearLayout mainLauout;
        RelativeLayout dayLayout;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The item is read before the view is prepared, and the out-of-range behaviour comes from
        // List.get.
        PendingRowList rowItem = (PendingRowList) getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_request_pending_list, null);
            holder = new ViewHolder();
            holder.startPoint = convertView.findViewById(R.id.custom_text_startPoint);
            holder.endPoint = convertView.findViewById(R.id.custom_text_endPoint);
            holder.dayLayout = convertView.findViewById(R.id.date_layout_list);
            // The date block starts visible. The in-progress branch below hides it and the other
            // branch shows it again.
            holder.dayLayout.setVisibility(View.VISIBLE);
            holder.day = convertView.findViewById(R.id.text_view_picked_up_day);
            holder.month = convertView.findViewById(R.id.text_view_picked_up_month);
            holder.hour = convertView.findViewById(R.id.text_view_picked_up_hour);
            holder.min = convertView.findViewById(R.id.text_view_picked_up_min);
            holder.zone = convertView.findViewById(R.id.text_view_zone);
            holder.status = convertView.findViewById(R.id.status_text_view);
            holder.tv_mode = convertView.findViewById(R.id.tv_mode);
            holder.mainLauout=convertView.findViewById(R.id.lly_main);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Both typefaces are created from assets again on every bind.
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf"),
                myRegularTypeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");

        holder.startPoint.setText(rowItem.getStartPoint());
        holder.startPoint.setTypeface(myRegularTypeface);
        holder.endPoint.setText(rowItem.getEndPoint());
        holder.endPoint.setTypeface(myRegularTypeface);
        holder.tv_mode.setTypeface(myRegularTypeface);
        // getMode must not be null here, or toUpperCase throws.
        holder.tv_mode.setText(rowItem.getMode().toUpperCase());
       // Drop-point items skip both branches, so their date and status views keep whatever state
       // the recycled view had.
       if(rowItem.isPlotDropPoint() == false) {
           // getStatus is read only when the request is not new, so only that case needs a
           // non-null status.
           if (rowItem.getNewRequest() == false && rowItem.getStatus().equalsIgnoreCase("InProgress")) {
               holder.dayLayout.setVisibility(View.GONE);
               holder.status = convertView.findViewById(R.id.status_text_view);
               holder.status.setVisibility(View.VISIBLE);
               // Turns the raw status into a spaced label, so InProgress in any letter case is
               // shown as In Progress.
               String tempStatus = rowItem.getStatus();
               if (tempStatus.equalsIgnoreCase("InProgress"))
                   tempStatus = "In Progress";
               else if (tempStatus.equalsIgnoreCase("intrip"))
                   tempStatus = "In Trip";


               holder.status.setText(tempStatus);
               holder.status.setTypeface(myTypeface);
           } else {
               // Both visibilities are set on each bind, because the view may come from a row that
               // took the in-progress branch.
               holder.dayLayout.setVisibility(View.VISIBLE);
               holder.status.setVisibility(View.GONE);
               // getDateAndTimeInfo must not be null on this path, since all five fields are read
               // from it.
               holder.day.setText(rowItem.getDateAndTimeInfo().getDay());
               holder.day.setTypeface(myTypeface);
               holder.month.setText(rowItem.getDateAndTimeInfo().getMonth());
               holder.month.setTypeface(myTypeface);
               holder.hour.setText(rowItem.getDateAndTimeInfo().getHour());
               holder.hour.setTypeface(myTypeface);
               holder.min.setText(rowItem.getDateAndTimeInfo().getMin());
               holder.min.setTypeface(myTypeface);
               holder.zone.setText(rowItem.getDateAndTimeInfo().getZone());
               holder.zone.setTypeface(myTypeface);
           }
       }

        return convertView;
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal item, so duplicate items share an id.
        return rowItems.indexOf(getItem(position));
    }

}
