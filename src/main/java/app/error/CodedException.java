/*
 * Checked exception whose toString renders a fixed error code and the message as one bracketed
 * string.
 */
package app.error;

import text.Strings;

public class CodedException extends Exception {

    /**
     * The same for every instance, because no constructor sets it.
     */
    private final int errorCode = 100001;

    public CodedException(String msg) {
        super(msg);
    }

    @Override
    public String toString() {
        return Strings.builder("[errorCode:")
                .append(errorCode)
                .append(" message:")
                .append(getMessage())
                .append("]")
                .toString();
    }
}
