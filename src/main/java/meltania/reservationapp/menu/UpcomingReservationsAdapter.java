/*
 * Binds four parallel lists, one entry per trip, to list rows by position. The row count follows
 * reservationIds, so the other three lists must be at least as long, or getView throws
 * IndexOutOfBoundsException. Each row shows the number after a "#", the type label, and the
 * dispatch label joined to the time, for example "Pickup: 10:30".
 */
package meltania.reservationapp.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import meltania.reservationapp.R;

// Lists the customer's trips: number, trip type and the time the trip is dispatched.
public class UpcomingReservationsAdapter extends BaseAdapter {
    Context context;
    List<String> reservationIds, displayTimes, dispatchTimeLabels, resTypeLabels;

    public UpcomingReservationsAdapter(Context context, List<String> reservationIds, List<String> displayTimes,
                                       List<String> dispatchTimeLabels, List<String> resTypeLabels) {
        this.context = context;
        this.reservationIds = reservationIds;
        this.displayTimes = displayTimes;
        this.dispatchTimeLabels = dispatchTimeLabels;
        this.resTypeLabels = resTypeLabels;
    }

    @Override
    public int getCount() {
        return reservationIds.size();
    }

    @Override
    public Object getItem(int position) {
        return reservationIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching gives the row the list's layout
            // parameters, and the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.reservation_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.reservation_no_txt)).setText("#" + reservationIds.get(position));
        ((TextView) convertView.findViewById(R.id.reservation_type_txt)).setText(resTypeLabels.get(position));
        ((TextView) convertView.findViewById(R.id.reservation_time_txt)).setText(
                dispatchTimeLabels.get(position) + ": " + displayTimes.get(position));
        return convertView;
    }
}
