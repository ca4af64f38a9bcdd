/*
 * Shows a list of cities as single-line text rows; setData swaps the list and redraws. The static
 * row factory builds the plain TextView that both this adapter and CityListAdapter use.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.DensityUtils;
import app.contacts.City;

/**
 * The cities a search found, one name a row.
 */
public class CitySearchAdapter extends BaseAdapter {

    private final Context context;
    private List<City> cities = new ArrayList<>();

    public CitySearchAdapter(Context context, List<City> cities) {
        this.context = context;
        setData(cities);
    }

    public void setData(List<City> cities) {
        // A null list becomes an empty one so getCount never fails; a non-null list is kept by
        // reference.
        this.cities = cities == null ? new ArrayList<>() : cities;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public City getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row is a bare TextView, so a recycled convertView can be cast and reused directly.
        TextView view = convertView != null ? (TextView) convertView : row(context, Color.WHITE);
        view.setText(getItem(position).getName());
        return view;
    }

    /**
     * A plain text row of the city lists.
     */
    static TextView row(Context context, int background) {
        TextView view = new TextView(context);
        // At density 2 the padding is 24 px, and the left padding is 24 * 4 / 3 = 32 px by integer
        // division.
        int padding = DensityUtils.dpToPx(12);
        view.setPadding(padding * 4 / 3, padding, padding, padding);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(16);
        view.setTextColor(0xFF333333);
        view.setBackgroundColor(background);
        // AbsListView.LayoutParams is used because the row's parent is a list view.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
