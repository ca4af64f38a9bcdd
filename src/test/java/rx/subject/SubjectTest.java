/*
 * Checks the project's PublishSubject and its serialized wrapper with RxJava's TestObserver, and
 * checks the text of a MessageException.
 */
package rx.subject;

import static org.junit.Assert.assertEquals;

import app.error.MessageException;

import io.reactivex.observers.TestObserver;

import org.junit.Test;

public class SubjectTest {

    @Test
    public void publishSubjectDeliversOnlyLaterItemsAndReplaysTermination() {
        PublishSubject<Integer> subject = PublishSubject.create();
        subject.onNext(0);
        TestObserver<Integer> early = subject.test();
        subject.onNext(1);
        TestObserver<Integer> disposed = subject.test();
        disposed.dispose();
        subject.onNext(2);
        subject.onError(new MessageException("denied"));
        // Items after the error are dropped, and an observer that subscribes later gets only the
        // error.
        subject.onNext(3);

        early.assertValues(1, 2).assertError(MessageException.class);
        disposed.assertNoValues();
        subject.test().assertNoValues().assertError(MessageException.class);
    }

    @Test
    public void serializedSubjectForwardsAndStopsAfterCompletion() {
        Subject<String> serialized = PublishSubject.<String>create().toSerialized();
        // Calling toSerialized on an already serialized subject is expected to return that same
        // subject.
        assertEquals(serialized, serialized.toSerialized());
        TestObserver<String> observer = serialized.test();
        serialized.onNext("a");
        serialized.onComplete();
        serialized.onNext("b");
        serialized.onError(new RuntimeException());
        observer.assertValues("a").assertComplete().assertNoErrors();
    }

    @Test
    public void codedExceptionTextCarriesTheCodeAndMessage() {
        // A MessageException built with only a message is expected to print code 100001 in this
        // bracketed format.
        assertEquals("[errorCode:100001 message:x]", new MessageException("x").toString());
    }
}
