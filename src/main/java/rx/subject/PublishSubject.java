package rx.subject;

import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A Subject that multicasts all subsequently observed items to its current subscribers.
 * <p>
 * The implementation of onError, onNext and onComplete does not use locks.
 * @param <T> the value type multicast to Observers.
 */
public final class PublishSubject<T> extends Subject<T> {

    /** The terminated indicator for the subscribers array. */
    @SuppressWarnings("rawtypes")
    static final PublishSubscriber[] TERMINATED = new PublishSubscriber[0];

    /** An empty subscriber array to avoid allocating it all the time. */
    @SuppressWarnings("rawtypes")
    static final PublishSubscriber[] EMPTY = new PublishSubscriber[0];

    /** The array of currently subscribed subscribers. */
    final AtomicReference<PublishSubscriber<T>[]> subscribers;
    /** The error, write before terminating and read after checking subscribers. */
    Throwable error;

    /**
     * Constructs a PublishSubject.
     */
    @SuppressWarnings("unchecked")
    PublishSubject() {
        subscribers = new AtomicReference<PublishSubscriber<T>[]>(EMPTY);
    }

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<T>();
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        PublishSubscriber<T> ps = new PublishSubscriber<T>(t, this);
        t.onSubscribe(ps);
        // onSubscribe runs before add, so the observer may already have disposed. That remove
        // found nothing to take out, so it is repeated here.
        if (add(ps)) {
            if (ps.isDisposed()) {
                remove(ps);
            }
        } else {
            // add fails only after termination. error is written before the array is swapped to
            // TERMINATED, so it is visible here if termination came from onError.
            Throwable ex = error;
            if (ex != null) {
                t.onError(ex);
            } else {
                t.onComplete();
            }
        }
    }

    /**
     * Tries to add the subscriber to the subscribers array atomically
     * or returns false if the subject has terminated.
     * @param ps the subscriber to add
     * @return true if successful, false if the subject has terminated
     */
    boolean add(PublishSubscriber<T> ps) {
        for (;;) {
            PublishSubscriber<T>[] a = subscribers.get();
            if (a == TERMINATED) {
                return false;
            }

            int n = a.length;

            // Copy-on-write: published arrays are never changed, so onNext can iterate a snapshot
            // without locks.
            @SuppressWarnings("unchecked")
            PublishSubscriber<T>[] b = new PublishSubscriber[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = ps;

            // Another thread changed the array first, so the copy is rebuilt from the fresh value.
            if (subscribers.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    /**
     * Atomically removes the subscriber from the subscribers array.
     * @param ps the subscriber to remove
     */
    @SuppressWarnings("unchecked")
    void remove(PublishSubscriber<T> ps) {
        for (;;) {
            PublishSubscriber<T>[] a = subscribers.get();
            if (a == TERMINATED || a == EMPTY) {
                return;
            }

            int n = a.length;
            int j = -1;

            for (int i = 0; i < n; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            // Not found means it was already removed or never added. Nothing changes.
            if (j < 0) {
                return;
            }

            PublishSubscriber<T>[] b;

            if (n == 1) {
                // The last removal returns the shared EMPTY instead of a new zero-length array.
                b = EMPTY;
            } else {
                b = new PublishSubscriber[n - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }
            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @Override
    public void onComplete() {
        if (subscribers.get() == TERMINATED) {
            return;
        }
        // getAndSet gives the live array to exactly one caller. A racing second call gets
        // TERMINATED back and so notifies nobody.
        for (PublishSubscriber<T> s : subscribers.getAndSet(TERMINATED)) {
            s.onComplete();
        }
    }

    @Override
    public void onSubscribe(Disposable s) {
        // Upstream is disposed only after termination. Otherwise it is accepted and ignored.
        if (subscribers.get() == TERMINATED) {
            s.dispose();
        }
    }

    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with a null Throwable.");
        if (subscribers.get() == TERMINATED) {
            // A second error has no subscriber left to take it, so it goes to the global handler.
            RxJavaPlugins.onError(t);
            return;
        }
        error = t;
        for (PublishSubscriber<T> s : subscribers.getAndSet(TERMINATED)) {
            s.onError(t);
        }
    }

    @Override
    public void onNext(T t) {
        ObjectHelper.requireNonNull(t, "onNext called with a null value.");

        // Uses one snapshot. An observer added during the loop misses this item, and one disposed
        // during it is skipped by its own flag.
        for (PublishSubscriber<T> s : subscribers.get()) {
            s.onNext(t);
        }
    }

    /**
     * The PublishSubscriber wraps the actual subscriber and tracks
     * its disposed state. This class is also the Disposable handed to the actual
     * subscriber.
     * @param <T> the contained value type
     */
    static final class PublishSubscriber<T> extends AtomicBoolean implements Disposable {
        /** The actual subscriber. */
        final Observer<? super T> actual;
        /** The subject state. */
        final PublishSubject<T> parent;
        /**
         * Constructs a PublishSubscriber, wraps the actual subscriber and the state.
         * @param actual the actual subscriber
         * @param parent the parent PublishSubject
         */
        PublishSubscriber(Observer<? super T> actual, PublishSubject<T> parent) {
            this.actual = actual;
            this.parent = parent;
        }

        @Override
        public void dispose() {
            // The compareAndSet makes remove run at most once, however many times dispose is
            // called.
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        public void onNext(T t) {
            if (!get()) {
                actual.onNext(t);
            }
        }
        public void onError(Throwable t) {
            // After dispose, an error is routed to the global handler so it is not silently
            // dropped.
            if (get()) {
                RxJavaPlugins.onError(t);
            } else {
                actual.onError(t);
            }
        }
        public void onComplete() {
            if (!get()) {
                actual.onComplete();
            }
        }
    }
}
