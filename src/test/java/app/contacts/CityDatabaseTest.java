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

import adapter.CityListAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDatabaseTest {

    private CityDatabase database;

    @Before
    public void setUp() {
        database = new CityDatabase(RuntimeEnvironment.getApplication());
        database.init();
    }

    private static List<String> names(List<City> cities) {
        List<String> names = new ArrayList<>();
        for (City city : cities) {
            names.add(city.getName());
        }
        return names;
    }

    /** Cities sort by pinyin, read as the names are read (重庆 under C, 厦门 under X). */
    @Test
    public void sortsByPinyinAndFindsByNamePinyinOrInitials() {
        List<City> cities = database.getCities();
        for (int i = 1; i < cities.size(); i++) {
            assertTrue(cities.get(i - 1).pinyin.compareTo(cities.get(i).pinyin) <= 0);
        }
        List<String> all = names(cities);
        assertEquals("C", cities.get(all.indexOf("重庆市")).letter);
        assertEquals("X", cities.get(all.indexOf("厦门市")).letter);

        assertTrue(names(database.searchCities("gz")).contains("广州市"));
        assertTrue(names(database.searchCities("chongq")).contains("重庆市"));
        assertTrue(names(database.searchCities("chengdu")).contains("成都市"));
        assertTrue(names(database.searchCities("州")).contains("广州市"));
        assertTrue(database.searchCities("qqqq").isEmpty());
    }

    /** Row 0 locates; each letter's header row comes before its cities. */
    @Test
    public void listAdapterPositionsOfLetters() {
        List<City> cities = database.getCities();
        CityListAdapter adapter = new CityListAdapter(RuntimeEnvironment.getApplication(), cities);
        int a = adapter.getPositionForLetter("A");
        int b = adapter.getPositionForLetter("B");
        assertEquals(1, a);
        assertEquals("A", adapter.getItem(a));
        assertEquals(cities.get(0), adapter.getItem(a + 1));
        assertEquals("B", adapter.getItem(b));
        // b - 2 cities under A: the B header follows them, and its first city is the next one
        assertEquals(cities.get(b - 2), adapter.getItem(b + 1));
        assertEquals(0, adapter.getPositionForLetter("#"));
        assertEquals(-1, adapter.getPositionForLetter("V"));
    }
}
