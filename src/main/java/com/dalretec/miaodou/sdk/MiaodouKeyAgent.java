/*
 * Drives Bluetooth door opening through static state shared by every caller. init loads the native
 * library, reads the app key from manifest metadata, uploads cached open-door logs and registers a
 * shake listener. registerBluetooth attaches btListener to the shared manager. openDoor validates
 * a key and connects according to its type, after which the connected callback writes the open
 * request. read_message gathers the reply in rBytes until parseOpenResult can report to the
 * MDActionListener and save a record. init and registerBluetooth are expected before openDoor,
 * which otherwise only logs an error.
 */
package com.dalretec.miaodou.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.dalretec.miaodou.sdk.common.util.AppUtil;
import com.dalretec.miaodou.sdk.common.util.JSONHelper;
import com.dalretec.miaodou.sdk.common.util.KeyUtil;
import com.dalretec.miaodou.sdk.common.util.Logger;
import com.dalretec.miaodou.sdk.common.util.NativeCryptUtil;
import com.dalretec.miaodou.sdk.core.api.NewKeyPacket;
import com.dalretec.miaodou.sdk.core.bluetooth.BluetoothListener;
import com.dalretec.miaodou.sdk.core.bluetooth.MDActionListener;
import com.dalretec.miaodou.sdk.core.bluetooth.MDBluetoothManager;
import com.dalretec.miaodou.sdk.core.dao.FileHelper;
import com.dalretec.miaodou.sdk.core.dao.RecordsCache;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;
import com.dalretec.miaodou.sdk.core.model.OpenDoorInfo;
import com.dalretec.miaodou.sdk.core.protocol.MDKeyProtocol;
import com.dalretec.miaodou.sdk.core.protocol.MDNativeKeyUtil;
import com.dalretec.miaodou.sdk.core.task.UploadOpenDoorLogTask;

import java.io.IOException;
import java.util.List;

public class MiaodouKeyAgent {

	private static final String TAG = Logger.makeLogTag("Agent");
	/**
	 * Read from the MIAODOU_APP_KEY manifest metadata in init and copied into every key built from
	 * an information string; openDoor refuses with -1000 while it is empty.
	 */
	private static volatile String APP_KEY;
	/**
	 * Set only after the library loads, so a failed load leaves it false and the next init tries
	 * again.
	 */
	private static volatile boolean isLoadLib = false;
	/**
	 * connectNrf and connectCsr refuse to connect unless this is true; this class only reads it.
	 */
	public static boolean mBLE_enable = false;
	private static Context APP_CONTEXT = null;
	private static MDBluetoothManager blueToothAgent;
	/**
	 * Reply bytes gathered across read_message calls; cleared after parsing and on disconnect so
	 * the next attempt starts empty.
	 */
	private static byte[] rBytes = null;
	/**
	 * The shake handler starts a scan only when this list is non-null and non-empty.
	 */
	public static List<MDVirtualKey> keyList = null;
	/**
	 * Key of the current attempt, set by openDoor and connectByType and read by every Bluetooth
	 * callback.
	 */
	protected static MDVirtualKey mKey = null;
	private static MDActionListener listener = null;
	private static boolean needSensor = true;
	/**
	 * t_s marks the start of an open attempt and e_t the arrival of the latest reply chunk; e_t
	 * minus t_s is the take time saved with the record.
	 */
	private static long t_s = 0;
	private static long e_t = 0;

	public static final int SENSOR_SHAKE = 10;

	// true while a scan or open is in progress
	private static boolean isBLEScan = false;
	// scan was started by shaking the device
	private static boolean isShake2Scan = false;
	private static SensorManager sensorManager = null;
	private static Vibrator vibrator = null;
	private static boolean init = false;

	/**
	 * True after scanDevices, so the next discovery result goes to the listener as a found key
	 * instead of opening the door.
	 */
	private static boolean from = false;

