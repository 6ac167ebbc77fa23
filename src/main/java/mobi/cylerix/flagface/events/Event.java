/*
 * Base for events that are passed around as Intents built by getIntent.
 */
package mobi.cylerix.flagface.events;

import android.content.Intent;

public abstract class Event {
	public abstract Intent getIntent();
}
