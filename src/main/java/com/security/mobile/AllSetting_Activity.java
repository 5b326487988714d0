/*
 * Presents a security-settings screen: switches that show and change the Wi-Fi, Bluetooth and
 * hotspot radios, a read-only GPS switch, and expandable cards for other settings. onCreate hands
 * this activity to the receiver classes' static setters and wires each radio switch to a listener
 * that changes the radio and shows or hides its alert icon. It then puts each switch and icon in
 * the current device state. The NetworkConnectionInterface callbacks set the matching switch from
 * outside, and onClick turns icon taps into warning dialogs. The card handlers flip per-card flags
 * to swap a short message for a longer one, and onStart reports a screen view to analytics.
 */
package com.security.mobile;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.galtenia.nfc.BluetoothBroadCastReceiver;
import com.galtenia.nfc.GpsLocationReceiver;
import com.galtenia.nfc.NetworkConnectionInterface;
import com.galtenia.nfc.WiFiBroadCastReceiver;
import com.galtenia.nfc.WifiApmBroadCastReceiver;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.securityapp.android.utils.Utils;
import com.whitebyte.wifihotspotutils.WifiApManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AllSetting_Activity extends Activity  implements OnClickListener, NetworkConnectionInterface
{
	Context context;
	public static boolean is_NFC_enable=false;
	public static boolean is_wifi_enable=false;
	public static boolean is_bluethooth_enable=false;
	/**
	 * Written in onCreate from the GPS provider state and read by updateNetworkConnectiongps to
	 * choose the GPS icon's visibility; being static, one value is shared by every instance of
	 * this activity.
	 */
	public static boolean is_gps_enable=false;
	public static boolean is_wifi_hotspot_enable=false;
  ExpandableListView expListView;
  Switch toggle;
  Switch toggle_gps_switch;
  Switch togglebluetooth;
  Switch togglewifi_hotspot;
  List<String> groupList;
  List<String> childList;
  Map<String, List<String>> childCollection;
  
  /**
   * Mirrors the Wi-Fi switch position and is read by the wiv branch of onClick.
   */
  private boolean wifi_status = false;
  /**
   * Mirrors the Bluetooth switch position and is read by the biv branch of onClick.
   */
  private boolean alert_bluetooth = false;
  private boolean alert_wifihotspots = false;
  private ImageView alert_giv;
  /**
   * Each card flag is true while its card shows the short message; the card's *_click method flips
   * it and swaps the views, so the flag and the visible views change together.
   */
  private boolean screenlockFlag = true;
  private boolean mobiledataFlag = true;
  private boolean encryptsdFlag = true;
  private boolean gpsFlag = true;
  private boolean vpnFlag = true;
  private boolean encryptdeviceFlag = true;
  private boolean unknownsourceFlag = true;
  private boolean usbdebugFlag = true;
  
  private WifiManager wifiManager;
  private WifiApManager wifiApManager;
	    
				
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_setting);
		
		// Each receiver class gets this activity through a static setter; the update* methods
		// below implement NetworkConnectionInterface, and each one sets the matching switch.
		WifiApmBroadCastReceiver.setWifiHotspot(this);
		WiFiBroadCastReceiver.setWiFiActivity(this);
		BluetoothBroadCastReceiver.setBluetoothActivity(this);
		GpsLocationReceiver.setgpsActivity(this);
		
		wifiManager=(WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiApManager=new WifiApManager(this);
		
		final ImageView alert_wifi = findViewById(R.id.wiv);
		final ImageView alert_bluethooth = findViewById(R.id.biv);
		final ImageView alert_wifihotspot = findViewById(R.id.wivf);
		toggle=findViewById(R.id.wifi_switch);
		
		// The listener is attached before the initial setChecked below, so if that call changes
		// the switch it runs this listener too; toggleWiFi then finds Wi-Fi already in the
		// requested state and does nothing, and only wifi_status and the icon update.
		toggle.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if(isChecked)
				{
					toggleWiFi(true);
					wifi_status = true;
					alert_wifi.setVisibility(View.VISIBLE);
				}
				else
				{
					toggleWiFi(false);
					wifi_status = false;
					alert_wifi.setVisibility(View.GONE);
				}
				
			}

		});
		alert_wifi.setOnClickListener(this);
		toggle.setChecked(wifiManager.isWifiEnabled());
		// setChecked fires no listener when the state doesn't change, so the icon has to be hidden
		// here by hand for the Wi-Fi-off case.
		if(wifiManager.isWifiEnabled()==false)
		{
			alert_wifi.setVisibility(View.GONE);
		}
		
		togglebluetooth = findViewById(R.id.bluetooth_switch);
		// As with Wi-Fi, this listener is attached before the initial setChecked, so a change
		// there reaches toggleBluthooth, which sees Bluetooth already in the requested state and
		// makes no call.
		togglebluetooth.setOnCheckedChangeListener(new OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if(isChecked)
				{
					toggleBluthooth(true);
					alert_bluetooth = true;
                    alert_bluethooth.setVisibility(View.VISIBLE);
				}
				else
				{
					toggleBluthooth(false);
					alert_bluetooth=false;
					alert_bluethooth.setVisibility(View.GONE);
				    
				}
				
			}
		});
		
		alert_bluethooth.setOnClickListener(this);
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter.
		togglebluetooth.setChecked(bluetoothAdapter != null && bluetoothAdapter.isEnabled());
		// Sets the icon directly for both outcomes, because the initial setChecked only runs the
		// listener when it changes the switch.
		if(bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
		{
				alert_bluethooth.setVisibility(View.GONE);
		}
		else
		{
			 alert_bluethooth.setVisibility(View.VISIBLE);
			
		}
		
		togglewifi_hotspot = findViewById(R.id.wifi_hotspot_switch);
		// Unlike the other switches, the initial state is set before the listener is attached, so
		// opening the screen never calls setWifiApEnabled; the icon visibility is set separately
		// below for that reason.
		togglewifi_hotspot.setChecked(wifiApManager.isWifiApEnabled());
		togglewifi_hotspot.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked)
			{
				if (isChecked)
				{
					// Passes a null configuration argument and the wanted on or off state to
					// WifiApManager.
					wifiApManager.setWifiApEnabled(null, true);
					alert_wifihotspot.setVisibility(View.VISIBLE);
				}
				else
				{
					wifiApManager.setWifiApEnabled(null, false);
					alert_wifihotspot.setVisibility(View.GONE);
				}
			}
        });
		
		if(wifiApManager.isWifiApEnabled())
		{
			alert_wifihotspot.setVisibility(View.VISIBLE);
		}
		else
		{
			alert_wifihotspot.setVisibility(View.GONE);
		}
		alert_wifihotspot.setOnClickListener(this);

		toggle_gps_switch = findViewById(R.id.gps_switch);
		alert_giv = findViewById(R.id.giv);
		// Reads the GPS provider once on creation; the result goes to the static flag before
		// updateNetworkConnectiongps is called, because that method picks the icon from the flag.
		is_gps_enable = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
		updateNetworkConnectiongps(is_gps_enable);
	
		 TextView sceenlock_text = findViewById(R.id.sceenlock_switch);

		
	
	}

	
	@Override
	protected void onStart()
	{
		super.onStart();
	
		
		// Runs on every onStart, so a screen view is sent each time the activity becomes visible
		// again, not only on first creation.
		Tracker tracker = ((MyApplication)getApplication()).getTracker(MyApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(getResources().getString(R.string.AllSetting_Activity));
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	public void toggleWiFi(boolean status)
	{
		// Fetches its own WifiManager rather than using the field, and only calls setWifiEnabled
		// when the current state differs from status, so repeated calls with the same value make
		// no system call.
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if (status == true && !wifiManager.isWifiEnabled()) 
		{
			wifiManager.setWifiEnabled(true);  
		} 
		else if (status == false && wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(false);  
		}
	}
	
	public void toggleBluthooth(boolean status)
	{
		// getDefaultAdapter returns null on hardware without Bluetooth; the early return makes
		// this method do nothing there, and enable or disable is only called when the state must
		// change.
		BluetoothAdapter bluetoothAdapter  = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null)
		{
			return;
		}
		if (status == true && !bluetoothAdapter.isEnabled()) 
		{
			bluetoothAdapter.enable();
		} 
		else if (status == false && bluetoothAdapter.isEnabled())
		{
			bluetoothAdapter.disable();  
		}
	}
	
	/**
	 * Builds a new childList on each call, dropping the previous one, with the strings in array
	 * order; an empty array gives an empty list.
	 */
	private void loadChild(String[] children) {
		childList = new ArrayList<String>();
		for (String child : children)
			childList.add(child);
	}
	
	private void setGroupIndicatorToRight() {
		/* Get the screen width */
		DisplayMetrics dm = new DisplayMetrics();
		// Places the group indicator between 35 dp and 5 dp in from the right edge of the screen;
		// for example, a 1080-pixel-wide screen at density 2.0 gives bounds 1080 - 70 = 1010 to
		// 1080 - 10 = 1070.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		expListView.setIndicatorBounds(width - getPixelsFromDips(35), width
				- getPixelsFromDips(5));
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For example, 35
	 * at density 2.0 gives 70.5, which becomes 70.
	 */
	public int getPixelsFromDips(float dips) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (dips * scale + 0.5f);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning true makes the inflated menu show.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Routes taps on the three alert icons, which onCreate registers with this listener; each
		// case opens a warning dialog through Utils.launchDialog.
		switch(v.getId())
		{
		case R.id.wiv :
			if(wifi_status == true)
			{
				Utils.launchDialog(this, "Alert!", "Your WiFi is ON! Make sure you are connected with secured network when you are in Public WiFi zone. Turn OFF!, If not in use.");
				break; 
			}
			else
			{
				Utils.launchDialog(this, "Alert!", "Your WiFi is ON! Make sure you are connected with secured network when you are in Public WiFi zone. Turn OFF!, If not in use.");
			}
			break;
			
		case R.id.biv:
		  
			if(alert_bluetooth== true)
			{
				Utils.launchDialog(this, "Alert!", "Your Bluetooth is ON!. Make sure your device is paired with known and secured devices only. Turn OFF!, If not in use.");
			}
			else
			{
			Utils.launchDialog(this, "Alert!", "Your Bluetooth is ON!. Make sure your device is paired with known and secured devices only. Turn OFF!, If not in use.");
			}
			break;
			
		case R.id.wivf:
		  
			if(alert_wifihotspots== true)
			{
				Utils.launchDialog(this, "Alert!", "Your WiFi Hotspot is ON! Make sure you have allowed known/secured devices to access the hotspot.");
			}
			else
			{
			Utils.launchDialog(this, "Alert!", "Your WiFi Hotspot is ON! Make sure you have allowed known/secured devices to access the hotspot.");
			}
			break;
			
			
		}

	}
	

	/**
	 * This handler and the six after it take a View, the signature a layout android:onClick
	 * attribute needs, and each opens a "Do you want to Navigate?" dialog through a Utils helper.
	 */
	public void mobile_data(View v)
	{
		Utils.launchDialogmobile_data(this, "Alert!", "Do you want to Navigate?");
	}
	
	public void encrypt_SD_Card(View v)
	{
		Utils.launchDialogencrypt_SD_Card(this, "Alert!", "Do you want to Navigate?");
	}
	
	/**
	 * Uses the same Utils helper as encrypt_SD_Card, so the dialog behaves as that one does.
	 */
	public void encrypt_device(View v)
	{
		Utils.launchDialogencrypt_SD_Card(this, "Alert!", "Do you want to Navigate?");
	}
	
	public void unknown_source(View v)
	{
		// Also uses the encrypt_SD_Card helper.
		Utils.launchDialogencrypt_SD_Card(this, "Alert!", "Do you want to Navigate?");
	}
	
	public void vpn_Setting_click(View v)
	{
		Utils.launchDialogvpn_Setting_click(this, "Alert!", "Do you want to Navigate?");
	}
	
	public void gps(View v)
	{
		Utils.launchDialogforGPS(this, "Alert!", "Do you want to Navigate?");
	}
	
	public void setting_security(View v)
	{
		Utils.launchDialogforsecurity(this, "Alert!", "Do you want to Navigate?");
	}

	@Override
	public void updateNetworkConnection(boolean isEnable)
	{
		// setChecked runs the Wi-Fi listener when the state changes, which calls toggleWiFi with
		// the value the radio already has, so only wifi_status and the icon change.
		toggle.setChecked(isEnable);
	}


    @Override
    public void updateNetworkConnectionbluetooth(boolean isEnable)
	{
    	// Through the Bluetooth listener this also updates alert_bluetooth and the Bluetooth icon
    	// whenever the switch changes.
    	togglebluetooth.setChecked(isEnable);
		
	}


    @Override
    public void updateNetworkConnectiongps(boolean isEnable)
	{
    	// The switch is enabled only for the setChecked call and then disabled again, so the user
    	// can't flip it and it only mirrors the provider state passed in.
    	toggle_gps_switch.setEnabled(true);
		toggle_gps_switch.setChecked(isEnable);
		toggle_gps_switch.setEnabled(false);
    	// The alert icon follows is_gps_enable, not the isEnable argument.
    	if(is_gps_enable)
		{
			alert_giv.setVisibility(View.VISIBLE);
		}
		else
		{
			alert_giv.setVisibility(View.GONE);
		}

		
	}


    @Override
    public void updateWifiHotspot(boolean isEnable)
	{
    	// The hotspot listener runs if this changes the switch, so setWifiApEnabled is called with
    	// the state just reported.
    	togglewifi_hotspot.setChecked(isEnable);
		
	}
    
    /**
     * On the first tap, screenlockFlag goes from true to false and the short message is swapped
     * for the long one plus its button; a second tap reverses both.
     */
    public void sceenlock_click(View v)
    {
    	if(screenlockFlag == true)
    	{
    		screenlockFlag = false;
    		findViewById(R.id.sceenlock_massage).setVisibility(View.GONE);
			findViewById(R.id.sceenlock_massage1).setVisibility(View.VISIBLE);
			findViewById(R.id.sceenlock_button).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		screenlockFlag = true;
    		findViewById(R.id.sceenlock_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.sceenlock_massage1).setVisibility(View.GONE);
			findViewById(R.id.sceenlock_button).setVisibility(View.GONE);
    	}
    	
    }
    
    /**
     * Restores the collapsed views but leaves screenlockFlag as it is, so the next sceenlock_click
     * still takes whichever branch the flag selects.
     */
    public void sceenlock_click_again(View v)
    {
   		findViewById(R.id.sceenlock_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.sceenlock_massage1).setVisibility(View.GONE);
			findViewById(R.id.sceenlock_button).setVisibility(View.GONE);
    }
    
    /**
     * Same expand and collapse pattern as sceenlock_click, driven by mobiledataFlag.
     */
    public void mobiledata_click(View v)
    {
    	if(mobiledataFlag == true)
    	{
    		mobiledataFlag = false;
    		findViewById(R.id.mobiledata_massage).setVisibility(View.GONE);
			findViewById(R.id.mobiledata_massage1).setVisibility(View.VISIBLE);
			findViewById(R.id.mobiledata_button).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		mobiledataFlag = true;
    		findViewById(R.id.mobiledata_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.mobiledata_massage1).setVisibility(View.GONE);
			findViewById(R.id.mobiledata_button).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Collapses the mobile data card without touching mobiledataFlag.
     */
    public void mobiledata_click_again(View v)
    {
   		findViewById(R.id.mobiledata_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.mobiledata_massage1).setVisibility(View.GONE);
			findViewById(R.id.mobiledata_button).setVisibility(View.GONE);
    }
    
    /**
     * Same expand and collapse pattern, driven by encryptsdFlag.
     */
    public void encryptsd_click(View v)
    {
    	if(encryptsdFlag == true)
    	{
    		encryptsdFlag = false;
    		findViewById(R.id.encryptsd_massage).setVisibility(View.GONE);
			findViewById(R.id.encryptsd_massage1).setVisibility(View.VISIBLE);
			findViewById(R.id.encryptsd_button).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		encryptsdFlag = true;
    		findViewById(R.id.encryptsd_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.encryptsd_massage1).setVisibility(View.GONE);
			findViewById(R.id.encryptsd_button).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Collapses the SD card card without touching encryptsdFlag.
     */
    public void encryptsd_click_again(View v)
    {
   		findViewById(R.id.encryptsd_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.encryptsd_massage1).setVisibility(View.GONE);
			findViewById(R.id.encryptsd_button).setVisibility(View.GONE);
    }
    
    
    /**
     * Same expand and collapse pattern, driven by gpsFlag; the read-only GPS switch is not
     * affected.
     */
    public void gps_click(View v)
    {
    	if(gpsFlag == true)
    	{
    		gpsFlag = false;
    		findViewById(R.id.gps_massage).setVisibility(View.GONE);
			findViewById(R.id.gps_massage1).setVisibility(View.VISIBLE);
			findViewById(R.id.gps_button).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		gpsFlag = true;
    		findViewById(R.id.gps_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.gps_massage1).setVisibility(View.GONE);
			findViewById(R.id.gps_button).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Collapses the GPS card without touching gpsFlag.
     */
    public void gps_click_again(View v)
    {
   		findViewById(R.id.gps_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.gps_massage1).setVisibility(View.GONE);
			findViewById(R.id.gps_button).setVisibility(View.GONE);
    }
    
    
    /**
     * Same expand and collapse pattern, driven by vpnFlag.
     */
    public void vpn_click(View v)
    {
    	if(vpnFlag == true)
    	{
    		vpnFlag = false;
    		findViewById(R.id.vpn_massage).setVisibility(View.GONE);
			findViewById(R.id.vpn_massage1).setVisibility(View.VISIBLE);
			findViewById(R.id.vpn_button).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		vpnFlag = true;
    		findViewById(R.id.vpn_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.vpn_massage1).setVisibility(View.GONE);
			findViewById(R.id.vpn_button).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Collapses the VPN card without touching vpnFlag.
     */
    public void vpn_click_again(View v)
    {
   		findViewById(R.id.vpn_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.vpn_massage1).setVisibility(View.GONE);
			findViewById(R.id.vpn_button).setVisibility(View.GONE);
    }
    
    /**
     * Swaps only the two message views, because this card has no button to show or hide.
     */
    public void usbdebug_click(View v)
    {
    	if(usbdebugFlag == true)
    	{
    		usbdebugFlag = false;
    		findViewById(R.id.usbdebug_massage).setVisibility(View.GONE);
			findViewById(R.id.usbdebug_massage1).setVisibility(View.VISIBLE);
			
    	}
    	else
    	{
    		usbdebugFlag = true;
    		findViewById(R.id.usbdebug_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.usbdebug_massage1).setVisibility(View.GONE);
		
    	}
    }
    
    /**
     * Collapses the USB debugging card without touching usbdebugFlag.
     */
    public void usbdebug_click_again(View v)
    {
   		findViewById(R.id.usbdebug_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.usbdebug_massage1).setVisibility(View.GONE);
    }
    
    
    /**
     * Same expand and collapse pattern, driven by encryptdeviceFlag.
     */
    public void encryptdevice_click(View v)
    {
    	if(encryptdeviceFlag == true)
    	{
    		encryptdeviceFlag = false;
    		findViewById(R.id.encryptdevice_massage).setVisibility(View.GONE);
			findViewById(R.id.encryptdevice_massage1).setVisibility(View.VISIBLE);
			findViewById(R.id.encryptdevice_button).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		encryptdeviceFlag = true;
    		findViewById(R.id.encryptdevice_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.encryptdevice_massage1).setVisibility(View.GONE);
			findViewById(R.id.encryptdevice_button).setVisibility(View.GONE);
    	}
    }
    
    /**
     * Collapses the device encryption card without touching encryptdeviceFlag.
     */
    public void encryptdevice_click_again(View v)
    {
   		findViewById(R.id.encryptdevice_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.encryptdevice_massage1).setVisibility(View.GONE);
			findViewById(R.id.encryptdevice_button).setVisibility(View.GONE);
    }
    
    /**
     * Same expand and collapse pattern, driven by unknownsourceFlag.
     */
    public void unknownsource_click(View v)
    {
    	if(unknownsourceFlag == true)
    	{
    		unknownsourceFlag = false;
    		findViewById(R.id.unknownsource_massage).setVisibility(View.GONE);
			findViewById(R.id.unknownsource_massage1).setVisibility(View.VISIBLE);
			findViewById(R.id.unknownsource_button).setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		unknownsourceFlag = true;
    		findViewById(R.id.unknownsource_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.unknownsource_massage1).setVisibility(View.GONE);
			findViewById(R.id.unknownsource_button).setVisibility(View.GONE);
    	}
    }
		
	/**
	 * Collapses the unknown sources card without touching unknownsourceFlag.
	 */
	public void unknownsource_click_again(View v)
    {
   		findViewById(R.id.unknownsource_massage).setVisibility(View.VISIBLE);
			findViewById(R.id.unknownsource_massage1).setVisibility(View.GONE);
			findViewById(R.id.unknownsource_button).setVisibility(View.GONE);
    }
}
