/*
 * Shows pickup points as list rows with one point name per row. A row is inflated once and its
 * name view is cached in a ViewHolder stored as the tag. Reused views only get their text rebound
 * from the item at the given position.
 */
package com.fenlerel.driver.adaptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlerel.driver.dto.PickUpPoints;
import com.fenlerel.driver.impl.R;

import java.util.List;

public class ReviewPointsAdapter extends  ArrayAdapter {
    private List<PickUpPoints> dataSet;
    Context mContext;


    private static class ViewHolder {
        TextView tv_point_name;
        CheckBox point_checkBox;
    }

    /**
     * The same list goes to ArrayAdapter and into dataSet, so getCount and getItem read the list
     * the caller owns.
     */
    public ReviewPointsAdapter(List data, Context context) {
        super(context, R.layout.activity_review_points, data);
        this.dataSet = data;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public PickUpPoints getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated against the parent with attachToRoot false, so the list attaches the row
            // itself while the layout's parameters still apply.
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_review_points, viewGroup, false);
            viewHolder.tv_point_name = convertView.findViewById(R.id.tv_point_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PickUpPoints item = getItem(position);

        // Text is written only when the point name is non-empty.
        if (item.getPickPoint().length() > 0) {
            viewHolder.tv_point_name.setText(item.getPickPoint());
        }

        return convertView;

    }
}
