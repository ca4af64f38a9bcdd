/*
 * Checked exception that adds nothing to CodedException beyond its own type.
 */
package app.error;

public class MessageException extends CodedException {

    public MessageException(String msg) {
        super(msg);
    }
}
