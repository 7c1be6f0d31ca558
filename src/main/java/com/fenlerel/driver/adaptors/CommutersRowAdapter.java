/*
 * Feeds list rows built from StudentDetails items, each showing a name, an area and a pickup time,
 * and tracks which rows the user has picked. getView reuses a recycled row through its tag holder
 * or inflates a new one, then fills it in. If a localized name or area entry matches the saved
 * language code, that text replaces the default. A tap handler is attached on every bind, and the
 * picked items live in one list for the whole life of the adapter. getCount, getItem and getItemId
 * all read the list passed in at construction.
 */
package com.fenlerel.driver.adaptors;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlerel.driver.dto.StudentDetails;
import com.fenlerel.driver.impl.R;
import com.fenlerel.driver.impl.RequestDetailActivity;
import com.fenlerel.driver.utils.Constants;
import com.fenlerel.driver.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds StudentDetails rows and lets the user tick rows by tapping them. Ticked rows are kept in
 * selectedItems, and that list is sent to RequestDetailActivity after every tap.
 */
public class CommutersRowAdapter extends BaseAdapter {
    private Context context;
    private List<StudentDetails> rowItems;
    /**
     * Membership is tested with contains and remove, so it depends on how StudentDetails defines
     * equality.
     */
    private ArrayList<StudentDetails> selectedItems;

    /**
     * The caller's list is kept by reference, so later changes to it show after
     * notifyDataSetChanged.
     */
    public CommutersRowAdapter(Context context, List<StudentDetails> items) {
        this.context = context;
        this.rowItems = items;
        selectedItems = new ArrayList<>();

    }

    /*private view holder class*/
    private class ViewHolder {
        TextView Name;
        TextView Address;
        TextView PickupTime;
        CheckBox cb_selected_item;
        LinearLayout lly_item_main;

    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflated with no parent, so the root view's layout_* attributes are not resolved
            // against the list.
            convertView = mInflater.inflate(R.layout.layout_employee_list, null);
            holder = new ViewHolder();
            holder.Name = convertView.findViewById(R.id.custom_text_employee_name);
            holder.Address = convertView.findViewById(R.id.custom_text_employee_pickup_point);
            holder.PickupTime = convertView.findViewById(R.id.custom_text_employee_pickup_time);
            holder.cb_selected_item = convertView.findViewById(R.id.cb_selected_item);
            holder.lly_item_main = convertView.findViewById(R.id.lly_item_main);
            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final StudentDetails rowItem = (StudentDetails) getItem(position);
        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Light.ttf"),
                myRegularTypeface = Typeface.createFromAsset(context.getAssets(), "font/Roboto-Regular.ttf");
        holder.Name.setText(rowItem.getStudentName());
        holder.Address.setText(rowItem.getAddress());
        // Each entry whose lang matches the stored code, ignoring case, overwrites the text, so
        // the last match wins and no match keeps the default name. For example, with entries en
        // and ar and a stored code of AR, the ar name is shown.
        if (rowItem.getStudentName_locale() != null && rowItem.getStudentName_locale().size() > 0) {
            for (int i = 0; i < rowItem.getStudentName_locale().size(); i++)
                if (rowItem.getStudentName_locale().get(i).getLang() != null && rowItem.getStudentName_locale().get(i).getLang().equalsIgnoreCase(Utility.getSharedPrefStringData(context, Constants.LANG_CODE)))
                    if (rowItem.getStudentName_locale().get(i).getName() != null)
                        holder.Name.setText(rowItem.getStudentName_locale().get(i).getName());
        }
        // Same matching rule as the name: a matching area_locale entry replaces the address text.
        if (rowItem.getArea_locale() != null && rowItem.getArea_locale().size() > 0) {
            for (int i = 0; i < rowItem.getArea_locale().size(); i++)
                if (rowItem.getArea_locale().get(i).getLang() != null && rowItem.getArea_locale().get(i).getLang().equalsIgnoreCase(Utility.getSharedPrefStringData(context, Constants.LANG_CODE)))
                    if (rowItem.getArea_locale().get(i).getName() != null)
                        holder.Address.setText(rowItem.getArea_locale().get(i).getName());
        }
        holder.Name.setTypeface(myRegularTypeface);
        // The strike flag is ORed in or masked out rather than assigned, so other paint flags are
        // kept and a recycled row drops a strike left from its earlier item.
        if (rowItem.getIsShowOff()) {
            holder.Name.setPaintFlags(holder.Name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.Name.setPaintFlags(holder.Name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        holder.Address.setTypeface(myTypeface);
        holder.PickupTime.setText(rowItem.getTime());
        holder.PickupTime.setTypeface(myRegularTypeface);
        // A recycled view keeps the previous row's check state, so every bind shows whether this
        // row is in the selection.
        holder.cb_selected_item.setChecked(selectedItems.contains(rowItem));
        // The listener is replaced on each bind and captures this bind's holder and item, so a tap
        // always acts on the item the view shows now.
        holder.lly_item_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box state decides the direction: unchecked adds the item, checked
                // removes it.
                if (!holder.cb_selected_item.isChecked()) {
                    holder.cb_selected_item.setChecked(true);
                    selectedItems.add(rowItem);
                } else {
                    holder.cb_selected_item.setChecked(false);
                    if (selectedItems.size() > 0 && selectedItems.contains(rowItem))
                        selectedItems.remove(rowItem);
                }
                // The adapter's own list is passed under the SHOW_ATTENDANCE_BUTTON key, so the
                // receiver sees the current selection.
                RequestDetailActivity.getInstance().updateCoordinateData("SHOW_ATTENDANCE_BUTTON",selectedItems);
            }
        });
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
        // indexOf returns the first equal item, so equal items share an id. For example, in [A, B,
        // A] position 2 gives 0.
        return rowItems.indexOf(getItem(position));
    }

}
