/*
 * Binds a list of past trip records to list rows, one row per record. The list widget calls
 * getCount and getItem to learn the rows, then calls getView for each visible one. getView
 * inflates the row layout only when there is no view to reuse, and caches its text views in a
 * ViewHolder kept as the view's tag. A reused view then only has its texts and fonts rebound from
 * the record at that position.
 */
package com.fenlerel.driver.adaptors;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlerel.driver.dto.RecentTripRowList;
import com.fenlerel.driver.impl.R;

import java.util.List;

public class RecentTripRowAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Backing list held as passed in; its size and order define how many rows there are and what
	 * each position means.
	 */
	private List<RecentTripRowList> rowItems;

	public RecentTripRowAdapter(Context context,List<RecentTripRowList> items) {
		this.context = context;
		this.rowItems = items;
	}

	/**
	 * Caches a row's text views so that recycled rows skip the findViewById lookups; the start
	 * fields map to the picked-up views and the end fields to the dropped views.
	 */
	private class ViewHolder {
		TextView startPoint;
		TextView endPoint;
		TextView  startDay, startMonth, startWeekday, startZone;
		TextView  endDay, endMonth, endWeekday, endZone;
		
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up and cached; otherwise the holder saved in the tag is reused.
		if (convertView == null) {

			// Inflated with a null parent, so the layout parameters on the XML root are not
			// resolved against the list.
			convertView = mInflater.inflate(R.layout.layout_recent_trip_list, null);
			holder = new ViewHolder();
			holder.startPoint = convertView
					.findViewById(R.id.custom_text_startPoint);
			holder.endPoint = convertView
					.findViewById(R.id.custom_text_endPoint);
			
			holder.startDay = convertView
					.findViewById(R.id.history_picked_up_day);
			holder.startMonth = convertView
					.findViewById(R.id.history_picked_up_month);
			holder.startWeekday = convertView
					.findViewById(R.id.history_picked_up_weekday);
			holder.startZone = convertView
					.findViewById(R.id.history_picked_up_time);
			
			holder.endDay = convertView
					.findViewById(R.id.history_dropped_day);
			holder.endMonth = convertView
					.findViewById(R.id.history_dropped_month);
			holder.endWeekday = convertView
					.findViewById(R.id.history_dropped_weekday);
			holder.endZone = convertView
					.findViewById(R.id.history_dropped_time);
			
			
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// getItem returns Object, hence the cast; position must lie in 0..size-1 or List.get
		// throws IndexOutOfBoundsException.
		RecentTripRowList rowIteme = (RecentTripRowList) getItem(position);


		//Set font style
		Typeface face = Typeface.createFromAsset(context.getAssets(),
				"font/Roboto-Light.ttf");
		Typeface regularFace = Typeface.createFromAsset(context.getAssets(),
				"font/Roboto-Regular.ttf");
		// These two labels are looked up on every call rather than cached in the holder, then
		// given the light font.
		TextView startPointTextView = convertView.findViewById(R.id.history_picked_up_field);
		TextView endPointTextView = convertView.findViewById(R.id.history_dropped_field);
		startPointTextView.setTypeface(face);
		endPointTextView.setTypeface(face);

		//set start and end point
		holder.startPoint.setTypeface(regularFace);
		holder.endPoint.setTypeface(regularFace);
		holder.startPoint.setText(rowIteme.getStartPoint());
		holder.endPoint.setText(rowIteme.getEndPoint());


		//set start point day month weekday and slot
		holder.startDay.setText(rowIteme.getDateAndTimeInfo().getDay());
		holder.startDay.setTypeface(face);
		holder.startMonth.setText(rowIteme.getDateAndTimeInfo().getMonth());
		holder.startMonth.setTypeface(face);
		holder.startWeekday.setText(rowIteme.getDateAndTimeInfo().getWeekday());
		holder.startWeekday.setTypeface(face);
		holder.startZone.setText(rowIteme.getDateAndTimeInfo().getSlot());
		holder.startZone.setTypeface(face);

		//set end point day month weekday and slot
		holder.endDay.setText(rowIteme.getDateAndTimeInfo().getDay());
		holder.endDay.setTypeface(face);
		holder.endMonth.setText(rowIteme.getDateAndTimeInfo().getMonth());
		holder.endMonth.setTypeface(face);
		holder.endWeekday.setText(rowIteme.getDateAndTimeInfo().getWeekday());
		holder.endWeekday.setTypeface(face);
		holder.endZone.setText(rowIteme.getDateAndTimeInfo().getSlot());
		holder.endZone.setTypeface(face);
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
		// indexOf returns the first index whose element equals the item, so for distinct records
		// the id is the position (3 gives 3). If equal records sit at 1 and 4, position 4 yields
		// id 1.
		return rowItems.indexOf(getItem(position));
	}

}
