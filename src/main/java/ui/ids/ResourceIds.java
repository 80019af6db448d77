/*
 * Holds three view ids from R in static final fields that a static initializer fixes when the
 * class loads.
 */
package ui.ids;

import com.hps.audeclink.R;

public final class ResourceIds {
    public static final int cardId;
    public static final int iconId;
    public static final int nameId;

    static {
        cardId = R.id.card0;
        iconId = R.id.iv_icon;
        nameId = R.id.lp_ble_name_tv;
    }
}
