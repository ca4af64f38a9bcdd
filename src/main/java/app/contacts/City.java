/*
 * Holds a city's name and pinyin, and derives its index letter once from the first character of
 * the pinyin.
 */
package app.contacts;

/**
 * A city of the picker with its pinyin (lower case, no tones) and index letter ("A".."Z", else "#").
 */
public class City {

    public final String name;
    public final String pinyin;
    public final String letter;

    public City(String name, String pinyin) {
        this.name = name;
        this.pinyin = pinyin;
        // For example, "guang zhou shi" gives 'G' and so "G"; an empty pinyin, or one starting
        // with a digit or other sign, gives "#".
        char first = pinyin.isEmpty() ? '#' : Character.toUpperCase(pinyin.charAt(0));
        this.letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    public String getName() {
        return name;
    }
}
