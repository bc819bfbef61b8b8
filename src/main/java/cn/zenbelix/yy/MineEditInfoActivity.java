/*
 * Shows and edits the current player's profile: the name, the region and, for the parent role, a
 * list of children. On create it reads the stored player, builds the header fragment and the name
 * row, then asks the server for the province list. Each province in that reply triggers its own
 * area request. Only once every province's areas are stored in areaArray and areaIdArray is the
 * region popup built and the loading dialog closed. A new name, or a region confirmed in the
 * popup, is sent through updateUserInfo, and the server's what-36 reply saves the fields locally.
 * When the player has no area name, the device location is looked up and the server turns it into
 * an area (what 27).
 */
package cn.zenbelix.yy;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSBaby;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.fragment.BaseFragmentActivityNormal;
import cn.zenbelix.yy.fragment.FragmentCommonEditText;
import cn.zenbelix.yy.fragment.FragmentCommonHead;
import cn.zenbelix.yy.fragment.FragmentCommonLocation;
import cn.zenbelix.yy.fragment.FragmentMine;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the name row, the location row, the popup's confirm button and
 * the add-child text.
 */
public class MineEditInfoActivity extends BaseFragmentActivityNormal implements FragmentCommonHead.FCommonHeadClickListener, View.OnClickListener, FragmentCommonEditText.FCommonEditTextClickListener  {
	
	private Application application;
	private FragmentCommonEditText fragmentName;
	private FragmentCommonLocation fragmentLocation;
	private FragmentCommonHead fragmentHead;
	private RelativeLayout layout_name;
	private RelativeLayout layout_location;
	private PopupWindow  location_ppw;
	/**
	 * Set in onCreate to the stored profile name, or "" when there is none; updateUserInfo sends
	 * whatever this holds.
	 */
	private String name=null;
	private String AreaName=null;
	private String provinceName=null;
	private Double lantitude=null;
	private Double longtitude=null;
	private MSHttpHandler httpHandler;
	public LocationClient mLocationClient = null;
    public MyLocationListener myListener ;
    private MSPlayer msPlayer;
    private TextView tv_username,tv_baby,tv_addChild;
    private ListView lv_childs;
	private List<String> province_list = new ArrayList<String>();
	private List<String> provinceId_list = new ArrayList<String>();
	private List<String> areaId_list = new ArrayList<String>();
	private List<String> area_list = new ArrayList<String>();
	private Spinner sp_province,sp_area;
	/**
	 * Both ids stay 1 until initArea copies the player's stored province and area into them.
	 */
	private int provinceId=1;
	private int areaId=1;
	private List<MSBaby> childsList;
	private List<String> nameList= new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private String[] provinceNameArray;
	//编辑姓名回调
	DialogUtils.EditTextListener editTextListener = new DialogUtils.EditTextListener() {
		// Called when the edit dialog confirms. The row is updated first, and name is assigned
		// before updateUserInfo, because that call reads the field to build the request.
		public void EditClick(String content,View v) {
			initIncludeView(layout_name, R.string.str_name, content);
			name=content;
			updateUserInfo("1");
			// Tells the mine page to redraw its header with the new name.
			FragmentMine.refresh_header=true;
		}
	};
	//点击取消
	DialogUtils.OnClickNoListener clickNoListener  = new DialogUtils.OnClickNoListener() {
		public void onClickNo(View v) {
				
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.mine_editinfo2);
		setBaseTitleById(R.string.str_userInfo);
		// The stored player supplies the name, the region and the role for the rest of the screen.
		msPlayer = MSPlayer.currentMSPlayer(this);
		name=msPlayer.profileName==null?"":msPlayer.profileName;
		initView2();
		initHttp();
		application=this.getApplication();
	}

	@Override
	public void back(View v) {
		finish();
	}

	
	
	/**
	 * Sets up the location client to request a fix every 30000 ms (30 s) with GPS and full address
	 * data; MyLocationListener stops it after the first non-null fix, so in practice one lookup
	 * runs.
	 */
	private void initLoc() {
		SDKInitializer.initialize(getApplicationContext());
		mLocationClient = new LocationClient(this);     //声明LocationClient类
	    myListener = new MyLocationListener();
	    mLocationClient.registerLocationListener(myListener);    //注册监听函数
	    LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true); 
	    option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系
	    
