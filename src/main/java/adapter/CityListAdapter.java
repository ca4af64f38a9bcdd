/*
 * Builds a flat row list once in the constructor from cities that must already be grouped by
 * letter. Position 0 holds null for the location row; then each new letter adds a String header
 * followed by its City rows, and each header's position is remembered for the index bar.
 * getItemViewType reads the row kind back from the row object. getView draws each row, and the
 * location row's text comes from the state set by setLocationState. Row clicks go to the listener
 * from setListener, which must be set before any row is tapped.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrirel.judicialcontacts.pojo.LocateState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contacts.City;

/**
 * All cities: row 0 shows the location (LocateState codes), then each letter's header row and its
 * cities. A tap on a city, or on the located city, reports it; a tap on the location row while
 * locating or failed asks to locate again.
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * Receives the picked city name, or a request to locate again; the adapter calls it from row
     * clicks only.
     */
    public interface CityListListener {
        void onCityClick(String city);

        void onLocateClick();
    }

    private static final int TYPE_LOCATE = 0;
    private static final int TYPE_LETTER = 1;
    private static final int TYPE_CITY = 2;

    private final Context context;
    /** null for the location row, a String for a letter header, a City for a city. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Maps each letter to the index of its header row in rows; it is filled only in the
     * constructor.
     */
    private final Map<String, Integer> letterPositions = new HashMap<>();
    private CityListListener listener;
    /**
     * Starts as locating, so row 0 reads as in progress until setLocationState reports a result.
     */
    private int locateState = LocateState.LOCATING;
    private String locatedCity;

    public CityListAdapter(Context context, List<City> cities) {
        this.context = context;
        // Reserves position 0 for the location row, which getItemViewType recognises by its null
        // entry.
        rows.add(null);
        for (City city : cities) {
            // A header is added only the first time a letter is seen, so the input must keep each
            // letter's cities together. For example, A-city, B-city, B-city gives rows [null, "A",
            // A-city, "B", B-city, B-city], with A at 1 and B at 3.
            if (!letterPositions.containsKey(city.letter)) {
                letterPositions.put(city.letter, rows.size());
                rows.add(city.letter);
            }
            rows.add(city);
        }
    }

    public void setListener(CityListListener listener) {
        this.listener = listener;
    }

    public void setLocationState(int state, String city) {
        locateState = state;
        locatedCity = city;
        // Redraws the visible rows so row 0 picks up the new text and click behaviour.
        notifyDataSetChanged();
    }

    /**
     * The position of the letter's header row; "#" is the top, a letter without cities -1.
     */
    public int getPositionForLetter(String letter) {
        // The "#" index entry scrolls to the location row at the very top, not to a "#" header.
        if ("#".equals(letter)) {
            return 0;
        }
        Integer position = letterPositions.get(letter);
        return position == null ? -1 : position;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three TYPE_ constants, so ListView only hands back a recycled view of the
        // same kind. That is why the background chosen when a view is created stays right for its
        // row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        return row == null ? TYPE_LOCATE : row instanceof String ? TYPE_LETTER : TYPE_CITY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Letter headers ignore taps; the location row and city rows respond.
        return getItemViewType(position) != TYPE_LETTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        TextView view = convertView != null ? (TextView) convertView
                : CitySearchAdapter.row(context, type == TYPE_LETTER ? 0xFFEEEEEE : Color.WHITE);
        Object row = rows.get(position);
        if (type == TYPE_LOCATE) {
            // Success shows the located city, failure asks for a tap, and any other state reads as
            // locating.
            view.setText(locateState == LocateState.SUCCESS ? "当前定位城市：" + locatedCity
                    : locateState == LocateState.FAILED ? "定位失败，点击重新定位" : "正在定位…");
            // The listener is attached on every bind because a recycled view still holds the
            // previous row's listener. On success a tap picks the located city; otherwise it
            // starts a new location attempt.
            view.setOnClickListener(v -> {
                if (locateState == LocateState.SUCCESS) {
                    listener.onCityClick(locatedCity);
                } else {
                    listener.onLocateClick();
                }
            });
        } else if (type == TYPE_LETTER) {
            view.setText((String) row);
        } else {
            view.setText(((City) row).getName());
            // The lambda captures this bind's row, so a recycled view reports the city it
            // currently shows.
            view.setOnClickListener(v -> listener.onCityClick(((City) row).getName()));
        }
        return view;
    }
}