	/**
	 * Callbacks from MDBluetoothManager; together they move one attempt through discovery,
	 * connection, write, read and disconnect.
	 */
	private static BluetoothListener btListener = new BluetoothListener(){

		@Override
		public void not_discovery() {
			// Error code depends on who started the scan: -2020 after scanDevices, -2021 after a
			// shake scan (isBLEScan still true), otherwise -2003; the service is cancelled and the
			// scan flag cleared in every case.
			if(from){
				if (listener != null) {
					listener.onError(1009, -2020);
				} else {
					Log.e(TAG, "No Listener");
				}
				from = false;
			} else {
				if (listener != null) {
					if(isBLEScan)
						listener.onError(1009, -2021);
					else{
						listener.onError(1008, -2003);
					}
				} else {
					Log.e(TAG, "No Listener");
				}
			}
			blueToothAgent.cancel_service();
			isBLEScan = false;
		}

		@Override
		public void discovery(Object obj) {
			if(obj instanceof MDVirtualKey){
				MDVirtualKey item = (MDVirtualKey) obj;
				if(from){
					if(listener != null){
						listener.findAvaliableKey(item);
					}
					from = false;
				} else {
					// A shake opens only a key that is not delayed and has openNoPassword set; any
					// other key gets -3002 and ends the scan.
					if(isShake2Scan){
						if(KeyUtil.isDelay(item)){
							isBLEScan = false;
							if (listener != null) {
								listener.onError(1008, -3002);
							}
						} else {
							if(item.openNoPassword){
								connectByType(item);
							} else {
								isBLEScan = false;
								if (listener != null) {
									listener.onError(1008, -3002);
								}
							}
						}
					} else {
						connectByType(item);
					}
				}
			} else {
				// A discovery result that is not a key ends the scan with -2019 and also clears
				// the scanDevices flag.
				if(listener != null){
					listener.onError(1008, -2019);
				}
				isBLEScan = false;
				from = false;
			}
		}

		@Override
		public void connected() {
			// Type 2 keys need enableNRF before the first write; the 100 ms pause then separates
			// connection from the first write.
			if (mKey != null) {
				if (mKey.type == 2) {
					blueToothAgent.enableNRF();
				}
			}
			AppUtil.sleep(100);
			Logger.LOGI(TAG, "Device connected and write begin");
			sendOpenRequest();
		}

		@Override
		public void read_message(byte[] message, int arg) {
			String hex = AppUtil.bytes2HexString(message);
			Logger.LOGI(TAG,"Read message back" + hex.substring(0, Math.min(160, hex.length())));
			// Updated on every chunk, so the recorded time runs to the last chunk before parsing.
			e_t = System.currentTimeMillis();
			handleResponse(message, arg);
		}

		@Override
		public void write_message(byte[] message) {
		}

		@Override
		public void not_connected() {
			// A failed connection is both reported and saved as a failure record with -2004.
			if (listener != null) {
				listener.onError(1008, -2004);
			}
			recordOpenFailure(-2004);
			blueToothAgent.cancel_service();
			isBLEScan = false;
		}
		@Override
		public void disconnected() {
			// Drops any partial reply so it cannot be joined to the next attempt's bytes.
			rBytes = null;
			blueToothAgent.close_service_ble();
			isBLEScan = false;
		}
	};

