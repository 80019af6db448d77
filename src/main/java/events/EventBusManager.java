/*
 * Thin wrapper that returns EventBus's process-wide default instance, so all posts and subscribers
 * meet on the same bus.
 */
package events;

import org.greenrobot.eventbus.EventBus;

public final class EventBusManager {

    /** The app's one bus: BLE and Bluetooth switch events are posted here. */
    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
