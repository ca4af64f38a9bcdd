package rx.subject;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * An {@link Observable} that is also an {@link Observer}: it can be subscribed to
 * and it receives events that it passes on to its subscribers.
 * @param <T> the input item type
 */
public abstract class Subject<T> extends Observable<T> implements Observer<T> {
    /**
     * Wraps this Subject and serializes the calls to the onSubscribe, onNext, onError and onComplete methods, making
     * them thread-safe.
     * @return the wrapped and serialized subject
     */
    public final Subject<T> toSerialized() {
        // Wrapping is idempotent: an already serialized subject is returned as is, never wrapped
        // twice.
        if (this instanceof SerializedSubject) {
            return this;
        }

        return new SerializedSubject<T>(this);
    }
}
