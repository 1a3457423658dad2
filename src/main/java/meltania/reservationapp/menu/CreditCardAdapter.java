/*
 * Binds three parallel lists of saved cards, indexed by row position, to list rows, and keeps the
 * checked row in selected, which starts at the first row. A tap on a row records it, passes the
 * position to the activity's loadCardDetails and redraws, so only that row stays checked. A tap on
 * the bin passes the position to deleteCard. The lists are held by reference, so the activity must
 * call notifyDataSetChanged after changing them.
 */
package meltania.reservationapp.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import meltania.reservationapp.R;
import meltania.reservationapp.views.RidePaymentActivity;

// Lists the saved cards; a tap selects the card to pay with, the bin deletes it.
public class CreditCardAdapter extends BaseAdapter {
    /**
     * getView indexes this with (type + 4) % 5, so type 1 picks the first image, and type 5 or 0
     * picks the last.
     */
    private static final int[] CARD_IMAGES = {R.drawable.mastercard_curved, R.drawable.visa_curved,
            R.drawable.american_express_curved, R.drawable.diners_club, R.drawable.discover_curved};
    RidePaymentActivity activity;
    List<String> cardNumbers, cardTypes, displayNames;
    int selected = 0;

    public CreditCardAdapter(RidePaymentActivity activity, List<String> cardNumbers, List<String> cardTypes,
                             List<String> displayNames) {
        this.activity = activity;
        this.cardNumbers = cardNumbers;
        this.cardTypes = cardTypes;
        this.displayNames = displayNames;
    }

    @Override
    public int getCount() {
        return cardNumbers.size();
    }

    @Override
    public Object getItem(int position) {
        return cardNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.credit_card_list_item, parent, false);
        }
        // Card types are stored as text, so an entry that is not numeric throws
        // NumberFormatException.
        int type = Integer.parseInt(cardTypes.get(position));
        ((ImageView) convertView.findViewById(R.id.card_type_image)).setImageResource(CARD_IMAGES[(type + 4) % 5]);
        ((TextView) convertView.findViewById(R.id.card_name_txt)).setText(displayNames.get(position));
        ((TextView) convertView.findViewById(R.id.card_number_txt)).setText(cardNumbers.get(position));
        ((RadioButton) convertView.findViewById(R.id.card_select_radio)).setChecked(position == selected);
        // Both listeners are set again on every bind, because a recycled row still carries the
        // listeners and position of the row it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = position;
                activity.loadCardDetails(position);
                notifyDataSetChanged();
            }
        });
        convertView.findViewById(R.id.card_delete_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteCard(position);
            }
        });
        return convertView;
    }
}
