/*
 * Builds a grid of setting tiles from two parallel arrays of names and images, and shows a warning
 * badge on tiles whose feature is currently on. getView inflates a tile or reuses one, fills its
 * icon and label by position, then passes the label to setBadgeView. Wi-Fi state is read from the
 * system when each tile is bound, while Bluetooth, hotspot, NFC and GPS come from static flags on
 * MainActivity, so badges only change when the grid is redrawn.
 */
package com.dorlelin.adapter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.security.mobile.MainActivity;
import com.security.mobile.R;
import com.whitebyte.wifihotspotutils.WifiApManager;

public class SettingGridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * settingName sets the tile count, and settingImages is indexed by the same position, so it
	 * must be at least as long.
	 */
	private String[] settingName;
	private int[] settingImages;
	private LayoutInflater layoutInflater;
	private WifiManager wifiManager;
	private WifiApManager wifiApManager;

	public SettingGridViewAdapter(Context context,  String[] settingsName, int[] settingsImages) {
		this.context = context;
		this.settingName = settingsName;
		this.settingImages = settingsImages;
		this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.wifiManager = (WifiManager)context.getSystemService(context.WIFI_SERVICE);
		this.wifiApManager = new WifiApManager(context);
	}

	@Override
	public int getCount() {
		return settingName.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A null view means there is no recycled tile, so one is inflated and its child lookups
		// are cached in a ViewHolder tag for later reuse.
		if (view==null) {
			viewHolder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.gridview_adapter_setting, null);
			viewHolder.settingIV = (ImageView)view.findViewById(R.id.id_setting_iv);
			viewHolder.settingTV = (TextView)view.findViewById(R.id.id_setting_tv);
			viewHolder.badgeView = (TextView)view.findViewById(R.id.id_badgeicon);
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.settingIV.setImageResource(settingImages[position]);
		viewHolder.settingTV.setText(settingName[position]);
		// Visibility is set on every bind, so a recycled tile whose label matches one of the five
		// names never keeps the previous tile's badge.
		setBadgeView(settingName[position], viewHolder.badgeView);
		return view;
	}
	private class ViewHolder{
		private ImageView settingIV;
		private TextView settingTV;
		private TextView badgeView;
	}

	// Marks settings that are currently enabled with a warning badge
	private void setBadgeView(String menuName, TextView badgeView){
		// equalsIgnoreCase needs the whole string to match, so "wi-fi" matches this branch but
		// "Wi-Fi hotspot" falls through to its own branch. Labels matching no branch leave the
		// badge as it was.
		if(menuName.equalsIgnoreCase("Wi-Fi")){
			if (wifiManager.isWifiEnabled()) {
				badgeView.setBackgroundResource(R.drawable.redwarning);
				badgeView.setVisibility(View.VISIBLE);
			}else{
				badgeView.setVisibility(View.GONE);				
			}
		}else if(menuName.equalsIgnoreCase("Bluetooth")){
			if(MainActivity.is_bluethooth_enable){
				badgeView.setBackgroundResource(R.drawable.redwarning);
				badgeView.setVisibility(View.VISIBLE);
			}else{
				badgeView.setVisibility(View.GONE);				
			}
		}else if(menuName.equalsIgnoreCase("Wi-Fi hotspot")){
			if(MainActivity.is_wifi_hotspot_enable){
				badgeView.setBackgroundResource(R.drawable.redwarning);
				badgeView.setVisibility(View.VISIBLE);
			}else{
				badgeView.setVisibility(View.GONE);				
			}
		}else if(menuName.equalsIgnoreCase("NFC")){
			if(MainActivity.is_NFC_enable){
				badgeView.setBackgroundResource(R.drawable.redwarning);
				badgeView.setVisibility(View.VISIBLE);
			}else{
				badgeView.setVisibility(View.GONE);
			}
		}else if(menuName.equalsIgnoreCase("GPS")){
			if(MainActivity.is_gps_enable){
				badgeView.setBackgroundResource(R.drawable.redwarning);
				badgeView.setVisibility(View.VISIBLE);
			}else{
				badgeView.setVisibility(View.GONE);
			}
		}
	}
}
