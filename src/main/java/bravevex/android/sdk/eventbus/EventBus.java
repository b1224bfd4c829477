package bravevex.android.sdk.eventbus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers named events, on the sender's thread, to the listeners registered under that name.
 */
public class EventBus {
	private static final EventBus INSTANCE = new EventBus();

	private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();

	public static EventBus getInstance() {
		return INSTANCE;
	}

	public synchronized void register(String eventName, EventListener listener) {
		List<EventListener> list = listeners.get(eventName);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(eventName, list);
		}
		list.add(listener);
	}

	public synchronized void unregister(String eventName, EventListener listener) {
		List<EventListener> list = listeners.get(eventName);
		if (list != null) {
			list.remove(listener);
		}
	}

	public synchronized void unregisterAll(String eventName) {
		listeners.remove(eventName);
	}

	/**
	 * Listeners may register or unregister while the event is delivered: they run over a copy.
	 */
	public void sendEvent(String eventName) {
		List<EventListener> list;
		synchronized (this) {
			List<EventListener> registered = listeners.get(eventName);
			if (registered == null) {
				return;
			}
			list = new ArrayList<EventListener>(registered);
		}
		Event event = new Event(eventName);
		for (EventListener listener : list) {
			listener.onReceive(event);
		}
	}
}
