/*
 * Receives each event that EventBus sends under a registered name.
 */
package bravevex.android.sdk.eventbus;

public interface EventListener {
	void onReceive(Event event);
}
