/*
 * Builds the city database on the Robolectric application before each test. It then checks the
 * pinyin ordering, the index letters and search by initials, full pinyin and Chinese characters.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDatabaseTest {

    private CityDatabase database;

    @Before
    public void setUp() {
        database = new CityDatabase(RuntimeEnvironment.getApplication());
        database.init();
    }

    /**
     * Projects cities to their names so results can be checked with indexOf and contains.
     */
    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }
        return names;
    }

    /** Cities sort by pinyin, read as the names are read (重庆 under C, 成都 as "cheng du"). */
    @Test
    public void sortsByPinyinAndFindsByNamePinyinOrInitials() {
        List<City> cities = database.getCities();
        // Checking each neighbouring pair with compareTo proves the whole list is non-decreasing
        // by pinyin.
        for (int i = 1; i < cities.size(); i++) {
            assertTrue(cities.get(i - 1).pinyin.compareTo(cities.get(i).pinyin) <= 0);
        }
        List<String> all = names(cities);
        // The first character of 重庆 has more than one reading, so letter C shows that the city's
        // own reading was used.
        assertEquals("C", cities.get(all.indexOf("重庆市")).letter);

        // "gz" matches the initials, "chengdu" the full pinyin and "州" a character of the name. A
        // term that matches nothing gives an empty list rather than null.
        assertTrue(names(database.searchCities("gz")).contains("广州市"));
        assertTrue(names(database.searchCities("chengdu")).contains("成都市"));
        assertTrue(names(database.searchCities("州")).contains("广州市"));
        assertTrue(database.searchCities("qqqq").isEmpty());
    }
}
