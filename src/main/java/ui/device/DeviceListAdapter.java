/*
 * Renders BleDevice rows in a list and reuses inflated rows through a ViewHolder stored in each
 * row's tag. Each bind sets the name, a status that depends on device.state, and an icon chosen
 * from the name prefix. Clicks on the action button go to OnDeviceActionListener along with the
 * row's current position and device address. setItems must supply a non-null list before the list
 * view calls getCount.
 */
package ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cap.publics.CAPUI.CAPLPWorkingTextView;

import com.hps.audeclink.R;

import java.util.List;

import ble.BleDevice;
import ble.BleEvents;
import config.DebugConfig;
import utils.ImageLoader;

public class DeviceListAdapter extends BaseAdapter {
  public final Context context;
  public final LayoutInflater     inflater;
  public List<BleDevice> items;
  public OnDeviceActionListener listener;

  public DeviceListAdapter( Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(context);
  }

  /**
   * Reads items.size() directly with no null check, unlike getItem.
   */
  public int getCount() { return items.size();  }

  @Override
  public Object getItem(int position) {
    // Returns null for a missing list or an out-of-range position, and getView then skips binding.
    if (items == null || position < 0 || position >= items.size()) {
      return null;
    }
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {  return position; }

  @Override
  public View getView(final int position, View convertView, final  ViewGroup parent) {
    ViewHolder vholder;
    final View view;
    if (convertView == null) {
      vholder = new ViewHolder();
      view = inflater.inflate(R.layout.lp_ble_list_item_home, null);
      vholder.nameText = view.findViewById(R.id.lp_ble_name_tv);
      vholder.statusText  = view.findViewById(R.id.lp_ble_status_tv);
      vholder.actionButton  = view.findViewById(R.id.lp_ble_action_btn);
      vholder.iconView = view.findViewById(R.id.iv_icon);
      view.setTag(vholder);
    } else {
      view = convertView;
      vholder = (ViewHolder) view.getTag();
    }
    BleDevice device = (BleDevice) getItem(position);
    // When the device is null, a recycled row keeps the content from its previous bind.
    if (device != null) {
      // debug builds append the tail of the device address
      if(DebugConfig.isDebug)
      vholder.nameText.setText(device.name+" ..." + device.address.substring(9));
      else
      vholder.nameText.setText(device.name);

      // Only these three states update the row; any other state leaves the status text and button
      // as they were on the previous bind.
      BleEvents.BleEvent bleEvent = device.state;
      if(bleEvent == BleEvents.BleEvent.BLE_DEVICE_CONNECTED){
        vholder.statusText.stopAnimation();
        vholder.statusText.setText(R.string.lp_ble_device_connected);
        vholder.statusText.setVisibility(View.VISIBLE);
        vholder.actionButton.setVisibility(View.GONE);
      } else if(bleEvent == BleEvents.BleEvent.BLE_DEVICE_CONNECTING){
        vholder.statusText.setText(R.string.lp_ble_device_connecting);
        vholder.statusText.setVisibility(View.VISIBLE);
        vholder.statusText.startAnimation();
        vholder.actionButton.setVisibility(View.GONE);
      } else if(bleEvent == BleEvents.BleEvent.BLE_DEVICE_DISCONNECTED){
        vholder.statusText.setVisibility(View.GONE);
        vholder.statusText.stopAnimation();
        vholder.actionButton.setVisibility(View.VISIBLE);
        vholder.actionButton.setText(R.string.lp_ble_device_connect_txt);
        vholder.actionButton.setSelected(false);
      }

      // Matching is case-insensitive. "C8-Pro" gets icon_logo_3 and "C8 Ultra" gets icon_logo_5.
      // Any other name leaves the recycled row's icon unchanged.
      String model = device.name.toLowerCase();
      if(model.startsWith("c8-"))
        ImageLoader.load(context, R.drawable.icon_logo_3, vholder.iconView, 10);
      else if(model.startsWith("c8 ultra"))
        ImageLoader.load(context, R.drawable.icon_logo_5, vholder.iconView, 10);
    }
    final int buttonId = vholder.actionButton.getId();
    // The position is refreshed on every bind, so the listener below reads the row's current
    // position rather than the one it had when first attached.
    vholder.actionButton.setTag(position);
    // The listener is attached only once per button, so the view, parent and buttonId it captures
    // come from that row's first bind. Only the tag carries the changing position.
    if (!vholder.actionButton.hasOnClickListeners()) {
      vholder.actionButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (listener != null) {
            int position =  ((Integer) v.getTag()).intValue();
            // rows are recycled, so look up the device currently bound to this row
            BleDevice clicked = (BleDevice) getItem(position);
            // The address is null when the tagged position no longer falls inside items.
            listener.onActionClick(view, parent, position, buttonId, clicked != null ? clicked.address : null);
          }
        }
      });
    }
    return view;
  }


  public void setListener(OnDeviceActionListener listener) {
    this.listener = listener;
  }

  public void setItems(List<BleDevice> items) {
    this.items = items;
  }

  public final static class ViewHolder {
    public TextView nameText = null;
    public CAPLPWorkingTextView statusText = null;
    public Button actionButton  = null;
    public ImageView iconView =null;
  }

  /**
   * Receives the row view, the list parent, the position, the button's id and the device address,
   * which is null if the position is stale.
   */
  public interface OnDeviceActionListener {
    public void onActionClick(View view, View parent, int position, int actionButtonId, String address);
  }
}
