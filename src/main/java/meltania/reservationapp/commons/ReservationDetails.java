package meltania.reservationapp.commons;

import android.content.Context;

// Details of a pending arrival trip, kept in the preferences.
public class ReservationDetails {
    public static String arvAddress = "arvAddress";

    public static String getArrivalDetail(String key) {
        return App.getAppContext().getSharedPreferences("arrivalDetails", Context.MODE_PRIVATE).getString(key, "");
    }
}
