/*
 * Wraps another Subject so that its onSubscribe, onNext, onError and onComplete are never entered
 * by two threads at once. The first caller sets emitting under the lock and delivers directly.
 * Callers that arrive meanwhile only append a NotificationLite entry to queue and return. After
 * delivering, the emitter runs drainQueue, which takes the whole queue under the lock and replays
 * it through test until nothing is left. Subscribing goes straight to the wrapped subject.
 */
package rx.subject;

import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A subject wrapper that serializes calls to the onSubscribe, onNext, onError and onComplete methods.
 * @param <T> the value type
 */
final class SerializedSubject<T> extends Subject<T> implements AppendOnlyLinkedArrayList.NonThrowingPredicate {

    final Subject<T> actual;

    /**
     * True while one thread owns delivery. It is only read and written inside synchronized(this).
     */
    boolean emitting;
    /**
     * Entries waiting for the emitting thread. It is null when nothing is waiting and is created
     * on demand with capacity 4.
     */
    AppendOnlyLinkedArrayList queue;

    /**
     * Volatile, so the early checks outside the lock can skip locking once a terminal event has
     * been accepted.
     */
    volatile boolean done;

    SerializedSubject(Subject<T> actual) {
        this.actual = actual;
    }

    @Override
    protected void subscribeActual(Observer<? super T> t) {
        actual.subscribe(t);
    }

    /**
     * Clears emitting only when it finds queue null under the lock, so entries added while a batch
     * is replayed are picked up in the next round of the loop.
     */
    void drainQueue() {
        for (;;) {
            AppendOnlyLinkedArrayList localQueue;
            synchronized (this) {
                localQueue = queue;
                if (localQueue == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            localQueue.forEachWhile(this);
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            done = true;

            // Another thread is delivering, so the completion is queued for that thread to replay.
            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }

            emitting = true;
        }

        // emitting stays true after a terminal call, so nothing else is delivered, and later calls
        // stop at done.
        actual.onComplete();
    }

    @Override
    public void onSubscribe(Disposable s) {
        boolean cancel;

        if (done) {
            cancel = true;
        } else {
            synchronized (this) {
                if (done) {
                    cancel = true;
                } else {
                    if (emitting) {
                        AppendOnlyLinkedArrayList q = queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList(4);
                            queue = q;
                        }
                        q.add(NotificationLite.disposable(s));
                        return;
                    }

                    emitting = true;
                    cancel = false;
                }
            }
        }

        if (cancel) {
            s.dispose();
        } else {
            actual.onSubscribe(s);
            drainQueue();
        }
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                done = true;

                if (emitting) {
                    AppendOnlyLinkedArrayList q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList(4);
                        queue = q;
                    }
                    // The error goes into the first slot, so draining meets it before the
                    // remaining queued items.
                    q.setFirst(NotificationLite.error(t));
                    return;
                }

                emitting = true;
                reportError = false;
            }
        }

        if (reportError) {
            // A second terminal error goes to the RxJavaPlugins error handler instead of to the
            // subscribers.
            RxJavaPlugins.onError(t);
            return;
        }

        actual.onError(t);
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }

            emitting = true;
        }

        actual.onNext(t);

        drainQueue();
    }

    @Override
    public boolean test(Object o) {
        // Dispatches one queued entry to the wrapped subject. It returns true for a complete or
        // error entry, which stops forEachWhile.
        return NotificationLite.accept(o, actual);
    }
}
