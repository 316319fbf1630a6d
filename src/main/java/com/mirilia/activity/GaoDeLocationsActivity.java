/*
 * Shows a destination passed in the launching intent (title, address, latitude, longitude) on an
 * AMap view and tracks the device's own position so route screens can be opened from it. onCreate
 * hands the MapView its lifecycle first; initView then reads the extras, centres the camera on the
 * destination and adds its marker, and starts continuous location updates. Each successful fix in
 * onLocationChanged overwrites the current-position fields, the static copies in MyApplication and
 * startAddress, which onClick later packs into intents for BasicNaviActivity or RouteActivity. The
 * remaining lifecycle overrides forward to the MapView, and onDestroy also tears down the location
 * client.
 */
package com.mirilia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.mirilia.R;
import com.mirilia.base.MyApplication;
import com.mirilia.gaodemap.BasicNaviActivity;
import com.mirilia.gaodemap.RouteActivity;

public class GaoDeLocationsActivity extends Activity implements AMapLocationListener,View.OnClickListener{

	private MapView mapView;
	private String title;
	private String address;
	private Button map_drive;
	private Button map_transit;
	private Button map_walk;
	private String startAddress;
	private AMap aMap;
	
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
	
    /**
     * Current-position and destination coordinates; the current pair stays 0 until the first
     * successful fix, so a drive tap before then sends 0,0 as the start.
     */
    private double  location_latitude=0;  //当前位置纬度
    private double  end_longitude=0;       //目的地经度
    private double  end_latitude=0;       //目的地纬度
    private double  location_longitude=0; //当前位置经度
    public LatLng startLat=null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);
		mapView = (MapView) findViewById(R.id.bmapView);
		// The MapView has to receive onCreate here, before initView asks it for its map, and it
		// needs every later lifecycle call forwarded below.
		mapView.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		address = intent.getStringExtra("address");
		
		// A missing extra falls back to 0, which puts the camera and marker at latitude 0,
		// longitude 0.
		end_longitude = intent.getDoubleExtra("longitude",0);       
	    end_latitude = intent.getDoubleExtra("latitude",0);      
		
		findViewById(R.id.backpress).setOnClickListener(this);
		TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
		title_txt_center.setText(title);

		map_drive = (Button) findViewById(R.id.map_drive);
		map_drive.setOnClickListener(this);
		map_transit = (Button) findViewById(R.id.map_transit);
		map_transit.setOnClickListener(this);
		map_walk = (Button) findViewById(R.id.map_walk);
		map_walk.setOnClickListener(this);
		
		// aMap is null on the first pass, so the camera setup and marker are added once per
		// activity instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		
		// The listener and options are set before startLocation so the first fix is delivered to
		// onLocationChanged with the intended settings.
		locationClient = new AMapLocationClient(GaoDeLocationsActivity.this);
		//初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(this);
        
        // initOption must run before setLocationOption, because the option object's values are
        // applied to the client at that call.
        initOption();
    
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
	}
	
	/**
	 * 设置一些amap的属性
	 */
	private void initOption() {
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置返回地址信息
		locationOption.setNeedAddress(true);
		// 设置持续定位
		locationOption.setOnceLocation(false);
		// 设置强制刷新WIFI
		locationOption.setWifiActiveScan(true);
		// 设置不允许模拟位置
		locationOption.setMockEnable(false);
		// 设置定位间隔,单位毫秒
		locationOption.setInterval(2000);
	}
	 
	/**
	 * 设置放大级别
	 */
	private void setUpMap(){
		// Jumps to zoom 2 at once and then animates over one second to the destination at zoom 18,
		// so the view sweeps in from a wide world view.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(2));
		changeCamera(
				CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(end_latitude,end_longitude),
						18, 0, 30)), null);
		drawMarkers(); // 往地图上添加marker
	}

	/**
	 * change the map view angle
	 * 改变摄像头视图的角度
	 * @param update
	 * @param callback
	 */
	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// The animation lasts 1000 ms; callback may be null, as setUpMap passes it, in which case
		// nothing is notified when it ends.
		aMap.animateCamera(update, 1000, callback);
	}
	
	/**
	 * 在地图上绘制目的地的标记
	 */
	public void drawMarkers() {
		// The marker sits at the same end coordinates the camera targets and uses the address
		// extra as its info-window title.
		Marker marker = aMap.addMarker(new MarkerOptions()
				.position(new LatLng(end_latitude,end_longitude))
				.title(address)
				.icon(BitmapDescriptorFactory.defaultMarker(210.0F))
				.draggable(true));
		// Opens the info window immediately, so the address shows without the user tapping the
		// marker.
		marker.showInfoWindow();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_drive:
			// Driving navigation gets both coordinate pairs as doubles, not addresses.
			Intent intent = new Intent(this,BasicNaviActivity.class);
			intent.putExtra("end_latitude", end_latitude);
			intent.putExtra("end_longitude",end_longitude);
			intent.putExtra("location_latitude", location_latitude);
			intent.putExtra("location_longitude",location_longitude);
			startActivity(intent);
			break;
		case R.id.map_transit:
			Log.i("map_search_button", "map_search_button");
			Intent transitIntent = new Intent(GaoDeLocationsActivity.this,RouteActivity.class);
			// Transit uses routeType 3 and walking uses 1; both pass the text addresses, but
			// transit ends at the address extra while walking ends at the title extra.
			transitIntent.putExtra("routeType",3);
			// startAddress is null until a fix with an address has arrived.
			transitIntent.putExtra("startAddress",startAddress);
			transitIntent.putExtra("endAddress",address);
			startActivity(transitIntent);
			break;
		case R.id.map_walk:
			Intent walkIntent = new Intent(GaoDeLocationsActivity.this,RouteActivity.class);
			walkIntent.putExtra("routeType",1);
			walkIntent.putExtra("startAddress",startAddress);
			walkIntent.putExtra("endAddress",title);
			startActivity(walkIntent);
			break;
		case R.id.backpress:
			finish();
			break;
		}
	}
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
            // Error code 0 means a valid fix; any other code is only logged, and the last good
            // position stays in place.
            if (amapLocation.getErrorCode() == 0) {
                //定位成功，保存当前位置
            	MyApplication.latitude=amapLocation.getLatitude();
            	MyApplication.longitude=amapLocation.getLongitude();
				location_latitude = amapLocation.getLatitude();
				location_longitude = amapLocation.getLongitude();
				startAddress= amapLocation.getAddress();
				System.out.println("定位经纬度经度"+amapLocation.getLongitude()+"纬度"+amapLocation.getLatitude());
            } else {
              
              //显示错误信息ErrCode是错误码，errInfo是错误信息
              Log.e("AmapError","location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo());
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		//销毁定位客户端
		if(null != locationClient){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
	}
}
