/*
 * Fills each fare row from three parallel lists: the name splits into a vehicle and a detail, the
 * price shows in US dollars, and the total shows struck through.
 */
package meltania.reservationapp.menu;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import meltania.reservationapp.R;

// Lists the fares: vehicle, price, and the price before the promo code when it was higher.
// Airport fares (mode 0) name the vehicle as "Name [detail]", charter fares (mode 1) as "Name (detail)".
public class FareDetailsAdapter extends BaseAdapter {
    List<String> names, prices, totals;
    int mode;

    public FareDetailsAdapter(List<String> names, List<String> prices, List<String> totals, int mode) {
        this.names = names;
        this.prices = prices;
        this.totals = totals;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fare_list_item, parent, false);
        }
        NumberFormat currency = NumberFormat.getCurrencyInstance(Locale.US);
        String name = names.get(position);
        // Any mode other than 0 splits on "(". For example, in mode 0, "Sedan [4 seats]" gives
        // "Sedan " and "4 seats]", and the replaceAll below strips the closing bracket. Parts
        // after the second are dropped, and a name with no bracket leaves the detail empty.
        String[] parts = name.split(Pattern.quote(mode == 0 ? "[" : "("));
        TextView oldPrice = (TextView) convertView.findViewById(R.id.fare_old_price_txt);
        ((TextView) convertView.findViewById(R.id.fare_vehicle_txt)).setText(parts[0].trim());
        ((TextView) convertView.findViewById(R.id.fare_detail_txt)).setText(
                parts.length > 1 ? parts[1].replaceAll("[\\])]", "").trim() : "");
        // A price or total that is not a number throws NumberFormatException.
        double price = Double.parseDouble(prices.get(position));
        double total = Double.parseDouble(totals.get(position));
        ((TextView) convertView.findViewById(R.id.fare_price_txt)).setText(currency.format(price));
        oldPrice.setText(currency.format(total));
        oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The strike-through flag is set on every bind, but the old price shows only when the
        // total is higher. For example, total 50 and price 40 show $50.00 struck through beside
        // $40.00.
        oldPrice.setVisibility(total > price ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
