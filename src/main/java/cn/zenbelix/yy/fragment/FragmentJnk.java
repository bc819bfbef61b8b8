/*
 * Hosts a school page and a class page as child fragments inside a TabMainActivity2 tab, and
 * drives them from two popup menus built in code. onActivityCreated reads the player and school
 * from the activity, then initView loads the class lists and calls initPop, which runs initGrades,
 * initLeftPop, initRightPop and showBtn in that order. Menu choices other than opening the
 * other-classes list go to onTabClick, which hides the shown child fragment, shows the chosen slot
 * of fragments, and passes a class to the class page or moves a role-2 user's chosen class to the
 * front of listG. A role change clears the shared lists and rebuilds both menus through
 * processChangeRole, and the activity's isTurning and change-role flags let other screens ask this
 * fragment to reopen the class page or rebuild.
 */
package cn.zenbelix.yy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.zenbelix.yy.ContactListActivity;
import cn.zenbelix.yy.QingjiaGuanliActivity;
import cn.zenbelix.yy.R;
import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.db.MSGrade;
import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSSchool;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The host must be a TabMainActivity2 that also implements QiehuanListener: onAttach and most
 * handlers cast getActivity() without checks, so any other host throws ClassCastException.
 */
public class FragmentJnk extends Fragment implements View.OnClickListener, TabMainActivity2.gradeMsgEditListener{
	private View view;
	private FragmentYuanfang2 fragmentYuanfang;
	private FragmentJnkIntroduce fragmentIntroduce;
	private FragmentClassInfo fragmentClassInfo;

	/**
	 * Indexed by index and currentIndex: slot 2 is the school page and slot 3 the class page.
	 * Slots 0 and 1 stay null, and the only case that sets index to 0 returns before the array is
	 * read.
	 */
	private Fragment[] fragments;
	
	private ImageView iv_info, iv_setting;
	/**
	 * Slot shown now; it starts at 2 because initView adds the school page first.
	 */
	private int currentIndex ;
	/**
	 * Target slot picked by the last onTabClick; in the iv_info case it keeps its previous value
	 * when the class page is already shown.
	 */
	private int index ;
	private Button btn_contactList , btn_change , btn_storage , btn_changeClass ;
	public static final String YUANFANG = "园方信息" ;
	public static final String CLASSINFO = "班级信息" ;
	
