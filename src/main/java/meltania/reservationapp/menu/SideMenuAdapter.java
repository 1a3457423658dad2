/*
 * Builds the rows of a side menu list from a list of StringHolder entries, one row per entry in
 * list order. getView inflates a row or reuses a recycled one through a ViewHolder kept in the
 * view's tag. It then sets the title text and picks an icon by matching the title against fixed
 * menu names. Binding two of these rows also writes the shared AppState.isRefundable flag.
 */
package meltania.reservationapp.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import meltania.reservationapp.R;
import meltania.reservationapp.commons.AppState;
import meltania.reservationapp.commons.StringHolder;

public class SideMenuAdapter extends BaseAdapter {

    /**
     * Caches a row's three child views so a recycled row can be rebound without calling
     * findViewById again; it is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView titleView;
        ImageView iconView;
        LinearLayout layoutView;
    }

    /**
     * The context is used only to obtain the layout inflater, and the position of each
     * StringHolder in items is its row position.
     */
    Context context;
    List<StringHolder> items;

    public SideMenuAdapter(Context context,  List<StringHolder> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first element equal to the one at position, so with distinct items
        // the id equals the position, while if items 1 and 3 are equal, position 3 gets id 1.
        return items.indexOf(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            SideMenuAdapter.ViewHolder holder = null;

            // A null convertView means there is no recycled row, so a new one is inflated without
            // being attached to the parent, and its views are cached in a new holder set as its
            // tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, parent, false);
                holder = new SideMenuAdapter.ViewHolder();
                holder.titleView =(TextView)convertView.findViewById(R.id.title);
                holder.iconView =(ImageView)convertView.findViewById(R.id.title_img_view);
                holder.layoutView = (LinearLayout)convertView.findViewById(R.id.side_menu_list_item_layout);
                convertView.setTag(holder);
            } else {
                holder = (SideMenuAdapter.ViewHolder) convertView.getTag();
            }
                StringHolder menu = items.get(position);
                holder.titleView.setText(menu.getTitle());
                // Titles are compared case-insensitively, the first match in the chain wins, and a
                // title that matches none leaves the icon as it is.
                if (menu.getTitle().equalsIgnoreCase("Home"))  {
                    // Drawing the Home row sets the shared flag true and drawing Login/Sign up
                    // sets it false, so the flag follows whichever of these rows was bound last.
                    AppState.isRefundable =  true;
                    holder.iconView.setBackgroundResource(R.drawable.home);
                }
                else if (menu.getTitle().equalsIgnoreCase("Book a Ride")) {
                    holder.iconView.setBackgroundResource(R.drawable.book_a_ride);
                }
                else if (menu.getTitle().equalsIgnoreCase("My Trip")) {
                    holder.iconView.setBackgroundResource(R.drawable.reservation_booking1);
                }

                else if (menu.getTitle().equalsIgnoreCase("Payment")) {
                    holder.iconView.setBackgroundResource(R.drawable.oi_credit_card);
                }
                else if (menu.getTitle().equalsIgnoreCase("Where is my Ride")) {
                    // Only this row gets grey text and a light background in addition to its icon.
                    holder.iconView.setBackgroundResource(R.drawable.where_is_my_ride_deselect);
                    holder.titleView.setTextColor(Color.parseColor("#999999"));
                    holder.layoutView.setBackgroundColor(Color.parseColor("#f8f8f8"));
                }
                else if(menu.getTitle().equalsIgnoreCase("Contact Us")) {
                    holder.iconView.setBackgroundResource(R.drawable.contact_us);
                } else if(menu.getTitle().equalsIgnoreCase("Support & FAQ")) {
                    holder.iconView.setBackgroundResource(R.drawable.support);
                } else if(menu.getTitle().equalsIgnoreCase("Change Login")) {
                    holder.iconView.setBackgroundResource(R.drawable.change_login);
                } else if(menu.getTitle().equalsIgnoreCase("Login/Sign up"))  {
                    AppState.isRefundable = false;
                    holder.iconView.setBackgroundResource(R.drawable.add_user);
                }
                else if(menu.getTitle().equalsIgnoreCase("Sign up")) {
                    holder.iconView.setBackgroundResource(R.drawable.add_user);
                }else if(menu.getTitle().equalsIgnoreCase("LAX Rideshare")) {
                    holder.iconView.setBackgroundResource(R.drawable.lax_ride);
                }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return convertView;
    }
}
