package ui.ids;

import com.hps.audeclink.R;

/**
 * Set in a static block, so these are not compile-time constants.
 */
public final class ResourceIds {
    public static final int firstId;
    public static final int secondId;
    public static final int thirdId;

    static {
        firstId = R.id.card0;
        secondId = R.id.iv_icon;
        thirdId = R.id.lp_ble_name_tv;
    }
}
