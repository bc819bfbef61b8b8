/*
 * Shows one class, picked by the "grade" extra: each student is followed by that student's
 * parents, under a header with the class name and the parent and student counts. The list and the
 * counts come from the local store. syncStudents fetches data from the server, and its success
 * callback sets the static REFRESH_CONTACTS flag and calls Refresh to rebuild the adapter and the
 * counts. onResume syncs only while that flag is set, pull-to-refresh syncs on every pull, and
 * either reply ends the refresh animation. The right button opens ContactsDetailActivity with type
 * 306.
 */
package cn.zenbelix.yy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbelix.yy.adapter.ContactAdapter3;
import cn.zenbelix.yy.db.MSGrade;
import cn.zenbelix.yy.db.MSParent;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSStudent;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ContactListActivity extends BaseActivity implements BaseActivity.btnRightOnclickListener, OnRefreshListener {

    private TextView tv_unread, tv_unreadNum;
    public static final int REQ_NUM = 2434;
    public static final int RES_NUM = 3445;
    private List<MSStudent> students;
    /**
     * Static, so it is shared by every instance. Refresh2 clears it once a sync is sent, and a
     * successful reply sets it again so that Refresh rebuilds the list.
     */
    public static boolean REFRESH_CONTACTS = false;
    public static boolean FragmentContactIsExists = false;
    private ContactAdapter3 adapter3;
    private Dialog dialog;
    private MSHttpHandler httpHandler;
    private TextView tv_add;
    private TextView tv_className,tv_parentNum,tv_studentNum;
    private MSGrade msGrade;
    private ListView listView;
    private int parentNum,studentNum;
    private PullToRefreshLayout mPullToRefreshLayout;
    private String className;
    /**
     * Stays 0 when the activity is started without extras.
     */
    private int grade=0;
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.fragment_contact_list2);
        setBaseTitleById(R.string.str_parentContact);
        setBaseBtnRightById(R.string.str_addStudent, this, R.drawable.btn_add);
        // initIntent must run first, because initView2 builds the adapter from type and looks up
        // the class by grade. initHttp creates the dialog and handler that onResume's Refresh2
        // needs.
        initIntent();
        initView2();
        initHttp();
    }

    private void initIntent() {
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            grade = bundle.getInt("grade");
            type = bundle.getInt("type");
        }
    }

    private void initHttp() {
        dialog = DialogUtils.createLoadingDialog(this);

        httpHandler = new MSHttpHandler(ContactListActivity.this, new
                MSHttpHandler.responseSucAble() {
                    @Override
                    public void responseSucUpdateUi(Message msg) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Set just before Refresh, which rebuilds only when the flag is set and
                        // clears it afterwards.
                        REFRESH_CONTACTS = true;
                        Refresh();
                        mPullToRefreshLayout.setRefreshComplete();
                    }
                }, new MSHttpHandler.responseErrAble() {
            @Override
            public void responseErr(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                mPullToRefreshLayout.setRefreshComplete();
            }
        });
    }

    private void initView2() {
        adapter3 = new ContactAdapter3(this, type);
        getContactListByStudents();

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter3);

        tv_add = (TextView) findViewById(R.id.tv_add);
        tv_add.setVisibility(View.GONE);
        tv_unread = (TextView) findViewById(R.id.tv_notification);
        tv_unread.setVisibility(View.GONE);
        tv_unreadNum = (TextView) findViewById(R.id.tv_unread_msg_number);
        tv_unreadNum.setVisibility(View.GONE);

        tv_className= (TextView) findViewById(R.id.tv_className);
        tv_parentNum= (TextView) findViewById(R.id.tv_parentNum_right);
        tv_studentNum= (TextView) findViewById(R.id.tv_studentNum_right);

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

        // The header, counts and list all use the "grade" extra.
        msGrade=MSGrade.getMSGrade(this,grade);
        className=msGrade.name;
        tv_className.setText("班级名称:" + className);
        initClassInfo();
    }
    //初始化班级人数
    private void initClassInfo(){
        // Both counts are looked up by the class's grade value, with "Parent" and "Student"
        // choosing which rows are summed.
        parentNum= MSPlayer.getSumFromId("Parent",grade, this);
        studentNum= MSPlayer.getSumFromId("Student", grade, this);
        tv_studentNum.setText(String.valueOf(studentNum));
        tv_parentNum.setText(String.valueOf(parentNum));
    }

    @Override
    public void onResume() {
        super.onResume();
        Refresh2();
    }

    public void Refresh2() {
        if (REFRESH_CONTACTS) {
            dialog.show();
            // The sync is sent with the id of the looked-up MSGrade, while the local lookups use
            // the raw grade extra.
            MSPlayer.syncStudents(this, String.valueOf(msGrade.id),httpHandler);
            // Cleared as soon as the request goes out, so another onResume before the reply does
            // not send a second sync.
            REFRESH_CONTACTS = false;
        }
    }

    public void Refresh() {
        if (REFRESH_CONTACTS) {
            if (adapter3 == null) {
                adapter3 = new ContactAdapter3(this, type);
            }
            // getContactListByStudents only appends to the adapter, so without clearing first
            // every refresh would add the same rows again.
            adapter3.clearData();
            getContactListByStudents();

            adapter3.notifyDataSetChanged();
            initClassInfo();
            REFRESH_CONTACTS = false;
        }
    }

    private void getContactListByStudents() {
        // The class passed in, as for the header, counts and sync.
        students = MSPlayer.getStudentFromGrade(this, grade);
        // Each student adds one separator, then one row per parent; for example, two students with
        // 3 and 1 parents give 2 + 4 = 6 entries.
        for(int i=0;i<students.size();i++) {
            adapter3.addSeparatorItem(students.get(i));
            String studentId = students.get(i).id;
            List<MSParent> parents = MSStudent.getParentsFromStudent(this, studentId);
            for (int j = 0; j < parents.size(); j++) {
                MSParent parent = parents.get(j);
                // Each parent is copied into an MSStudent so that the adapter holds a single item
                // type; the parent's nick becomes name and its phone is stored in teacherMobile.
                MSStudent shamStudent = new MSStudent(null, this);
                shamStudent.grade = parent.grade;
                shamStudent.id = parent.id;
                shamStudent.name = parent.nick;
                shamStudent.school = parent.school;
                shamStudent.teacherMobile = parent.phone;
                adapter3.addItem(shamStudent);
                // Records whether the parent is active, keyed by the student's id, along with the
                // parent id and the student's name.
                adapter3.addIsActivite(studentId, parent.isActive,parent.id, students.get(i).name);
            }
        }
    }
    @Override
    public void btnRightOnclick() {
        Intent intent = new Intent(this, ContactsDetailActivity.class);
        intent.putExtra("type", 306);
        startActivity(intent);
    }
    @Override
    public void onRefreshStarted(View view) {
        // The dialog is hidden by either reply callback.
        dialog.show();
        // Unlike Refresh2 this syncs every time; the success reply sets the flag, and either reply
        // ends the refresh animation.
        MSPlayer.syncStudents(this, String.valueOf(msGrade.id),httpHandler);
    }
}
