/*
 * Lets the user scan for nearby Bluetooth devices, connect to one over an RFCOMM socket, and turn
 * a server-side lose-guard reminder switch on or off. A broadcast receiver adds discovered devices
 * to two parallel lists, devices and deviceNames, and the list adapter shows deviceNames. Showing
 * the progress dialog starts discovery and dismissing it cancels discovery. A connection attempt
 * runs on a ConnectThread, which reports back through handler message 4 on failure and 5 on
 * success. The switch state is read from the launching intent, and toggleSwitch flips it only
 * after the server confirms a change; onCreate calls initViews first because the receiver and the
 * switch code use the views and lists it creates.
 */
package com.quamevia.galbs2.view.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.commons.util.GsonHelper;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.InquirBleGuardCfgRsp;
import com.quamevia.galbs2.entity.SwitchBloodResp;
import com.quamevia.galbs2.request.ProtocolConstants;
import com.quamevia.galbs2.request.RequestInfo;
import com.quamevia.galbs2.request.ValuePacket;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorCodeHandler;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.CircularProgressDialog;
import com.quamevia.galbs2.view.DialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;

/**
 * description :扫描蓝牙设备
 */
public class BleGuardLoseActivity extends BaseSwipeBackActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Fixed service UUID passed to createRfcommSocketToServiceRecord for every connection attempt.
     */
    private static final UUID sppUuid = UUID
            .fromString("00001112-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter bluetoothAdapter;
    private Button scanButton;
    /**
     * Read from the intent extra "ble_guard_set"; if the extra is absent this stays null and the
     * switch state stays NONE.
     */
    private InquirBleGuardCfgRsp guardConfig;
    private Toast toast = null;
    /**
     * NONE means no usable status came from the intent; in that state a click on the switch sends
     * no request and toggleSwitch changes nothing.
     */
    private enum SwitchState{ON, OFF, NONE}

    private String logTag = "ble_guard";

    private CircularProgressDialog progressDialog = null;
    //当前手机上扫描到的设备和设备名
    private List<BluetoothDevice> devices = null;
    /**
     * Parallel to devices: index i here labels devices index i. Every add, remove and clear
     * touches both lists, so a list position from onItemClick also indexes devices.
     */
    private List<String> deviceNames = null;
    ListView deviceList = null;
    ArrayAdapter deviceAdapter = null;

    ConnectThread connectThread = null;
    private TextView connectedNameView = null;
    private ImageView disconnectView = null;

    /**
     * Index of the item chosen for connection, or -1 when there is none; onConnected uses it to
     * remove that item from both lists.
     */
    private int selectedPosition = -1;
    /**
     * Set true by a success message and false again by a disconnect or a failure; while it is
     * true, onItemClick refuses to start another connection.
     */
    private boolean connected = false;
    SwitchState switchState = SwitchState.NONE;
    /*
     *注册广播，监听蓝牙扫描结果
     */
    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice != null) {
                    Log.v(logTag, "find device:" + bluetoothDevice.getName() + bluetoothDevice.getAddress());
                    if(null != bluetoothDevice.getUuids()){
                        Log.v("test_result", "find device:uuid is not null");
                    } else{
                        Log.v("test_result","find device:null");
                    }
                    // ACTION_FOUND can arrive more than once for the same device during one scan;
                    // BluetoothDevice equality compares addresses, so each device is listed once.
                    if(!devices.contains(bluetoothDevice)){
                        devices.add(bluetoothDevice);
                        // The name may be null for devices without a name. The address is stored
                        // instead so that positions stay aligned with devices.
                        String foundName = bluetoothDevice.getName();
                        deviceNames.add(foundName != null ? foundName : bluetoothDevice.getAddress());
                        // Message 1 makes the handler call notifyDataSetChanged so the new entry
                        // appears.
                        handler.sendEmptyMessage(1);
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                //扫描完毕，取消显示加载的progressDialog
                handler.sendEmptyMessage(2);

            } else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
                    || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                // A disconnect broadcast for any device resets the connection state and closes the
                // current socket, if there is one.
                disconnectDevice();
            }
        }
    };

    /**
     * Runs from handler message 5. With a null bundle only the connected flag is set. Otherwise
     * the name under "connected_name" is shown, and the selected item is removed from both lists;
     * for example, lists [A, B, C] with selectedPosition 1 become [A, C].
     */
    private void onConnected(Bundle message){
        connected = true;
        if(message != null){
            ToastUtils.showToast(this, "连接成功");
            String name = message.getString("connected_name");
            if(name != null){
                connectedNameView.setText(name);
            }
            //将已连接设备从列表中移除
            if(-1 != selectedPosition){
                devices.remove(selectedPosition);
                deviceNames.remove(selectedPosition);
                deviceAdapter.notifyDataSetChanged();
            }
            disconnectView.setVisibility(View.VISIBLE);
        }
    }

    /*
     *设置ble防丢提醒的开关，开启或者关闭
     */
    private void setGuardSwitch(final int action){
        // action 1 asks the server to turn the guard on and action 2 asks it to turn it off.
        RequestInfo request = new RequestInfo(context, ProtocolConstants.ModuleType.SETTING,
                ProtocolConstants.Command.SETTING_BLE_GUARD_ON_OR_OFF);
        // Action 2 sends value 0 through buildIntQueryCommand and action 1 sends value 1 through
        // buildCodeCommand; any other action leaves packet null and content empty.
        ValuePacket packet = null;
        if(2 == action){
            packet = new ValuePacket(0, request);
        } else if(1 == action){
            packet = new ValuePacket(1, request);
        }
        final GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), packet);
        String content = "";
        if(2 == action){
            content = CommandBuilder.buildIntQueryCommand(0);
        } else if(1 == action){
            content = CommandBuilder.buildCodeCommand(1);
        }
        // The local switch state changes only inside this callback, after the server replies.
        http.post(context, content, new GAlHttp.ResultCallback() {
            @Override
            public void onFailure2(int statusCode, Header[] headers, String result, Throwable throwable) {
                ToastUtils.showToast(context, context.getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess2(String result) {
                try {
                    SwitchBloodResp resp = GsonHelper.fromJson(result,
                            SwitchBloodResp.class);
                    int state = resp.getState();
                    Log.d("test_first_post", "----1-----state:" + state);
                    // State 1 means the change was accepted. toggleSwitch flips the current state,
                    // which is the state onClick chose the request from, so ON sends 2 and then
                    // becomes OFF.
                    if (1 == state) {
                        //设置成功，更改界面显示
                        toggleSwitch();
                    } else{
                        // A general failure toast is shown first, then the message that matches
                        // the returned error code.
                        ToastUtils.showToast(context,
                                context.getString(R.string.switch_failure));
                        //提示错误代码对应的信息
                        ErrorCodeHandler.showErrorToast(context, logTag, state);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or reading the response counts as a failure, and
                    // the switch is left as it was.
                    ToastUtils.showToast(context,
                            context.getString(R.string.switch_failure));
                }
            }
        });

    }


    /**
     * The dialog and the two lists are created only when still null, so they are never replaced by
     * a second call. The adapter wraps deviceNames itself, so later changes to that list appear
     * after notifyDataSetChanged.
     */
    private void initViews(){
        scanButton = (Button) findViewById(R.id.scan_around_ble_devices);
        deviceList = (ListView) findViewById(R.id.using_ble_devices);
        connectedNameView = (TextView) findViewById(R.id.current_connected_devices);
        disconnectView = (ImageView) findViewById(R.id.disconnect_ble);
        disconnectView.setOnClickListener(this);
        deviceList.setOnItemClickListener(this);
        scanButton.setOnClickListener(this);
        operationText.setOnClickListener(this);
        //初始化扫描进度对话框和设备列表
        if(progressDialog == null){
            progressDialog = new CircularProgressDialog(this);
            // This ties the life of discovery to the dialog: showing it starts a scan and
            // dismissing it stops the scan.
            progressDialog.setListener(discoveryListener);
            progressDialog.setMessage("正在扫描...");
        }

        if(devices == null){
            devices = new ArrayList<>();
            deviceNames = new ArrayList<>();
        }
        // Must run after the lookups above because it writes to connectedNameView and
        // disconnectView.
        initBluetooth();
        deviceAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, deviceNames);
        deviceList.setAdapter(deviceAdapter);
    }

    //初始化蓝牙设备
    private void initBluetooth(){
        // Returns null on hardware without Bluetooth; the else branch then only shows a dialog,
        // and the null checks in discoveryListener skip scanning.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                // enable() returns before the adapter is on, so a scan started right away may find
                // it still disabled; onShow then skips startDiscovery.
                bluetoothAdapter.enable();
            }
            // 获得已经配对的设备
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            // Every bonded device whose name has the fixed prefix overwrites the label, so the
            // last match in the set's iteration order is shown. The connected flag is not set
            // here.
            for (BluetoothDevice device : bondedDevices) {
                // 名称以HUAWEI开头的设备显示为当前连接设备
                if (device.getName() != null && device.getName().startsWith("HUAWEI")) {
                    connectedNameView.setText(""+device.getName());
                    disconnectView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No bluetooth devices");
            builder.setMessage("Your equipment does not support bluetooth, please change device");
            builder.setNegativeButton(
                    "cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // The dialog's only button just closes it; the activity stays open.
            builder.show();
        }
    }

    //从Extra中取出开关状态
    private void loadSwitchState(){
        // -1 stands for no status, used when the intent or its config is missing.
        int switchStatus = -1;
        Intent intent = getIntent();
        if(intent != null){
            guardConfig = (InquirBleGuardCfgRsp) intent.getSerializableExtra("ble_guard_set");
        }
        if(null != guardConfig){
            switchStatus = guardConfig.getSwitch();
        }
        Log.d("test_first_post", "----1-----获取的值：" + switchStatus);
        // -1 gives NONE with the off drawable, 1 gives ON and 0 gives OFF. Any other value keeps
        // the current state, NONE at start, and leaves the background unchanged.
        if (-1 == switchStatus) {
            switchState = SwitchState.NONE;
            Log.d("test_first_post", "----2--获取方法有问题");
            operationText.setBackgroundResource(R.drawable.switch_off);
        } else if (1 == switchStatus) {
            Log.d("test_first_post", "------3----ble 防丢已经开启");
            switchState = SwitchState.ON;
            operationText.setBackgroundResource(R.drawable.switch_on);
        } else if (0 == switchStatus) {
            Log.d("test_first_post", "----4------ble 防丢已经关闭");
            switchState = SwitchState.OFF;
            operationText.setBackgroundResource(R.drawable.switch_off);
        }
    }

    /**
     * ON becomes OFF and OFF becomes ON, with the matching drawable; NONE falls through the switch
     * unchanged.
     */
    private void toggleSwitch(){
        Log.d("test_first_post", "----switchBleGuardSwitch------" + switchState);
        switch (getSwitchState()){
            case ON:
                operationText.setBackgroundResource(R.drawable.switch_off);
                switchState = SwitchState.OFF;
                break;
            case OFF:
                operationText.setBackgroundResource(R.drawable.switch_on);
                switchState = SwitchState.ON;
                break;
        }
    }

    private void registerScanReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The ACL disconnect actions let the receiver notice a link dropped by the remote side;
        // onDestroy unregisters this receiver.
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, filter);
    }

    /*
     *返回当前的开关状态
     */
    private SwitchState getSwitchState(){
        return switchState;
    }

    //确认断开当前蓝牙连接的对话框
    private void showDisconnectDialog(){
        // Confirming closes the dialog and then disconnects; cancelling only closes the dialog.
        DialogHelper.showConfirmDialog(this, "断开蓝牙连接", "你确定要断开当前蓝牙连接吗？",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog();
                        disconnectDevice();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog();
                    }
                });
    }

    /**
     * Closing the socket through cancel makes a blocked connect() throw. Because connectThread is
     * cleared here, that thread sees it is no longer current and posts no failure message. The
     * label is then reset to the "none" text.
     */
    private void disconnectDevice(){
        if(connectThread != null){
            connectThread.cancel();
            connectThread = null;
        }
        disconnectView.setVisibility(View.GONE);
        selectedPosition = -1;
        connected = false;
        connectedNameView.setText("无");
    }
    //连接失败
    private void onConnectFailed(){
        // The list is left unchanged; only the selection and the connected flag are reset.
        ToastUtils.showToast(this, "连接失败");
        selectedPosition = -1;
        connected = false;
    }

    /**
     * When discovery finishes on its own, the receiver posts message 2, which dismisses the
     * dialog, so onDismiss also runs after a normal scan end and shows the completion toast.
     */
    CircularProgressDialog.ShowDismissListener discoveryListener = new CircularProgressDialog.ShowDismissListener() {
        @Override
        public void onShow() {
            if(bluetoothAdapter != null){
                if(bluetoothAdapter.isEnabled()){
                    bluetoothAdapter.startDiscovery();
                }
            }
        }

        @Override
        public void onDismiss() {
            if(bluetoothAdapter != null){
                if(bluetoothAdapter.isEnabled()){
                    bluetoothAdapter.cancelDiscovery();
                    ToastUtils.showToast(BleGuardLoseActivity.this, "扫描完成");
                }
            }
        }
    };

    /**
     * Created as a field during construction on the main thread, so its messages run there; this
     * lets ConnectThread update the UI. Codes: 1 list changed, 2 scan finished, 4 connect failed,
     * 5 connected with a bundle; other codes are ignored.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    deviceAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    // Message 2 can arrive after the dialog is already closed, so dismiss is
                    // called only while it is showing.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    onConnectFailed();
                    break;
                case 5:
                    Bundle bundle = msg.getData();
                    onConnected(bundle);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.disconnect_ble:
                showDisconnectDialog();
                break;

            // Both lists and the selection are cleared before showing the dialog, which starts a
            // fresh discovery.
            case R.id.scan_around_ble_devices://清空列表项，重新扫描
                deviceNames.clear();
                devices.clear();
                selectedPosition = -1;
                deviceAdapter.notifyDataSetChanged();
                // A second tap while the dialog is visible does not call show again, so no new
                // scan is started.
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
                break;
            case R.id.headBar_operation:
                // ON sends 2 to turn off and OFF sends 1 to turn on; NONE sends nothing.
                switch (switchState){
                    case ON:
                        setGuardSwitch(2);
                        break;
                    case OFF:
                        setGuardSwitch(1);
                        break;
                }
               break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_guard_lose);
        initViews();
        registerScanReceiver();
        loadSwitchState();
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters the receiver added in onCreate and closes any socket still open or still
        // connecting.
        unregisterReceiver(bluetoothReceiver);
        if(connectThread != null){
            connectThread.cancel();
            connectThread = null;
        }
    }

    @Override
    //选中列表项连接蓝牙设备
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Only one connection at a time; the user must disconnect first.
        if(connected){
            ToastUtils.showToast(this, "当前已经有设备处于连接状态");
        } else{
            if(deviceNames != null){
                // The same position indexes devices later, which works because the two lists are
                // kept parallel.
                String name = deviceNames.get(position);
                if(name != null){
                    selectedPosition = position;
                    DialogHelper.showConfirmDialog(this, "连接确认", "是否确定与设备"+name+"进行连接?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHelper.dismissDialog();
                                    // The device is read when the user confirms, using the
                                    // position captured when the item was tapped.
                                    BluetoothDevice device = devices.get(position);
                                    if(device != null){
                                        // Closing the old socket stops its attempt, and replacing
                                        // connectThread keeps that old thread from posting a
                                        // failure.
                                        if(connectThread != null){
                                            connectThread.cancel();
                                        }
                                        connectThread = null;
                                        connectThread = new ConnectThread(device);
                                        connectThread.start();
                                        handler.sendEmptyMessage(3);
                                    } else{
                                        ToastUtils.showToast(BleGuardLoseActivity.this, "当前设备无效");
                                    }
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogHelper.dismissDialog();
                                }
                            });
                }
            }
        }
    }

    /**
     * Owns one socket, created in the constructor. run blocks in connect() on its own thread,
     * while cancel can be called from the UI thread to close the socket and end the attempt.
     */
    private class ConnectThread extends Thread{
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;
            try{
                // If this fails, socket stays null and run reports a failure instead of
                // connecting.
                tmp = device.createRfcommSocketToServiceRecord(sppUuid);
            } catch(IOException e){
                Log.e(logTag, "create() failed", e);
            }
            socket = tmp;
        }

        public void cancel(){
            if(socket == null){
                return;
            }
            try{
                socket.close();
            } catch(IOException e){
                Log.e(logTag, "close() of connect socket failed", e);
            }
        }

        public void run(){
            Log.i(logTag, "BEGIN mConnectThread");
            setName("ConnectThread");

            // An active discovery slows down connect(), so the scan is stopped before connecting.
            bluetoothAdapter.cancelDiscovery();

            // The socket is null when creation failed in the constructor.
            if (socket == null) {
                // A cancelled thread stays quiet; only the current attempt reports its failure.
                if (connectThread == this) handler.sendEmptyMessage(4);
                return;
            }
            try {
                // Blocks until the link is made, fails, or the socket is closed by cancel.
                socket.connect();
            } catch (IOException e1) {
                if (connectThread == this) handler.sendEmptyMessage(4);
                try {
                    // The failed socket is closed here because no other code will use it.
                    socket.close();
                } catch (IOException e2) {
                    Log.e(logTag, "unable to close() socket during connection failure", e2);
                }
                return;
            }

            //发送消息给ui界面已经连接上
            Bundle bundle = new Bundle();
            // getName can return null; onConnected then leaves the name label unchanged.
            bundle.putString("connected_name", device.getName());
            Message message = Message.obtain();
            message.what = 5;
            message.setData(bundle);
            // The socket stays open after run returns and is closed only by cancel, from
            // disconnectDevice, a new connection attempt or onDestroy.
            handler.sendMessage(message);
        }
    }

}
