/*
 * init parses provinces from a raw JSON resource, keeps each city name once in file order,
 * converts each to pinyin and sorts by it. getCities and searchCities read this list and return
 * nothing until init has run. pinyin works character by character, using a small override table
 * for some characters. searchCities matches against the name, the joined pinyin and the syllable
 * initials.
 */
package app.contacts;

import android.content.Context;

import com.google.gson.Gson;
import com.ixrirel.judicialcontacts.R;
import com.ixrirel.judicialcontacts.pojo.DiQu;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.common.FileUtils;

/**
 * The cities of res/raw/diqu (the cities of every province, each name once), sorted by pinyin.
 */
public class CityDatabase {

    /** Characters of city names whose first pinyin4j reading is not the one the name uses. */
    private static final String POLYPHONE_CHARS = "重长厦蚌六那都";
    /**
     * Paired by index with POLYPHONE_CHARS, so both must keep the same length and order; the
     * character at index 0 reads "chong".
     */
    private static final String[] POLYPHONE_READINGS = {"chong", "chang", "xia", "beng", "lu", "na", "du"};

    private final Context context;
    private List<City> cities = new ArrayList<>();

    public CityDatabase(Context context) {
        this.context = context;
    }

    public void init() {
        // Each top-level entry is a province whose children hold its cities' names in text.
        DiQu[] provinces = new Gson().fromJson(FileUtils.readRawResource(context.getResources(), R.raw.diqu), DiQu[].class);
        // LinkedHashSet drops a name seen again under another province while keeping first-seen
        // order.
        Set<String> names = new LinkedHashSet<>();
        for (DiQu province : provinces) {
            for (DiQu city : province.children) {
                names.add(city.text);
            }
        }
        List<City> list = new ArrayList<>();
        for (String name : names) {
            list.add(new City(name, pinyin(name)));
        }
        // Collections.sort is stable, so cities with equal pinyin keep their file order. Sorting
        // by pinyin also keeps each A to Z letter's cities together, which CityListAdapter needs.
        Collections.sort(list, Comparator.comparing((City c) -> c.pinyin));
        cities = list;
    }

    public List<City> getCities() {
        return cities;
    }

    /**
     * Cities whose name contains the key, or whose pinyin or pinyin initials start with it
     * ("guang", "gz").
     */
    public List<City> searchCities(String key) {
        // An empty or blank key matches nothing, since the loop checks lower.isEmpty() first.
        String lower = key.trim().toLowerCase(Locale.US);
        List<City> result = new ArrayList<>();
        for (City city : cities) {
            // The name test is case-sensitive on the trimmed key, while the pinyin tests use the
            // lower-cased key. For example, "gz" misses "guangzhoushi" but matches the initials
            // "gzs" of "guang zhou shi".
            if (!lower.isEmpty() && (city.name.contains(key.trim()) || city.pinyin.replace(" ", "").startsWith(lower)
                    || initials(city.pinyin).startsWith(lower))) {
                result.add(city);
            }
        }
        return result;
    }

    private static String initials(String pinyin) {
        StringBuilder sb = new StringBuilder();
        // Consecutive spaces would give empty parts, which are skipped.
        for (String syllable : pinyin.split(" ")) {
            if (!syllable.isEmpty()) {
                sb.append(syllable.charAt(0));
            }
        }
        return sb.toString();
    }

    /**
     * The syllables separated by spaces, e.g. "guang zhou shi".
     */
    static String pinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Tones are dropped and ü is written as v, so the stored pinyin is plain lower-case
        // letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            int polyphone = POLYPHONE_CHARS.indexOf(c);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // not reached with this format
            }
            // The override table wins over the library. A character with no reading, such as a
            // digit or Latin letter, is kept as itself, and the last trailing space is trimmed on
            // return.
            sb.append(polyphone >= 0 ? POLYPHONE_READINGS[polyphone] : readings != null ? readings[0] : String.valueOf(c)).append(' ');
        }
        return sb.toString().trim();
    }
}
