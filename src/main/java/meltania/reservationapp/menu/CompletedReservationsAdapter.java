package meltania.reservationapp.menu;

import android.content.Context;

import java.util.List;

// Lists the customer's completed trips the same way as the upcoming ones.
public class CompletedReservationsAdapter extends UpcomingReservationsAdapter {
    public CompletedReservationsAdapter(Context context, List<String> reservationIds, List<String> displayTimes,
                                        List<String> dispatchTimeLabels, List<String> resTypeLabels) {
        super(context, reservationIds, displayTimes, dispatchTimeLabels, resTypeLabels);
    }
}