	    int span=30000;
	    option.setScanSpan(span);//可选，设置发起定位请求的间隔，int类型，单位ms
	    option.setAddrType("all");//可选，设置返回的地址信息
	    mLocationClient.setLocOption(option);
	    mLocationClient.start(); 	
	}
	
	private void initHttp(){
		// The loading dialog stays up until the last area list arrives or a request fails.
		final Dialog dialog=DialogUtils.createLoadingDialog(MineEditInfoActivity.this);
		dialog.show();
		httpHandler = new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
			@Override
			public void responseSucUpdateUi(Message msg) {
				switch (msg.what) {
				// Builds parallel arrays where index i holds the name and id of the i-th province.
				// It then sends one area request per province, so 34 provinces lead to 34 what-33
				// replies.
				case 32://省份列表
					MSResponse response = new MSResponse(msg);
					provinceArray=(JSONArray) response.getResponseField("provinceList");
					province_list = new ArrayList<String>();
					provinceNameArray=new String[provinceArray.length()];
					provinceIdArray=new String[provinceArray.length()];
					for (int i = 0; i < provinceArray.length(); i++) {
						JSONObject jobj = provinceArray.optJSONObject(i);
						try {
							province_list.add(jobj.getString("name"));
							provinceId_list.add(jobj.getString("id"));
							String province= jobj.getString("id");
							MSPlayer.syncProvinceAreas(MineEditInfoActivity.this, Integer.valueOf(province), httpHandler);
							provinceNameArray[i]=jobj.getString("name");
							provinceIdArray[i]=province;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					// Allocates one row per province; each row is filled when its area reply
					// arrives.
					areaArray=new String[province_list.size()][];
					areaIdArray=new String[province_list.size()][];
					break;
				// Each reply fills row provinceNum and then advances the counter. Row i therefore
				// holds the i-th reply received, which lines up with province i only when replies
				// arrive in request order.
				case 33://地区列表
					MSResponse areaResponse = new MSResponse(msg);
					JSONArray areas=(JSONArray) areaResponse.getResponseField("areaList");
					areaArray[provinceNum]=new String[areas.length()];
					areaIdArray[provinceNum]=new String[areas.length()];
					for (int i = 0; i < areas.length(); i++) {
						JSONObject jobj = areas.optJSONObject(i);
						try {
							areaId_list.add(jobj.getString("id"));
							area_list.add(jobj.getString("name"));
							areaArray[provinceNum][i]=jobj.getString("name");
							areaIdArray[provinceNum][i]=jobj.getString("id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// With 3 provinces the counter goes 1, 2, 3; at 3 it equals the array length,
					// so the popup is built, the dialog closed and the counter reset to 0 for any
					// later reload.
					provinceNum++;
					if(provinceNum==provinceArray.length()){
						initPop();
						dialog.dismiss();
						provinceNum=0;
					}
					break;
				// Reply to the coordinate lookup: the area is saved to the player record and
				// reloaded, then initArea copies it into the fields and the location row shows it.
				case 27:
					MSResponse locationResponse = new MSResponse(msg);
					MSPlayer.updatePlayerArea(MineEditInfoActivity.this, locationResponse, msPlayer.id);
					msPlayer = MSPlayer.currentMSPlayer(MineEditInfoActivity.this);
					initArea();
					initIncludeView(layout_location, R.string.str_area,AreaName );
					break;
				// Reply to a profile update: the current name, names and ids are stored locally
				// under the player's id and role.
				case 36://修改用户信息
					MSPlayer.setPlayerInfo(MineEditInfoActivity.this, name, provinceName, AreaName, provinceId, areaId, msPlayer.id, msPlayer.currentRole);
					break;
				} 
			}
		}, new MSHttpHandler.responseErrAble() {
			@Override
			public void responseErr(Message msg) {
				dialog.dismiss();	
			}
		});
		MSPlayer.syncProvinces(this, httpHandler);
	}


	/**
	 * Builds a full-screen popup with province and area spinners. The province at spinner position
	 * p picks area row areaArray[p], so both arrays must share the province order.
	 */
	private void initPop() {
		View view = LayoutInflater.from(this).inflate(R.layout.ppw_location,null);
		location_ppw = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// A non-null background is what lets setOutsideTouchable close the popup on an outside
		// touch.
		location_ppw.setBackgroundDrawable(new BitmapDrawable());
		location_ppw.setOutsideTouchable(true);
		sp_province = (Spinner) view.findViewById(R.id.sp_province);
		sp_area = (Spinner) view.findViewById(R.id.sp_area);
		TextView tv_confirm=(TextView) view.findViewById(R.id.btn_confirm);
		tv_confirm.setOnClickListener(this);
		
			/**
			 * 省框适配器
			 */
			ArrayAdapter<String> province_adapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, provinceNameArray);
			province_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(province_adapter);
			/**
			 *省框的Listener
			 */
			sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(final AdapterView<?> parent,final View view, 
						final int position1, long id) {
					// On every province choice the area spinner gets a fresh adapter for that
					// province's row, which also resets the area selection to that row's first
					// entry.
					provinceName=provinceNameArray[position1];
					provinceId=Integer.valueOf(provinceIdArray[position1]);
					ArrayAdapter<String> area_adapter = new ArrayAdapter<String>(
							MineEditInfoActivity.this, android.R.layout.simple_spinner_item, areaArray[position1]);
					area_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp_area.setAdapter(area_adapter);
					/**
					 * 区域框的Listener
					 */
					sp_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,int position2, long id) {
							// position1 is captured from the enclosing call, so the lookup uses
							// the province that was selected when this listener was attached.
							AreaName=areaArray[position1][position2];
							areaId=Integer.valueOf(areaIdArray[position1][position2]);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			// Once the popup exists, the fields are reset to the stored region and the location
			// row shows the area name.
			initArea();
			setArea();
	}
	private String[][] areaArray,areaIdArray;
	private String[] provinceIdArray;
	private int provinceNum=0;
	private JSONArray provinceArray = null;
	/**
	 * Copies the player's stored region into the fields. An empty or null area name starts a
	 * location lookup, whose what-27 reply calls this method again with the saved area.
	 */
	private void initArea(){
		AreaName=msPlayer.areaName;
		provinceName=msPlayer.provinceName;
		provinceId=msPlayer.province;
		areaId=msPlayer.area;
		AreaName=msPlayer.areaName;
		if(("").equals(AreaName)||AreaName==null){
			initLoc();
		}
	}
	/**
	 * Adds the header fragment only on the first call and wires the name, location and add-child
	 * rows. The name row shows placeholder text when the name is empty.
	 */
	private void initView2(){
		FragmentManager fm = getSupportFragmentManager(); 
		FragmentTransaction ft = fm.beginTransaction();
		if(fragmentHead==null){
			fragmentHead=new FragmentCommonHead();
			fragmentHead.setFCommonHeadClickListener(this, 333);
			if(!"".equals(msPlayer.profilePic))
				fragmentHead.setHeadFilePath(msPlayer.profilePic,httpHandler);
			ft.add(R.id.mine_editinfo_layout_head, fragmentHead);
		}else{
			ft.show(fragmentHead);
		}
		layout_location=(RelativeLayout) findViewById(R.id.include_location);
		layout_name=(RelativeLayout) findViewById(R.id.include_name);
		layout_name.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		initIncludeView(layout_name, R.string.str_name, "".equals(name)?"未设置":name);
		// This commit is also allowed after the activity's state has been saved.
		ft.commitAllowingStateLoss();
		tv_addChild=(TextView) findViewById(R.id.tv_addChild);
		tv_addChild.setOnClickListener(this);
		lv_childs=(ListView) findViewById(R.id.lv_childs);
		initAdapter();
	}
	private void setArea(){
		initIncludeView(layout_location, R.string.str_area, AreaName);
	}
	/**
	 * Child rows appear only for role 2. Names are appended to nameList, so a caller reloading the
	 * list must clear it first, as onResume does. The adapter is created once; later calls just
	 * notify it.
	 */
	private void initAdapter(){
		childsList = MSBaby.getChilds(msPlayer.id, this);
		MyLogger.XLog("baby数量  "+childsList.size());
		if(msPlayer.currentRole == 2){//家长角色
			tv_addChild.setVisibility(View.VISIBLE);
			if(childsList.size()>0){
				lv_childs.setVisibility(View.VISIBLE);
				for(int i=0;i<childsList.size();i++){
					nameList.add(childsList.get(i).name);
				}
				if(adapter==null){
					adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList); 
					lv_childs.setAdapter(adapter);
					lv_childs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							Intent intent=new Intent(MineEditInfoActivity.this,BabyInfoActivity2.class);
							Bundle bundle=new Bundle();
							// nameList is filled from childsList in the same order, so a row
							// position maps to the same child.
							bundle.putSerializable("child", childsList.get(position));
							intent.putExtras(bundle);
							// Type 309 opens an existing child, while the add-child button sends
							// 306.
							intent.putExtra("type", 309);
							startActivity(intent);
						}
					});
				}else{
					adapter.notifyDataSetChanged();
				}
			}else{
				lv_childs.setVisibility(View.GONE);
			}
		}else{
			tv_addChild.setVisibility(View.GONE);
		}
	}
	/**
	 * Static flag read in onResume; while true, each resume rebuilds the child list.
	 */
	public static boolean refresh_child=false;
	@Override
	protected void onResume() {
		super.onResume();
		MyLogger.XLog("刷新刷新  "+refresh_child);
		if(refresh_child){
			nameList.clear();
			initAdapter();
		}
	}
	/**
	 * A null right-hand value leaves the row's previous text in place.
	 */
	private void initIncludeView(RelativeLayout layoutInclude,int leftName,String rightName) {
		TextView tv_left =(TextView) layoutInclude.findViewById(R.id.tv_left);
		TextView tv_right =(TextView) layoutInclude.findViewById(R.id.tv_right);
		tv_left.setText(leftName);
		if(rightName!=null)
			tv_right.setText(rightName);			
	}
	
	@Override
	public void FCommonHeadOnClick() {
		
	}
	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.include_name:
				DialogUtils.showEditDialog(this, "姓名", name, editTextListener, clickNoListener, v);
				break;
			// Sends opt "2" with the ids last picked in the spinners, then closes the popup and
			// shows the picked area name.
			case R.id.btn_confirm:
				updateUserInfo("2");
				location_ppw.dismiss();
				initIncludeView(layout_location, R.string.str_area, AreaName);
				break;
			case R.id.include_location:
				// the popup exists only once every province's areas have loaded
				if (location_ppw != null)
					location_ppw.showAsDropDown(v);
				break;
			case R.id.tv_addChild:
				Intent intent=new Intent(this,BabyInfoActivity2.class);
				intent.putExtra("type", 306);
				startActivity(intent);
				break;
			}
	}
	
	@Override
	public void FCommonEditTextOnClick() {
		
	}
	
	 /**
	  * Sends the current name, provinceId and areaId with opt "1" (name edit) or "2" (region
	  * confirm); the reply arrives as what 36.
	  */
	 private void updateUserInfo(String opt) {
		 MyLogger.XLog("省份Id  "+provinceId+"  地区Id  "+areaId+"area名字  "+AreaName);
				MSPlayer.commitPlayerInfoUpdate(name, provinceId, areaId, opt, this, httpHandler);
	}
	 
	 /**
	  * On the first non-null fix, stores the coordinates, asks the server for the matching area
	  * (reply what 27) and stops the client so the 30 s requests end.
	  */
	 public class MyLocationListener implements BDLocationListener {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null ) {
					lantitude = location.getLatitude();
					longtitude = location.getLongitude();
					MSPlayer.getLocationInfoByGeo(MineEditInfoActivity.this, lantitude, longtitude, httpHandler);
					mLocationClient.stop();
				}
			}

			@Override
			public void onReceivePoi(BDLocation arg0) {}
		}
}
