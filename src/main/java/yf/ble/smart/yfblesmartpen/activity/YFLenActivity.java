/*
 * Lists the smart pens found by a Bluetooth scan and opens the drawing screen for the one the user
 * taps. scanDevice empties the list, then does one of three things: it starts a scan through the
 * application's pen service, asks the system to turn Bluetooth on, or binds the service if it is
 * not there yet. Scan callbacks append to deviceList, which the inner adapter draws from. Each
 * resume runs a scan unless the user just refused Bluetooth. Destroying the screen stops the scan,
 * unbinds the service and ends the whole process.
 */
package yf.ble.smart.yfblesmartpen.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.smart.pen.core.common.Listeners;
import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.services.PenService;
import com.smart.pen.core.services.SmartPenService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yf.ble.smart.yfblesmartpen.R;
import yf.ble.smart.yfblesmartpen.common.SmartPenApplication;
import yf.ble.smart.yfblesmartpen.utils.GlobalUtils;

public class YFLenActivity extends Activity {
    private ListView deviceListView;
    private TextView mEmptyText;
    private ImageButton refreshBut;
    /**
     * Backs both the adapter and the item click handler, so a list view position indexes straight
     * into it.
     */
    private List<DeviceObject> deviceList = new ArrayList<DeviceObject>();
    private deviceAdapter adapter = new deviceAdapter();
    private SharedPreferences sp;
    /**
     * Lets onActivityResult tell the reply to the enable-Bluetooth request apart from other
     * results.
     */
    private static final int REQUEST_ENABLE_BT = 1001;
    // Set when the user refuses to turn Bluetooth on, so that the resume which follows leaves
    // "turn on" showing instead of asking again.
    private boolean enableRefused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.devicelayout);
        // Maps device addresses to names the user saved; getView reads it to label each row.
        sp = getSharedPreferences("devicename", MODE_PRIVATE);
        mEmptyText = (TextView) findViewById(R.id.emptyText);
        refreshBut = (ImageButton) findViewById(R.id.refresh);
        deviceListView = (ListView) findViewById(R.id.device_list);
        // mEmptyText shows only while the list has no rows, and its text moves between the
        // searching, turn-on and nothing-found messages.
        deviceListView.setEmptyView(mEmptyText);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(deviceItemClickListener);
        refreshBut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanDevice();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                scanDevice();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Returning from the system dialog resumes this activity. Without the flag,
                // onResume would click refresh, find Bluetooth still off and open the dialog
                // again, over and over.
                enableRefused = true;
                mEmptyText.setText(R.string.turnOn);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("onresume");
        // Goes through the refresh button so that first display and every return to the foreground
        // run the same scan path, but for the return from a refused enable-Bluetooth request.
        if (enableRefused)
            enableRefused = false;
        else
            refreshBut.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PenService penService = SmartPenApplication.getInstance().getPenService();
        if (penService != null)
            penService.stopScanDevice();
        SmartPenApplication.getInstance().unBindPenService();
        // Stopping the scan and unbinding come first, because killProcess ends the app's whole
        // process, including every other activity.
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only BACK is handled here; every other key keeps its default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;

        }
        // Returning true for BACK marks the key as consumed, so the default back handling does not
        // run after finish.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void scanDevice() {
        mEmptyText.setText(R.string.searching);
        // Clearing before the scan keeps devices from an earlier scan off the screen. It also
        // means each refresh starts from an empty list.
        deviceList.clear();
        adapter.notifyDataSetChanged();
        // The cast relies on the bound service being the SmartPenService class whose name is
        // passed to bindPenService below.
        SmartPenService penService = (SmartPenService) SmartPenApplication.getInstance().getPenService();
        if (penService != null) {
            if (penService.isBluetoothAdapterEnabled()) {
                penService.scanDevice(mOnScanDeviceListener);
            } else {
                mEmptyText.setText(R.string.turnOn);
                adapter.notifyDataSetChanged();
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        } else {
            // No scan starts in this branch; a later refresh or resume has to run scanDevice again
            // once the service is bound.
            SmartPenApplication.getInstance().bindPenService("com.smart.pen.core.services.SmartPenService");
        }
    }

    private Listeners.OnScanDeviceListener mOnScanDeviceListener = new Listeners.OnScanDeviceListener() {

        @Override
        public void find(DeviceObject scanDevice) {
            // A device reported twice appears twice, since nothing here checks for duplicates.
            deviceList.add(scanDevice);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void complete(HashMap<String, DeviceObject> scanDeviceMap) {
            // The nothing-found text is seen only when no device was added, because mEmptyText is
            // the list's empty view.
            mEmptyText.setText(R.string.scandevice_null);
            adapter.notifyDataSetChanged();
        }
    };

    AdapterView.OnItemClickListener deviceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PenService penService = SmartPenApplication.getInstance().getPenService();
            // Stops the scan before leaving, so no more rows are added while the drawing screen
            // connects.
            if (penService != null)
                penService.stopScanDevice();
            Intent intent = new Intent(YFLenActivity.this, YFSmartActivity.class);
            // Only the address string goes in the intent, under the GlobalUtils.DEVICE_SELECTED
            // key.
            intent.putExtra(GlobalUtils.DEVICE_SELECTED, deviceList.get(position).address);
            startActivity(intent);

        }
    };

    class deviceAdapter extends BaseAdapter {

        class ViewHolder {
            TextView nameText = null;
            TextView addressText = null;
        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public DeviceObject getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // A fresh holder is made on every call; for a recycled view it is replaced by the one
            // stored in the tag.
            ViewHolder viewHolder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(YFLenActivity.this).inflate(R.layout.devicelist_item, null);
                viewHolder.nameText = (TextView) view.findViewById(R.id.textname);
                viewHolder.addressText = (TextView) view.findViewById(R.id.textaddress);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            DeviceObject device = deviceList.get(position);
            // Show the user-assigned name if one was saved for this address
            viewHolder.nameText.setText(sp.getString(device.address, device.name));
            viewHolder.addressText.setText("");

            return view;
        }
    }
}
