/*
 * Exercises the singleton EventBus by reading each kind of event through its getter and feeding it
 * through its put method, using RxJava TestObservers. All tests share one bus instance. Each test
 * therefore subscribes fresh observers and checks only what arrives after it subscribes.
 */
package com.velvotia.serveturelibrary.eventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velvotia.serveturelibrary.eventBus.provider.ChangeTabEvent;
import com.velvotia.serveturelibrary.eventBus.provider.EmployStreamAuthenticatedEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import io.reactivex.observers.TestObserver;

public class EventBusTest {
    private final EventBus bus = EventBus.Companion.getInstance();

    @Test
    public void eventReachesEverySubscriberOfItsKindOnly() {
        TestObserver<RemoveJobEvent> first = bus.getRemoveJobEvent().test();
        TestObserver<RemoveJobEvent> second = bus.getRemoveJobEvent().test();
        TestObserver<RefreshRequestEvent> other = bus.getRefreshRequestEvent().test();

        // One put reaches both RemoveJobEvent observers and no other stream, and the int array
        // payload arrives intact.
        bus.putRemoveJobEvent(new RemoveJobEvent(new int[]{12, 15}));

        first.assertValueCount(1);
        assertArrayEquals(new int[]{12, 15}, second.values().get(0).getRequestId());
        other.assertNoValues();
    }

    @Test
    public void eventsPutBeforeSubscribingAreNotReplayed() {
        bus.putRefreshDataEvent(new ArrayList<>(Arrays.asList(new RefreshDataEvent())));
        // A subscriber attached after the put receives nothing, so the bus keeps no last value for
        // late listeners.
        bus.getRefreshDataEvent().test().assertNoValues();
    }

    @Test
    public void employStreamSignInReachesItsListenerUnderBothNames() {
        TestObserver<EmployStreamAuthenticatedEvent> observer = bus.getEmployStreamAuthenticatedEvent().test();
        // The put uses the ES authentication-finished name while the observer listens through the
        // authenticated-event getter, and the single put yields exactly one value.
        bus.putESAuthenticationFinishedEvent(new EmployStreamAuthenticatedEvent());
        observer.assertValueCount(1);
    }

    @Test
    public void changeTabWithoutSubTabOpensNone() {
        TestObserver<ChangeTabEvent> observer = bus.getChangeTabEvent().test();
        bus.putChangeTabEvent(new ChangeTabEvent(1));
        assertEquals(1, observer.values().get(0).getMainTab());
        // A ChangeTabEvent built with only a main tab reports -1 as its secondary tab.
        assertEquals(-1, observer.values().get(0).getSecondaryTab());
    }
}
