/*
 * Feeds a RecyclerView with Places autocomplete predictions. Text given to a Filter from getFilter
 * becomes a FindAutocompletePredictionsRequest, and an accepted answer swaps in a new predictions
 * list and calls notifyDataSetChanged. onBindViewHolder then fills each row's two text views and
 * wires the row's tap to the listener. searchCount is the state shared between getFilter and the
 * answer callbacks: each getFilter call takes a new number, and only the callback holding the
 * latest number may replace the list.
 */
package meltania.reservationapp.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;

import meltania.reservationapp.R;

// Shows the places matching the typed text; a tap hands the chosen prediction to the listener.
public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.PlaceViewHolder> implements Filterable {

    /**
     * Receives the whole current list plus the tapped index, so the implementer reads the chosen
     * item itself as prediction.get(position).
     */
    public interface PlaceSelectListener {
        void onPredictionClicked(ArrayList<AutocompletePrediction> prediction, int position);
    }

    private final Context context;
    private final PlacesClient placesClient;
    private final int layout;
    private final PlaceSelectListener listener;
    private ArrayList<AutocompletePrediction> predictions = new ArrayList<>();
    /**
     * Counts getFilter calls so that answers to searches that have since been superseded can be
     * recognised and dropped.
     */
    private int searchCount = 0;

    public PlacesAdapter(Context context, PlacesClient placesClient, int layout) {
        this.context = context;
        this.placesClient = placesClient;
        this.layout = layout;
        // The context must implement PlaceSelectListener; any other context makes this cast throw
        // ClassCastException when the adapter is built.
        this.listener = (PlaceSelectListener) context;
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        TextView address, area;

        PlaceViewHolder(View view) {
            super(view);
            address = (TextView) view.findViewById(R.id.address);
            area = (TextView) view.findViewById(R.id.area);
        }
    }

    @Override
    public PlaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaceViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final PlaceViewHolder holder, int position) {
        AutocompletePrediction prediction = predictions.get(position);
        // A null style argument asks for plain text, with no highlighting of the matched
        // characters.
        holder.address.setText(prediction.getPrimaryText(null));
        holder.area.setText(prediction.getSecondaryText(null));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time instead of being captured at bind time, because
                // rows can move after binding. NO_POSITION means the row's item is gone or a data
                // change is still pending, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onPredictionClicked(predictions, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public Filter getFilter() {
        // The number is taken when the filter is created. If searches 1 and 2 have started, an
        // answer to search 1 that arrives late finds 1 != 2 and is dropped.
        final int search = ++searchCount;
        return new Filter() {
            // The search answers on the main thread, where the matches of the newest search replace the list
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // With no client or a null constraint, no request is made and the shown list stays
                // as it was.
                if (placesClient != null && constraint != null) {
                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                            .setQuery(constraint.toString()).build();
                    placesClient.findAutocompletePredictions(request).addOnSuccessListener(
                            new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                                @Override
                                public void onSuccess(FindAutocompletePredictionsResponse response) {
                                    if (search != searchCount) {
                                        return;
                                    }
                                    predictions = new ArrayList<>(response.getAutocompletePredictions());
                                    notifyDataSetChanged();
                                }
                            });
                }
                // Every path returns empty results; the real matches come later through the
                // success callback, so publishResults has nothing to apply.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            }
        };
    }
}
