/*
 * Static-only helper; the private constructor blocks instances.
 */
package text;

/**
 * 字符串构建辅助
 */
public final class Strings {

    private Strings() {
    }

    /** A builder already holding the given start. */
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
