/*
 * Checks that the shared EventBus delivers each sent name only to the listeners registered under
 * it, and that unregister and unregisterAll stop delivery.
 */
package bravevex.android.sdk.eventbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class EventBusTest {

	/**
	 * Records who received which event name, in the order they arrive.
	 */
	private static EventListener recorder(final List<String> received, final String who) {
		return new EventListener() {
			@Override
			public void onReceive(Event event) {
				received.add(who + ":" + event.getName());
			}
		};
	}

	@Test
	public void eventReachesOnlyTheListenersOfItsName() {
		List<String> received = new ArrayList<String>();
		EventBus bus = EventBus.getInstance();
		EventListener a = recorder(received, "a");
		EventListener b = recorder(received, "b");
		bus.register("test.one", a);
		bus.register("test.one", b);
		bus.register("test.two", recorder(received, "c"));

		bus.sendEvent("test.one");
		bus.unregister("test.one", a);
		bus.sendEvent("test.one");
		bus.unregisterAll("test.two");
		bus.sendEvent("test.two");

		// a and b hear the first send, only b hears the second, and nobody hears the test.two
		// send.
		assertEquals("[a:test.one, b:test.one, b:test.one]", received.toString());
		// The bus is a singleton, so its listeners are removed to keep them away from later tests.
		bus.unregisterAll("test.one");
	}
}