	/**
	 * Used as view ids of the popup entries built in code, so onClick and onTabClick can switch on
	 * getId().
	 */
	public static final int  Tag_YuanFang= 413;
	 public static final int  Tag_Contact= 414;
	 public static final int  Tag_QingJia= 415;
	 public static final int  Tag_ChangeRole= 416;
	 public static final int  Tag_CurrentGrade= 417;
	private String childName ;
	private LinearLayout mLayout ;
	private PopupWindow window_left;
	private LinearLayout mRightLayout;
	private PopupWindow window_right;
	private String schoolName;
	private MSHttpHandler httpHandler;
	private MSSchool msSchool = null;
	/**
	 * Ids of the classes in the left popup, in the order they are added; cleared before each
	 * rebuild of the popups.
	 */
	private List<Integer> gradeId = new ArrayList<Integer>();
	private int[] strings = {R.string.str_parentContact,R.string.str_zhishiku,R.string.str_kindergarten,R.string.str_classinfo};
	private QiehuanListener mListener ; 
	private Dialog dialog ;
	private MSPlayer  msPlayer ; 
	/**
	 * Classes that grade entries point at: each entry's tag is an index into this list. For role 2
	 * its first element is the class behind the single grade entry, which is why switching class
	 * moves the chosen one to index 0.
	 */
	private List<MSGrade> listG= new ArrayList<MSGrade>(); 
	private String teacherGradeName ;
	private MSGrade teacherGrade ,currentGrade;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement QiehuanListener.
		mListener = (QiehuanListener) activity;
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.jnk_main, container, false);
        return view;
	}
	
	private void initHttp(){
		// Both callbacks dismiss this dialog; the success callback also rebuilds for the new role.
		dialog = DialogUtils.createLoadingDialog(getActivity());
		httpHandler = new MSHttpHandler( getActivity(), new MSHttpHandler.responseSucAble(){
			@Override
			public void responseSucUpdateUi(Message msg) {
				((TabMainActivity2)getActivity()).setIsChangeRole(true);
				dialog.dismiss();
				((TabMainActivity2)getActivity()).UpdateInfo();
				processChangeRole();
				mListener.showAdd(TabMainActivity2.ROLE);
				onTabClick( mRightLayout.findViewById(Tag_ChangeRole));
				showBtn();
			}
		}, new MSHttpHandler.responseErrAble(){
			@Override
			public void responseErr(Message msg) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// parent and msPlayer must be set before initView, which reads the player's role, grade
		// and school.
		parent = ((TabMainActivity2)getActivity());
		msPlayer = parent.getPlayer();
		msSchool = parent.getSchool();
		currentSchool = parent.getSchool();
		schoolName = msSchool.name ; 
		// initHttp runs before initView so that dialog and httpHandler exist before any menu click
		// can reach onClick.
		initHttp();
		initView();
		// Passing tv1 sends onTabClick into its default case with tv1's tag, which opens the class
		// page. The flag is cleared so that onResume, which checks the same flag, does not repeat
		// it.
		if( TabMainActivity2.isTurning ){
			onTabClick(tv1);
			tv_title.setText(getResources().getStringArray( R.array.grade_name)[0] );
			TabMainActivity2.isTurning = false ; 
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Covers a flag set while the fragment already exists; the steps match those in
		// onActivityCreated.
		if( TabMainActivity2.isTurning ){
			onTabClick(tv1);
			tv_title.setText(getResources().getStringArray( R.array.grade_name)[0] );
			TabMainActivity2.isTurning = false ; 
		}
	}
	
	private TextView tv1 ;
	private TextView tv_title ;

	private void initView(){
		tv_title = ((TextView)getView().findViewById(R.id.message_title));
		iv_info = (ImageView) getView().findViewById(R.id.iv_info);
		iv_setting = (ImageView) getView().findViewById(R.id.iv_setting);
		iv_info.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		
		fragmentYuanfang = new FragmentYuanfang2();
		fragmentClassInfo = new FragmentClassInfo();
		fragmentIntroduce = new FragmentJnkIntroduce();
		fragments = new Fragment[] { null, null , fragmentYuanfang , fragmentClassInfo} ;
		
		// Role 1 loads every class of the school (null player filter) and keeps the player's own
		// grade; other roles load only classes tied to this player id.
		if( msPlayer.currentRole == 1 ){
			teacherGrade = MSGrade.getMSGrade(getActivity(), msPlayer.grade);
			teacherGradeName = teacherGrade.name ;
			allGradeList = msPlayer.getAllGardeBySchool( null , msPlayer.school);
		}else{
			allGradeList = msPlayer.getAllGardeBySchool( msPlayer.id , msPlayer.school);
		}
		//只拿到自己孩子的班级信息
		for( int i = 0 ; i < allGradeList.size() ; i++ ){
			if( allGradeList.get(i).player.equals(msPlayer.id) ){
				parentGradeList.add( allGradeList.get(i));
			}
		}
		
		// initPop(true) fills listG from the lists built above, so it must come after them.
		initPop(true);
		
		// Only the school page is added here; the class page is added the first time onTabClick
		// switches to slot 3.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.jnk_main_fragment_container, fragmentYuanfang).commit();
		tv_title.setText( schoolName );
		currentIndex = 2 ;
	}
	
	/**
	 * onPopCilck closes every popup first, so any choice dismisses the menus before the page
	 * changes.
	 */
	private void onTabClick(View view) {
		onPopCilck();
		int viewId = view.getId();
		// pos stays 0 for every case but grade entries, so the pos == 0 tests below also pass for
		// the named entries.
		int pos  = 0 ;
		switch( viewId ){
		case  R.id.iv_info:
			if( currentIndex != 3 ){
				index = 3 ; 
			}
			break;
		case  Tag_Contact:
			// Contact and leave start another activity and return, so currentIndex, title and icon
			// stay as they were.
			index = 0 ;
			Intent intent_Contact = new Intent( getActivity() , ContactListActivity.class);
			intent_Contact.putExtra("grade", msPlayer.grade);
			intent_Contact.putExtra("type", 320);
			getActivity().startActivity( intent_Contact);
			return ;
		case  Tag_QingJia:// 请假
			getActivity().startActivity( new Intent( getActivity() , QingjiaGuanliActivity.class) );
			return ;
		case  Tag_YuanFang:// 园方
			index = 2 ;
			break;
		case  Tag_ChangeRole:
			index = 2 ;
			break;
		default:
			// Tags are set only on grade entries: each is the class's position in listG. Any
			// other view with no known id and no tag throws NullPointerException when unboxed here.
			pos = (Integer) view.getTag();
			MyLogger.XLog("~~~~~~~~~~  "+pos);
			// Example: role 2 with listG [A, B]: tag 0 opens the class page for A, tag 1 picks the
			// school page and makes B the current class below. For role 1 every tag opens the
			// class page.
			if( pos == 0 || msPlayer.currentRole != 2 ){
				index = 3 ; 
			}else{
				index = 2 ; 
			}
			currentGrade = listG.get(pos);
			break;
		}
		/** 判断步骤
		 * 1：查询index是否 = currentIndex ；
		 * if true 说明当前页面就不用改动
		 * else 切换界面
		 * 切换界面后再通知加载数据
		 */
		if (index != currentIndex) {
			// Hide and show keep both child fragments alive, so each keeps its state across
			// switches; add runs only the first time a fragment is shown.
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.hide(fragments[currentIndex]);
			if (!fragments[index].isAdded()) {
				ft.add(R.id.jnk_main_fragment_container, fragments[index]);
			}
			ft.show(fragments[index]);
			ft.commit();
			//初始化班级信息页面
			if (index == 3) {
				if (msPlayer.currentRole != 2 || pos == 0) {
					if (!initClassinfo) {//首次加载时通过参数传入班级
						Bundle bundle = new Bundle();
						// pos is a position in listG, not a grade id.
						bundle.putInt("grade", listG.get(pos).id);
						fragments[index].setArguments(bundle);
						initClassinfo = true;
					} else {//切换班级信息
						fragmentClassInfo.susuQ( listG.get(pos).id);
					}
				}
				
			} else if ( index == 2 && ((TabMainActivity2)getActivity()).getIsChangeRole() ) {
				fragmentYuanfang.processChangeRole();
			}else if ( index == 2 && msPlayer.currentRole == 2 && pos!=0) {
				//修改家长的信息

				currentGrade = listG.get(pos);
				// Example: listG [A, B, C] with pos 2 becomes [C, A, B], and after the rebuild C
				// is the single grade entry with tag 0.
				listG.remove(currentGrade);
				listG.add( 0 , currentGrade);
				
				String school = currentGrade.school ;
				currentSchool = MSSchool.getMSSchool( getActivity(), school );
				fragmentYuanfang.ChangeSchool(school );
				mLayout.removeAllViews();
				mRightLayout.removeAllViews();
				gradeId.clear();
				// initPop(false) skips initGrades, so the reordered listG is kept and only the
				// popups are rebuilt.
				initPop(false) ;
				
				// The chosen class is stored on the player, then the activity is told to refresh.
				msPlayer.updateParentGradeInfo(currentGrade.id, currentGrade.school);
				parent.UpdateInfo();
			} 
		} else if (index == 3 && msPlayer.currentRole == 2 && pos == 0) {
			fragmentClassInfo.susuQ(listG.get(pos).id);
		} else if (index == 2 && ((TabMainActivity2)getActivity()).getIsChangeRole() ) {
			fragmentYuanfang.processChangeRole();
		} else if( index == 2 && msPlayer.currentRole == 2 && pos!=0 ){ //替换家长的信息
			msPlayer.updateParentGradeInfo(listG.get(pos).id, listG.get(pos).school);
			
			currentGrade = listG.get(pos);
			listG.remove(currentGrade);
			listG.add( 0 , currentGrade);
			
			String school = currentGrade.school ;
			currentSchool = MSSchool.getMSSchool( getActivity(), school );
			fragmentYuanfang.ChangeSchool(school );
			mLayout.removeAllViews();
			mRightLayout.removeAllViews();
			gradeId.clear();
			initPop(false) ;
			parent.UpdateInfo();
		} else if ( index == 3 && msPlayer.currentRole == 1 ) { //更换老师班级信息页面
			// Role 1 on the class page choosing another class reloads the page with that class's
			// id.
			fragmentClassInfo.susuQ(listG.get(pos).id);
		}
 
		// Icon and title follow the slot now shown; for slot 3 the title is set afterwards by
		// GradeClick.doWithTag or by the isTurning code.
		if (index == 3) {
			if (msPlayer.currentRole == 1) {
				iv_info.setImageResource(R.drawable.btn_grade_more);
			} else {
				iv_info.setImageResource(R.drawable.btn_info);
			}
		} else if (index == 2) {
			iv_info.setImageResource(R.drawable.btn_info);
			tv_title.setText(currentSchool.name);
		}
		currentIndex = index ;
	}
	private List<MSGrade> allGradeList = new ArrayList<MSGrade>();
	private List<MSGrade> parentGradeList = new ArrayList<MSGrade>();

	private MSSchool currentSchool;
	/**
	 * Bounds are set to the minimum size so the drawable can draw when no view lays it out, such
	 * as a compound drawable.
	 */
	private Drawable getDrawable( int res ){
		Drawable drawable = getActivity().getResources().getDrawable(res);
		drawable.setBounds(0, 0, 
				drawable.getMinimumWidth(), 
				drawable.getMinimumHeight());
		return drawable ; 
	}
	private int myClassPos = 0 ;//老师的班级位置
	/**
	 * Appends to listG and otherListG without clearing them, so callers must clear both first, as
	 * processChangeRole does.
	 */
	private void initGrades(){
		if( MSPlayer.checkCurrentRoleIsTeacher( getActivity() ) ){//老师身份
			teacherGrade = MSGrade.getMSGrade(getActivity(), msPlayer.grade);
			teacherGradeName = teacherGrade.name ;
			listG.addAll( allGradeList );
			otherListG.addAll( allGradeList );
			// otherListG ends up as all classes but the player's own, matched by name, and
			// myClassPos is the index of that class in listG.
			for( int i = 0 ; i < allGradeList.size() ; i++ ){
				if( teacherGradeName.equals( allGradeList.get(i).name ) ){
					myClassPos = i ; 
					Log.i("vicent", "teacherGradeName = "+teacherGradeName);
					otherListG.remove(i);
				}
			}
		} else {//家长身份
			listG.addAll(parentGradeList);
			MyLogger.XLog("家长身份时的班级个数  "+parentGradeList.size());
			// iv_setting opens the right popup; it is hidden for a player with exactly one class
			// whose isTeacher is not 1.
			if( parentGradeList.size() == 1 && msPlayer.isTeacher != 1){
				iv_setting.setVisibility(View.GONE);
			}else{
				iv_setting.setVisibility(View.VISIBLE);
			}
		}
	}
	private List<MSGrade> otherListG = new ArrayList<MSGrade>();

	private int sp2px(double spValue) {
		float scale = getActivity().getResources().getDisplayMetrics().scaledDensity;
		// Example: 6.2 sp at scaledDensity 2.0 gives 12.4 + 0.5 = 12.9, cast down to 12.
		return (int) (spValue * scale + 0.5f);
	}
	
	private void initLeftPop() {

		if( msPlayer != null ){
			// A fresh mLayout is built on each call; tp is one LayoutParams object shared by all
			// entries.
			mLayout = new LinearLayout(getActivity());
			mLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams tp ;

			tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			tp.gravity = Gravity.LEFT ;
			tp.leftMargin = 50;
			tp.rightMargin = 90;
			tp.topMargin = 25;
			tp.bottomMargin = 0;
			
			TextView tv_yuanfang = new TextView(getActivity());
			tv_yuanfang.setLayoutParams(tp);
			tv_yuanfang.setTextColor(getResources().getColor( R.color.darkgray ));
			tv_yuanfang.setText( R.string.str_yuanfang);
			tv_yuanfang.setId(Tag_YuanFang );
			tv_yuanfang.setPadding(4, 12, 4, 4);
			tv_yuanfang.setTextSize(sp2px(6.2));
			tv_yuanfang.setOnClickListener( this);
			mLayout.addView( tv_yuanfang, tp );

			if( msPlayer.currentRole == 1 ){//老师身份
				//班级信息
				tv1 = new TextView(getActivity());
				tv1.setLayoutParams(tp);
				tv1.setText( getResources().getStringArray( R.array.grade_name)[0] );
				tv1.setTextColor(getResources().getColor( R.color.darkgray ));
				// tv1 has no id, so onTabClick reaches its default case and reads this tag as a
				// listG index.
				tv1.setTag( myClassPos );
				tv1.setPadding(4, 4, 4, 4);
				tv1.setTextSize(sp2px(6.2));
				mLayout.addView( tv1, tp );
				// gradeId is filled in popup order, so index 0 is the own class. The other
				// classes are appended every time the second entry is opened.
				gradeId.add( teacherGrade.id);
				tv1.setOnClickListener( new GradeClick() );
				
				TextView tv2 = new TextView(getActivity());
				tv2.setLayoutParams(tp);
				tv2.setText( getResources().getStringArray( R.array.grade_name)[1] );
				tv2.setTextColor(getResources().getColor( R.color.darkgray ));
				tv2.setPadding(4, 4, 4, 4);
				tv2.setTextSize(sp2px(6.2));
				mLayout.addView( tv2, tp );
				// The other-classes list is built anew on each click: the left popup closes and a
				// scrollable popup opens under iv_info.
				tv2.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						window_left.dismiss();
						ScrollView scrollView = new ScrollView(getActivity());
						LinearLayout layout = new LinearLayout(getActivity());
						layout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams tp ;
						tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						tp.leftMargin = 50;
						tp.rightMargin = 90;
						tp.topMargin = 25;
						tp.bottomMargin = 0;
						LinearLayout.LayoutParams tp2 ;
						tp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						scrollView.addView(layout, tp2);
						for( int i = 0 ; i < otherListG.size() ; i++ ){
							TextView tv =new TextView(getActivity()) ;
							tv.setLayoutParams(tp);
							tv.setText( otherListG.get(i).name );
							tv.setTextColor(getResources().getColor( R.color.darkgray ));
							// indexOf maps the entry back to its position in listG, which
							// onTabClick indexes; this holds because both lists hold the same
							// objects.
							tv.setTag(listG.indexOf(otherListG.get(i)));
							tv.setTextSize(sp2px(6));
							tv.setPadding(4, 4, 4, 4);
							gradeId.add( otherListG.get(i).id );
							layout.addView( tv, tp );
							tv.setOnClickListener( new GradeClick());
						}
						// Height example: 250 dp at density 3.0 gives 750 + 0.5, cast down to 750
						// pixels.
						otherGradeWindow = new PopupWindow(scrollView, LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(getActivity(), 250) );
						otherGradeWindow.setBackgroundDrawable(getActivity().getResources().getDrawable( R.drawable.bg_right_pop ));
						otherGradeWindow.setOutsideTouchable(true);
						otherGradeWindow.showAsDropDown(iv_info);
					}
				});
			} else { // 家长身份
				tv1 = new TextView(getActivity());
				tv1.setLayoutParams(tp);
				tv1.setText(getResources().getStringArray(R.array.grade_name)[0]);
				tv1.setTextColor(getResources().getColor(R.color.darkgray));
				// Always index 0 of listG; listG.get(0) below throws IndexOutOfBoundsException if
				// the player has no class.
				tv1.setTag(0);
				tv1.setTextSize(sp2px(6.2));
				tv1.setPadding(4, 4, 4, 4);
				mLayout.addView(tv1, tp);
				gradeId.add(listG.get(0).id);
				tv1.setOnClickListener(new GradeClick());
			}
			
		}
	
	}
	PopupWindow otherGradeWindow ;
	private int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return (int) (dpValue * scale + 0.5f);  
	}  
	
	private void initRightPop() {

		if( msPlayer != null ){
			// Each entry gets a Tag_ id and this fragment as listener, so clicks reach the switch
			// in onClick; showBtn later decides which entries are visible.
			mRightLayout = new LinearLayout(getActivity());
			mRightLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams tp1 ;
			tp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			tp1.gravity = Gravity.LEFT ;
			tp1.leftMargin = 50;
			tp1.rightMargin = 90;
			tp1.topMargin = 25;
			tp1.bottomMargin = 0;
			TextView tv_contact = new TextView(getActivity());
			tv_contact.setOnClickListener( this );
			tv_contact.setId( Tag_Contact );
			tv_contact.setLayoutParams(tp1);
			tv_contact.setTextColor(getResources().getColor( R.color.darkgray ));
			tv_contact.setText( R.string.str_Contact);
			tv_contact.setPadding(4, 12, 4, 4);
			tv_contact.setTextSize(sp2px(6.2));
			mRightLayout.addView( tv_contact );
			
			TextView tv_qingjia = new TextView(getActivity());
			tv_qingjia.setOnClickListener( this );
			tv_qingjia.setId( Tag_QingJia );
			tv_qingjia.setLayoutParams( tp1 );
			tv_qingjia.setTextColor(getResources().getColor( R.color.darkgray ));
			tv_qingjia.setText( R.string.str_qingjia);
			tv_qingjia.setPadding(4, 4, 4, 4);
			tv_qingjia.setTextSize(sp2px(6.2));
			mRightLayout.addView( tv_qingjia );
			tv_qingjia.setOnClickListener( this );
			
				TextView tv_changeRole = new TextView(getActivity());
				tv_changeRole.setOnClickListener( this );
				tv_changeRole.setId( Tag_ChangeRole );
				tv_changeRole.setLayoutParams( tp1 );
				tv_changeRole.setTextColor(getResources().getColor( R.color.darkgray ));
				tv_changeRole.setText( R.string.str_change );
				tv_changeRole.setPadding(4, 4, 4, 4);
				tv_changeRole.setTextSize(sp2px(6.2));
				mRightLayout.addView( tv_changeRole );
				tv_changeRole.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						window_right.dismiss();
						LinearLayout layout1 = new LinearLayout(getActivity());
						layout1.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams tp ;
						tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						tp.gravity = Gravity.LEFT ;
						tp.leftMargin = 30;
						tp.rightMargin = 100;
						tp.topMargin = 8;
						tp.bottomMargin = 8;
						if( MSPlayer.IshavaParentRole( getActivity() ) ){//拥有家长身份
							if( MSPlayer.IshaveTeacherRole( getActivity() ) ){//拥有老师身份
								
							}else{//不拥有老师身份
								
							}
						}else {//不拥有家长身份
							
						}
				}});
				// 上面的监听会被此处替换
				tv_changeRole.setOnClickListener( this );
		}
	}

	/**
	 * showBtn runs last because it looks up entries in the new mRightLayout.
	 */
	public void initPop(boolean needInitData) {
		if( needInitData ){
			initGrades();
		}
		initLeftPop();
		initRightPop();
		window_left = new PopupWindow( mLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		window_left.setBackgroundDrawable(getActivity().getResources().getDrawable( R.drawable.bg_right_pop ));
		window_left.setOutsideTouchable(true);
		// The right popup is created focusable (last argument true); the left one is not.
		window_right = new PopupWindow( mRightLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT , true);
		window_right.setBackgroundDrawable(getActivity().getResources().getDrawable( R.drawable.bg_left_pop ));
		window_right.setOutsideTouchable(true);
		showBtn();
	}
	private void showBtn(){
		// The change-role entry shows only when the player holds both roles; contact and leave
		// show only in the teacher role.
		if( MSPlayer.IshavaParentRole( getActivity() ) ){
			if( MSPlayer.IshaveTeacherRole( getActivity() ) ){//既有老师身份  也有家长身份
				mRightLayout.findViewById(Tag_ChangeRole).setVisibility( View.VISIBLE );
			}else{//有家长身份 没有老师身份
				mRightLayout.findViewById(Tag_ChangeRole).setVisibility( View.GONE );
			}
		}else{
			
			mRightLayout.findViewById(Tag_ChangeRole).setVisibility( View.GONE );
		}
		if( MSPlayer.checkCurrentRoleIsTeacher( getActivity() ) ){//老师身份
			mRightLayout.findViewById(Tag_Contact).setVisibility( View.VISIBLE );
			mRightLayout.findViewById( Tag_QingJia ).setVisibility( View.VISIBLE );
		}else{//家长身份
			mRightLayout.findViewById(Tag_Contact).setVisibility( View.GONE );
			mRightLayout.findViewById( Tag_QingJia ).setVisibility( View.GONE );
		}
	}
	
	public void onPopCilck() {
		// The null checks are needed because onTabClick can run before a popup exists; the
		// other-classes popup is created only once its entry is opened.
		if( window_left != null ){
			if( window_left.isShowing() ){
				window_left.dismiss();
			}
		}
		if( window_right != null ){
			if( window_right.isShowing() ){
				window_right.dismiss();
			}
		}
		if(otherGradeWindow != null ){
			if( otherGradeWindow.isShowing() ){
				otherGradeWindow.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click first notifies the activity through its static onClickView.
		TabMainActivity2.onClickView(null, true );
		switch (v.getId() ) {
		case  R.id.iv_info:
			// Neither popup opens while the right one is showing.
			if( !window_right.isShowing() ){
				window_left.showAsDropDown( iv_info);
			}
			break;
		case  R.id.iv_setting:
			if( !window_right.isShowing() ){
				window_right.showAsDropDown( iv_setting);
			}
			break;
		case Tag_ChangeRole:
			onPopCilck();
			// Flips the stored role between 1 and 2 for the player's mobile number, then hands
			// httpHandler to the activity's changeRole.
			MSPlayer.UpdateInfo( msPlayer.mobile , msPlayer.currentRole == 1 ? 2 : 1 , getActivity());
			( (TabMainActivity2)getActivity() ).changeRole(httpHandler);
			((TabMainActivity2)getActivity()).setIsChangeRole(true);
			// From here the steps match the success callback in initHttp and run at once, without
			// waiting for its response.
			dialog.dismiss();
			((TabMainActivity2)getActivity()).UpdateInfo();
			processChangeRole();
			mListener.showAdd(TabMainActivity2.ROLE);
			onTabClick( mRightLayout.findViewById(Tag_ChangeRole));
			showBtn();
			break;
		case Tag_YuanFang:// 园方
			onTabClick( v );
			break;
		case Tag_Contact:
			onTabClick( v );
			break;
		case Tag_QingJia:// 请假
			onTabClick( v );
			break;
		default:
			break;
		}
	}
	/**
	 * The player is read again from the activity, because a role change replaces it. The class
	 * lists are read again for the new role as initView reads them, and listG and otherListG are
	 * cleared so that initGrades does not append to stale entries.
	 */
	private void processChangeRole() {
		msPlayer = ((TabMainActivity2)getActivity()).getPlayer();
		Message msg = Message.obtain(TabMainActivity2.mHandler, 1, msPlayer );
		TabMainActivity2.mHandler.sendMessage(msg);
		allGradeList = msPlayer.getAllGardeBySchool( msPlayer.currentRole == 1 ? null : msPlayer.id , msPlayer.school);
		parentGradeList.clear();
		for( int i = 0 ; i < allGradeList.size() ; i++ ){
			if( allGradeList.get(i).player.equals(msPlayer.id) ){
				parentGradeList.add( allGradeList.get(i));
			}
		}
		otherListG.clear();
		listG.clear();
		gradeId.clear();
		// Both layouts are emptied before initPop builds new ones and new popups around them.
		mLayout.removeAllViews();
		mRightLayout.removeAllViews();
		initPop(true) ; 
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the tab becomes visible after a role change made elsewhere, lists and menus are
		// rebuilt and the school page is shown.
		if (!hidden) {
			if ( ((TabMainActivity2)getActivity()).getIsChangeRole() ) {
				processChangeRole() ;
				showBtn();
				// The change-role flag is cleared only after onTabClick, because onTabClick checks
				// it to reload the school page for the new role.
				onTabClick( mLayout.findViewById(Tag_YuanFang) );
				((TabMainActivity2)getActivity()).setIsChangeRole(false);
			}
		}
	}
	private TabMainActivity2 parent = null ; 
	public class GradeClick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// The page switch comes first, then the title is set from the tag. For role 2 only tag
			// 0 sets a title, so reordering listG inside onTabClick does not change this lookup.
			onTabClick(v);
			doWithTag( v.getTag());
		}
		private void doWithTag( Object tag ) {
			if (msPlayer.currentRole != 2 || (Integer) tag == 0 ) {
				// The player's own class is titled with the first label of grade_name; any other
				// class shows its name.
				if ((Integer) tag == myClassPos) {
					tv_title.setText(getResources().getStringArray(R.array.grade_name)[0]);
				} else {
					tv_title.setText(listG.get((Integer) tag).name);
				}
			}
		}
	}
	 @Override
	 public void updateData(Intent intent) {
		 // Called through gradeMsgEditListener with the extras msgId and position; the message is
		 // loaded by id and passed to the class page. parent is set in onActivityCreated, so this
		 // must come after it, and an intent with no extras throws NullPointerException.
		 String msgId = intent.getExtras().getString("msgId");
		 int position = intent.getExtras().getInt("position");
		 MSMessage msg = MSMessage.getMsMessage(parent, msgId );
		 fragmentClassInfo.processEditMsgfinish( msg , position );
	 }
	 /**
	  * False until the class page is first shown; it decides between passing the grade as an
	  * argument and calling susuQ.
	  */
	 private boolean initClassinfo = false ;
}
