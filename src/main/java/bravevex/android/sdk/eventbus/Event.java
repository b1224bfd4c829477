package bravevex.android.sdk.eventbus;

/**
 * What a listener receives: the name the event was sent under.
 */
public class Event {
	private final String name;

	public Event(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