	private static SensorEventListener sensorListsner = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent arg0) {
			int type = arg0.sensor.getType();
			float[] values = arg0.values;
			if (type == Sensor.TYPE_ACCELEROMETER) {
				// Gravity alone is about 9.8 m/s², so a device at rest does not trigger; readings
				// of (3, 17, 9) do, because 17 exceeds 16. The work is posted to shake_handler
				// rather than done in the sensor callback.
				if ((Math.abs(values[0]) > 16 || Math.abs(values[1]) > 16 || Math.abs(values[2]) > 16)) {
					shake_handler.sendEmptyMessage(1);
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) { }

	};

	/**
	 * Created with no Looper, so messages run on the looper of the thread that first loads this
	 * class.
	 */
	private static Handler shake_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// ensure that keylist is not empty and bluetooth is enable
				if ( !isBLEScan && (keyList != null && keyList.size() > 0) && blueToothAgent.checkBluetoothEnable()) {
					// ensure that needSensor
					if(needSensor){
						// isShake2Scan makes discovery apply the stricter shake rules; the 500 ms
						// vibration confirms the shake to the user.
						isBLEScan = true;
						isShake2Scan = true;
						vibrator.vibrate(500);
						blueToothAgent.scan();
						if(listener!= null)	listener.scaningDevices();
					}
				}
			}
		}
	};

	/**
	 * Resets both timestamps, then binds the manager to the application context before reading the
	 * app key and uploading pending records; it finally sets init, which openDoor checks.
	 */
	public static synchronized void init(Context context){
		t_s = 0;
		e_t = 0;
		Log.i(TAG, "Miaodou SDK version 1.0.7 init begin");
		APP_CONTEXT = context.getApplicationContext();
		if (APP_CONTEXT != null) {
			blueToothAgent = MDBluetoothManager.getInstance(APP_CONTEXT);
		}
		loadNativeLibrary();
		APP_KEY = readAppKey(context);
		syncRecords();

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		sensorManager.registerListener(sensorListsner,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL); // 注册内置加速传感器监听摇一摇
		// cancel debug log
		Logger.setDebuggable(false);
		init = true;
	}

	/**
	 * Catches Error so that a missing native library does not abort init; the failure is only
	 * logged.
	 */
	private static void loadNativeLibrary() {
		if (isLoadLib) {
			return;
		}
		try {
			System.loadLibrary("miaodou_key_1");
			isLoadLib = true;
		} catch (Error e) {
			Logger.LOGE(TAG, e.getMessage());
		}
	}

	/**
	 * Clearing listener and needSensor stops callbacks and shake scans before the service, sensor
	 * and receiver are released.
	 */
	public static synchronized void unregisterMiaodouAgent() {
		listener = null;
		needSensor = false;
		stopBleService();
		if(sensorManager != null){
			sensorManager.unregisterListener(sensorListsner);
		}
		if (blueToothAgent != null){
			blueToothAgent.unregisterReceiver();
		}
	}


	/**
	 * Asks the user to enable Bluetooth with request code 1028, whose result goes to the activity;
	 * then prepares the manager, attaches btListener and cancels any service left over.
	 */
	public static void registerBluetooth(Activity activity) {
		Logger.LOGI(TAG, "Reg bt begin");
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				activity.startActivityForResult(enableBtIntent, 1028);
			}
		}
		blueToothAgent.initBluetooth();
		blueToothAgent.registerReceiver();
		blueToothAgent.setBTListener(btListener);
		blueToothAgent.cancel_service();
	}

	/**
	 * Marks the scan as explicit so discovery reports the key through findAvaliableKey rather than
	 * connecting.
	 */
	public static void scanDevices(){
		isBLEScan = true;
		from = true;
		blueToothAgent.scan();
		if(listener != null)
			listener.scaningDevices();
	}


	/**
	 * Exceptions are swallowed, so unregistering still goes on to the sensor and receiver even if
	 * stopping the service fails.
	 */
	private static void stopBleService() {
		try {
			blueToothAgent.cancel_service();
			blueToothAgent.stop_ble_service();
		} catch (Exception e) {}
	}

	public static void setMDActionListener(MDActionListener listener) {
		MiaodouKeyAgent.listener = listener;
	}

	public static void setNeedSensor(Boolean flag) {
		needSensor = flag;
	}
	//just make virtual key successfully create for checking
	public static synchronized MDVirtualKey makeVirtualKey(Context context, String userId, String userName, String keyCommunityName, String information){
		MDVirtualKey item = new MDVirtualKey();
		if (AppUtil.isNotEmpty(information)) {
			String[] items = information.split("&#");
			item.userId = userId;
			item.name = userName;
			item.community = keyCommunityName;
			if(items.length >= 6) {
				try {
					item.id = items[0];
					item.address = items[5];
					item.server_ssid = items[2];
					item.server_id = NativeCryptUtil.decrypt(MDVirtualKey.getDBKey(item.id), items[3]);
					item.dataPassword = NativeCryptUtil.decrypt(MDVirtualKey.getDBKey(item.id), items[4]);
					item.time = items[1];
					item.id2 = item.getID2();
					item.appKey = APP_KEY;
					item.appPackage = context.getPackageName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return item;
	}

	/**
	 * Builds the key the same way as makeVirtualKey, then delegates; empty information returns
	 * without any listener callback.
	 */
	public static synchronized void openDoor(Context context, String userId, String userName, String keyCommunityName, String information){
		MDVirtualKey item = new MDVirtualKey();
		Logger.LOGI(TAG, " synchronized open door begin");
		if (AppUtil.isNotEmpty(information)) {
			String[] items = information.split("&#");
			item.userId = userId;
			item.name = userName;
			item.community = keyCommunityName;
			if(items.length >= 6) {
				try {
					item.id = items[0];
					item.address = items[5];
					item.server_ssid = items[2];
					item.server_id = NativeCryptUtil.decrypt(MDVirtualKey.getDBKey(item.id), items[3]);
					item.dataPassword = NativeCryptUtil.decrypt(MDVirtualKey.getDBKey(item.id), items[4]);
					item.time = items[1];
					item.id2 = item.getID2();
					item.appKey = APP_KEY;
					item.appPackage = context.getPackageName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			openDoor(item);
		}
	}

	/**
	 * NRF and CSR keys are only connected while mBLE_enable is set.
	 *
	 * @param item   钥匙
	 */
	public static void openDoor(MDVirtualKey item) {
		// Checks run in order: null key, app key (-1000), delay (-2003), Bluetooth enabled
		// (-2002), address (-2001); the first failure reports and stops.
		if (!init)
			Log.e(MiaodouKeyAgent.TAG, "Init features must be called first!!");
		if (item == null)
			return;
		mKey = item;
		t_s = System.currentTimeMillis();
		String TAG = MiaodouKeyAgent.TAG;
		Logger.LOGI(TAG, "open door begin");
		if (TextUtils.isEmpty(APP_KEY)) {
			Logger.LOGE(TAG, "APP_KEY can not be empty");
			if (listener != null) {
				listener.onError(1008, -1000);
			}
			return;
		} else {
			if (MDNativeKeyUtil.isDelay(item)) {
				if (listener != null) {
					listener.onError(1008, -2003);
				}
				return;
			}

			if (checkBluetoothEnable()) {// 蓝牙开启
				if (TextUtils.isEmpty(item.address)) {// MAC地址为空
					Logger.LOGE(TAG, "target device's mac address is empty");
					if (listener != null) {
						listener.onError(1008, -2001);
					}
				} else {
					t_s = System.currentTimeMillis();
					connectByType(item);
				}
			} else {
				Logger.LOGE(TAG, "device's bluetooth not open");
				if (listener != null) {
					listener.onError(1008, -2002);
				}
			}
		}
	}

	/**
	 * Types 0 and 4 use the classic connection, 2 uses NRF and 3 uses CSR; a key without an
	 * address is looked up with scanItem instead. Other types, or disabled Bluetooth, end with no
	 * callback.
	 */
	private static void connectByType(MDVirtualKey item) {
		String TAG = MiaodouKeyAgent.TAG;
		Logger.LOGI(TAG, "connectItem begin");
		mKey = item;
		switch (item.type) {
			case 0:
				if (blueToothAgent.checkBluetoothEnable()) {
					if (AppUtil.isNotEmpty(item.address)) {
						Logger.LOGI(TAG, "Connect cj begin");
						// The request is built here only to be logged; sendPacket builds it again
						// after connecting.
						Logger.LOGI(TAG,"cj value is " + AppUtil.bytes2HexString(MDKeyProtocol.getInstance().getRequestForOpen(mKey)));
						connectCj();
					} else {
						blueToothAgent.scanItem(item);
					}
				}
				break;
			case 3:
				if (blueToothAgent.checkBluetoothEnable()) {
					if (AppUtil.isNotEmpty(item.address)) {
						Logger.LOGI(TAG, "Connect csr begin");
						connectCsr();
					} else {
						blueToothAgent.scanItem(item);
					}
				}
				break;
			case 2:
				if (blueToothAgent.checkBluetoothEnable()) {
					if (AppUtil.isNotEmpty(item.address)) {
						Logger.LOGI(TAG, "Connect nrf begin");
						connectNrf();
					} else {
						blueToothAgent.scanItem(item);
					}
				}
				break;
			case 4:
				if (blueToothAgent.checkBluetoothEnable()) {
					if (AppUtil.isNotEmpty(item.address)) {
						Logger.LOGI(TAG, "Connect cj begin");
						Logger.LOGI(TAG,"cj value is " + AppUtil.bytes2HexString(MDKeyProtocol.getInstance().getRequestForOpen(mKey)));
						connectCj();
					} else {
						blueToothAgent.scanItem(item);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * An IOException is only logged, so the listener gets no error for this path.
	 */
	private static void connectCj() {
		String address = formatMacAddress(mKey.address);
		try {
			Logger.LOGI(TAG, "connect cj + " + address);
			blueToothAgent.connect(address, mKey);
		} catch (IOException e) {
			Logger.LOGD(TAG, e.toString());
		}
	}

	private static void connectNrf() {
		String address = formatMacAddress(mKey.address);
		if (AppUtil.isNotEmpty(address) && mBLE_enable) {
			blueToothAgent.connectNRF(address);
		} else {
			if (listener != null) {
				listener.onError(1008, -2001);
			}
			// Unlike connectCsr, this failure path also saves a failure record with -2001.
			saveOpenRecord(1, 0L, -2001);
		}
	}

	private static void connectCsr() {
		String address = formatMacAddress(mKey.address);
		if (AppUtil.isNotEmpty(address) && mBLE_enable) {
			blueToothAgent.connectCSR(address);
		} else {
			Logger.LOGI(TAG, "connectCSR error");
			if (listener != null) {
				listener.onError(1008, -2001);
			}
		}
	}

	/**
	 * Turns a bare 12-hex-digit address into colon form, e.g. "A1B2C3D4E5F6" becomes
	 * "A1:B2:C3:D4:E5:F6"; characters after the twelfth are dropped. An address that already
	 * contains colons or is shorter returns null, which connectNrf and connectCsr report as -2001.
	 */
	private static String formatMacAddress(String address) {
		StringBuilder sb_address = new StringBuilder();
		if (AppUtil.isNotEmpty(address) && address.length() >= 12 && address.indexOf(":") == -1) {
			sb_address.append(address.substring(0, 2));
			sb_address.append(":");
			sb_address.append(address.substring(2, 4));
			sb_address.append(":");
			sb_address.append(address.substring(4, 6));
			sb_address.append(":");
			sb_address.append(address.substring(6, 8));
			sb_address.append(":");
			sb_address.append(address.substring(8, 10));
			sb_address.append(":");
			sb_address.append(address.substring(10, 12));
			address = sb_address.toString();
		} else {
			address = null;
		}
		return address;
	}

	protected void playTips(){
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(APP_CONTEXT.getApplicationContext(), alert);
		r.play();
	}

	/**
	 * Returns false when the device has no Bluetooth adapter as well as when it is switched off.
	 */
	public static boolean checkBluetoothEnable() {
		boolean canBleOpen = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isEnabled()) {
				canBleOpen = true;
			}
		}
		return canBleOpen;
	}

	private static void syncRecords() {
		uploadPendingRecords();
	}

	/**
	 * Each cached record id with a saved file is uploaded as a one-element JSON array together
	 * with its id; ids without a file are skipped.
	 */
	private synchronized static void uploadPendingRecords() {
		RecordsCache recordsCache = new RecordsCache(APP_CONTEXT);
		String ids = recordsCache.getAllRecords();
		Logger.LOGI(TAG, "ids: " + ids);
		List<String> idList = recordsCache.getAllRecordsList();
		for (String recordId : idList) {
			FileHelper helper = new FileHelper(APP_CONTEXT, recordId);
			if (helper.bIsFileExist()) {
				Logger.LOGI(TAG, "sync open door info, file exist: " + helper.bIsFileExist());
				String data = " [ " +  helper.getJsonStringFromFile() + " ] ";
				new UploadOpenDoorLogTask(APP_CONTEXT, null).executeTask(new String[]{data, recordId});
			}
		}
	}

	private static String readAppKey(Context context) {
		return readMetaData(context, "MIAODOU_APP_KEY");
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	private static String readMetaData(Context context, String key) {
		String result = null;
		try {
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			result = metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Uses the same type grouping as connectByType, so the write matches the connection that was
	 * opened.
	 */
	private static void sendOpenRequest() {
		if (mKey != null) {
			Logger.LOGD(TAG, "！！！send begin " +(System.currentTimeMillis()-t_s));
			switch (mKey.type) {
			case 2:
				sendNrfPackets();
				break;
			case 3:
				sendCsrPackets();
				break;
			case 0:
			case 4:
				sendPacket();
				break;
			default:
				break;
			}
		} else {
			Logger.LOGD(TAG, "Key error");
		}
	}

	private static void sendPacket() {
		byte[] value = MDKeyProtocol.getInstance().getRequestForOpen(mKey);
		if (value != null) {
			try {
				blueToothAgent.writeMessage(NewKeyPacket.createPacket(value));
			} catch (IOException e) {
				Logger.LOGD(TAG, e.toString());
			}
		}
	}

	private static void sendNrfPackets() {
		//common protocol
		byte[] data = MDKeyProtocol.getInstance().getRequestForOpen(mKey);
		// The chunk count is an integer quotient: a 48-byte request gives chunks 0 to 2, with a 10
		// ms pause after each write.
		int pac_num = data.length / 16;
		for (int i = 0; i < pac_num; i++) {
			blueToothAgent.writeMessageNRF(NewKeyPacket.createPerPacket(data, i));
			AppUtil.sleep(10);
		}
	}

	private static void sendCsrPackets() {
		//common protocol
		byte[] data = MDKeyProtocol.getInstance().getRequestForOpen(mKey);
		int pac_num = data.length / 16;
		for (int i = 0; i < pac_num; i++) {
			blueToothAgent.writeMessageCSR(NewKeyPacket.createPerPacket(data, i));
			AppUtil.sleep(10);
		}
	}

	/**
	 * Types 2 and 3 append each notification and parse once the packet number taken from the
	 * message is "FF" or "03". Types 0 and 4 keep the first _num bytes; once the buffer is longer
	 * than 8 bytes and its last four read as the fixed trailer, four bytes are cut from each end,
	 * so a 20-byte buffer keeps bytes 4 to 15, and the result is parsed.
	 */
	private static void handleResponse(byte[] message, int _num) {
		if (mKey != null) {
			byte[] temp = null;
			switch (mKey.type) {
			case 2:
			case 3:
				rBytes = NewKeyPacket.appendPacket(rBytes, message);
				Logger.LOGI(TAG, "final parsing resbytes " + AppUtil.bytes2HexString(rBytes));
				String pac_num_;
				if (rBytes != null) {
					pac_num_ = NewKeyPacket.parsePacketNumberTair(message);
					Logger.LOGI(TAG, "final parsing string " + pac_num_);
					if (AppUtil.isNotEmpty(pac_num_) && (pac_num_.equals("FF") || pac_num_.equals("03")))
						parseOpenResult();
				}
				break;
			case 0:
			case 4:
				temp = KeyUtil.subBytes(message, 0, _num);
				if (temp != null) {
					rBytes = KeyUtil.add(rBytes, temp);
				}
				if (rBytes != null && rBytes.length > 8) {
					String header = new String(KeyUtil.subBytes(rBytes, rBytes.length - 4, 4));
					if (AppUtil.isNotEmpty(header) && header.equals("95B4")) {
						rBytes = KeyUtil.subBytes(rBytes, 4, rBytes.length - 8);
						parseOpenResult();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The current time in milliseconds is the record id, and it is cached before sending. Without
	 * a network the JSON is written to a file under that id, so uploadPendingRecords can send it
	 * at the next init.
	 */
	private static void saveOpenRecord(int status, long take_time, int error) {
		RecordsCache recordsCache = new RecordsCache(APP_CONTEXT);
		String recordId = String.valueOf(System.currentTimeMillis());
		recordsCache.addRecords(recordId);
		OpenDoorInfo detail = OpenDoorInfo.createOpenDetailRecord(mKey, status, take_time, error);
		if (AppUtil.isNetwork(APP_CONTEXT)) {
			String data = " [ " +  JSONHelper.toJSON(detail) + " ] ";
			new UploadOpenDoorLogTask(APP_CONTEXT, null).executeTask(new String[]{data, recordId});
		} else {
			FileHelper helper = new FileHelper(APP_CONTEXT, recordId);
			helper.SaveLogToLocalDisk(JSONHelper.toJSON(detail));
		}
	}

	private static void recordOpenFailure(int status) {
		saveOpenRecord(1, 0L, status);
	}


	/**
	 * Result "0" is success, saved with the take time (e.g. t_s 1000 and e_t 3500 give 2500;
	 * anything above 99999 is saved as 99999), and it is saved only when a listener is set. "1"
	 * saves status 1, "2" reports -2003, an empty result reports 0 with status 2, and any other
	 * value reports nothing. The buffer is cleared before the checks.
	 */
	private static void parseOpenResult() {
		String reStr = "";
		if (mKey != null) {
			reStr = MDKeyProtocol.getInstance().parseOpen(rBytes, mKey);
			Logger.LOGI(TAG, "parsing status" + reStr);
			rBytes = null;
			if (AppUtil.isNotEmpty(reStr)) {
				if (reStr.equals("0")) {
					// 开门成功
					if (listener != null) {
						Logger.LOGI(TAG, "open door done, time spend: " + (e_t - t_s));
						if((e_t - t_s) > 4000) Logger.LOGI(TAG,"Take too much time");
						if((e_t - t_s) > 99999){
							Logger.LOGI(TAG,"Time error, done at " + e_t + " begin at " + t_s);
							saveOpenRecord(0, 99999L, 0);
						} else {
							saveOpenRecord(0, e_t - t_s, 0);
						}
						listener.onComplete(1008, mKey);
					}
				} else if (reStr.equals("1")) {
					if (listener != null) {
						listener.onError(1008, 0);
					}
					saveOpenRecord(1, e_t - t_s, 0);
				} else if (reStr.equals("2")) {
					if (listener != null) {
						listener.onError(1008, -2003);
					}
					saveOpenRecord(2, e_t - t_s, -2003);
				}
			} else {
				if (listener != null) {
					listener.onError(1008, 0);
				}
				saveOpenRecord(2, e_t - t_s, 0);
			}
		}
		// Cleared on every path, so a new shake or scan can start after any result.
		isBLEScan = false;
	}
}
