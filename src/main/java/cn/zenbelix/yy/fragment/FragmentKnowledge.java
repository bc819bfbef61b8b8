/*
 * Runs a four-tab resource section, where each tab shows a child list fragment in one shared
 * container, plus a filter dialog that reloads one of those lists with chosen conditions. On start
 * it shows a loading dialog and sends a list request for each of the four kinds and a condition
 * request for each of the four condition groups, all through one shared handler. It then wires the
 * tab icons and creates the children; the type "4" list reply closes the dialog and attaches the
 * course-ware child. Tapping a tab or confirming the filter hides the shown child, adds the target
 * if needed, shows it, and sends a fresh list request whose reply goes to the target's own
 * handler. The filter picks live in static fields that the dialog listeners write and the confirm
 * button copies onto the target child.
 */
package cn.zenbelix.yy.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.db.MSCondition;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MsKnowledge;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.handler.MSHttpHandler.responseErrAble;
import cn.zenbelix.yy.handler.MSHttpHandler.responseSucAble;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.widget.MyGridView;

import java.util.List;

/**
 * Acts as the click listener for the four tab icons and forwards each tap to onTabOnclick. All
 * tab, dialog and request state is kept in instance fields, except the filter picks and
 * loadingShaixuan, which are static.
 */
public class FragmentKnowledge extends Fragment implements OnClickListener,
        TabMainActivity2.gradeMsgEditListener {
    /**
     * Root view kept from onCreateView; initView looks up the tab icons and the filter button in
     * it, and the framework calls onCreateView before onActivityCreated runs initView.
     */
    View view;
    /**
     * 4个Fragment
     */
    private FragmentJnkZskKejian fragmentKejian;
    private FragmentJnkZskHuanchuang fragmentHuanchuang;
    private FragmentJnkZskGame fragmentGame;
    private FragmentJnkZskJiaoan fragmentJiaoan;

    /**
     * Child fragments in tab order, filled by initView; onTabOnclick and the filter confirm both
     * index it with currentTabIndex and with the target position.
     */
    private Fragment[] Fragments;
    /**
     * Tab icons in the same order as Fragments, so one index selects both a child and its icon.
     */
    private ImageView[] Texts;
    /**
     * Position of the child currently shown, which the next switch hides. It starts at 0, matching
     * the course-ware child that the first type "4" reply attaches.
     */
    private int currentTabIndex;

    /**
     * Tab icons in the fragment's own layout; initView points all four at onClick.
     */
    private ImageView tv_kejian, tv_game,
            tv_huanchuang, tv_jiaoan;

    /**
     * Section labels inside the filter dialog, looked up again each time the dialog is built. Each
     * label's listener selects itself and clears the other three, so exactly one stays marked.
     */
    private TextView tv_kejian2;
    private TextView tv_youxi2;
    private TextView tv_huanchuang2;
    private TextView tv_jiaoan2;
    /**
     * Target tab position while onTabOnclick runs; the type "4" reply also sets it to 0.
     */
    private int index;

    /* 加载框 */
    private Dialog loadingDialog;

    /**
     * Shared by all eight start-up requests; its callbacks here act only on type "4" list replies.
     */
    private MSHttpHandler httpHandler;

    // 筛选框
    private Dialog dialog;
    /**
     * Dialog rows that hold the grids for formatType, areaType, categoryType and gradeType; the
     * section labels show or hide them to match the chosen kind.
     */
    private LinearLayout ll_xingshi, ll_quyu, ll_leibie, ll_banji;

    /**
     * Handles only message code 16. A successful reply is passed to
     * MsKnowledge.syncMessageForKnowledge. When that request's type was "3", the loading dialog is
     * closed and initView runs again, which creates four new child fragments and rebuilds both
     * arrays. Any other code does nothing.
     */
    @SuppressLint("HandlerLeak")
    private Handler zskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MSResponse msResponse = new MSResponse(msg);
            switch (msg.what) {
                case 16:
                    if (msResponse.isSuccessful()) {
                        MsKnowledge.syncMessageForKnowledge(getActivity(), msResponse);
                        if (((String) msResponse.getRequestParam("type", true)).equals("3")) {
                            loadingDialog.dismiss();
                            initView();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Grids in the filter dialog, looked up again each time the dialog is built.
     */
    private MyGridView gv_banji;
    private MyGridView gv_leibie;
    private MyGridView gv_quyu;
    private MyGridView gv_xingshi;
    /**
     * Current filter picks. Being static, they are shared by every instance and every dialog
     * listener. 0 is the value sent when nothing is picked; otherwise each holds the parsed
     * condition id of the last cell tapped in its grid.
     */
    public static int categoryType = 0;
    public static int gradeType = 0;
    public static int areaType = 0;
    public static int formatType = 0;

    /**
     * Set to true when the filter dialog is confirmed, just before the filtered list request is
     * sent.
     */
    public static boolean loadingShaixuan = false;

    /**
     * Inflates without attaching to the container and keeps the root so that initView can find its
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.jnk_zsk, container, false);
        return view;
    }

    /**
     * inithttp runs first so the loading dialog is up and the requests are sent. The type "4"
     * success callback reads fragmentKejian, which initView creates, so that callback relies on
     * initView having run by the time the reply is handled.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        inithttp();
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Shows the loading dialog, builds the shared handler with its success and error callbacks,
     * and only then sends the requests, because postToService passes httpHandler to every call.
     */
    private void inithttp() {
        /* 开启加载节目 */
        loadingDialog = DialogUtils.createLoadingDialog(getActivity());
        loadingDialog.show();

        httpHandler = new MSHttpHandler(getActivity(), new responseSucAble() {
            @Override
            public void responseSucUpdateUi(Message msg) {
                MSResponse msResponse = new MSResponse(msg);
                String type = ((String) msResponse.getRequestParam("type", true));
                // Every request sent in postToService goes through this one handler, so the
                // reply's "type" parameter decides which one closes the loading dialog. Only type
                // "4" does that here; a condition reply has no "type".
                if ("4".equals(type)) {
                    loadingDialog.dismiss();
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    // The course-ware child is attached when the type "4" list reply arrives,
                    // unless a tab tapped before the reply has already added it or shows another
                    // kind. currentTabIndex starts at 0, which matches this first attached
                    // fragment.
                    if (!fragmentKejian.isAdded() && currentTabIndex == 0) {
                        ft.add(R.id.jnk_storage_fragment_container, fragmentKejian).commit();
                    }
                    // Keeps index in line with the course-ware child that is now the attached one.
                    index = 0;
                }
            }
        }, new responseErrAble() {
            @Override
            public void responseErr(Message msg) {
                // A failed type "4" list request closes the loading dialog too; the handler has
                // shown the error, and tapping the course-ware tab asks again.
                if ("4".equals(new MSResponse(msg).getRequestParam("type", true))) {
                    loadingDialog.dismiss();
                }
            }
        });

        postToService();
    }

    /**
     * Sends the four list requests with every filter at 0 and an empty string, then one condition
     * request per group. All go through httpHandler, so every reply reaches the same two
     * callbacks.
     */
    private void postToService() {
        String[] types = {"1", "2", "3", "4"};
        for (String type : types) {
            // 请求zsk列表
            MSPlayer.syncKnowledge(getActivity(), type, 0, 0, 0, 0, "", httpHandler);
        }

        for (String type : types) {
            // 请求筛选条件
            MSPlayer.syncCondition(getActivity(), type, httpHandler);
        }
    }

    /**
     * Looks up the tab icons, wires the filter button and the tabs, then creates the four children
     * and the two parallel arrays.
     */
    private void initView() {
        tv_kejian = (ImageView) view.findViewById(R.id.jnk_storage_tv_kejian);
        tv_game = (ImageView) view.findViewById(R.id.jnk_storage_tv_game);
        tv_huanchuang = (ImageView) view.findViewById(R.id.jnk_storage_tv_huanchuang);
        tv_jiaoan = (ImageView) view.findViewById(R.id.jnk_storage_tv_jiaoan);

        // Each tap builds a new dialog from the condition lists read at that moment, so the grids
        // show whatever conditions are stored when the dialog opens.
        TextView tv_shaixuan = (TextView) view.findViewById(R.id.tv_shaixuan);
        tv_shaixuan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Group "1" feeds the category grid, "2" the grade grid, "3" the area grid and "4"
                // the format grid.
                final List<MSCondition> leixingCondition = MSCondition.getCondition(getActivity(), "1");
                final List<MSCondition> banjiCondition = MSCondition.getCondition(getActivity(), "2");
                final List<MSCondition> quyuCondition = MSCondition.getCondition(getActivity(), "3");
                final List<MSCondition> geshiCondition = MSCondition.getCondition(getActivity(), "4");

                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_zsk_shaixuan, null);
                // The custom layout is set on the window after show, which keeps the AlertDialog's
                // own layout, installed when it is first shown, from replacing it.
                dialog = new AlertDialog.Builder(getActivity()).create();
                dialog.show();
                dialog.getWindow().setContentView(layout);

                // All four are cleared, and the section goes back to the preselected course-ware,
                // so that choices from an earlier dialog, cancelled or not, do not carry into this
                // one.
                categoryType = 0;
                gradeType = 0;
                areaType = 0;
                formatType = 0;
                shaixuanIndex = 0;

                tv_kejian2 = (TextView) layout.findViewById(R.id.tv_kejian);
                tv_jiaoan2 = (TextView) layout.findViewById(R.id.tv_jiaoan);
                tv_huanchuang2 = (TextView) layout.findViewById(R.id.tv_huanchuang);
                tv_youxi2 = (TextView) layout.findViewById(R.id.tv_youxi);
                tv_kejian2.setSelected(true);// 默认为课件
                ll_banji = (LinearLayout) layout.findViewById(R.id.ll_banji);
                ll_leibie = (LinearLayout) layout.findViewById(R.id.ll_leibie);
                ll_xingshi = (LinearLayout) layout.findViewById(R.id.ll_xingshi);
                ll_quyu = (LinearLayout) layout.findViewById(R.id.ll_quyu);

                gv_banji = (MyGridView) layout.findViewById(R.id.gv_banji);
                gv_leibie = (MyGridView) layout.findViewById(R.id.gv_leibie);
                gv_xingshi = (MyGridView) layout.findViewById(R.id.gv_xingshi);
                gv_quyu = (MyGridView) layout.findViewById(R.id.gv_quyu);

                // Each grid gets its own adapter over the group it filters; the item listeners
                // below index that same list by position, so a tapped cell maps to its own
                // condition.
                ShaixuanAdapter banjiAdapter = new ShaixuanAdapter(banjiCondition);
                ShaixuanAdapter leibieAdapter = new ShaixuanAdapter(leixingCondition);
                ShaixuanAdapter xingshiAdapter = new ShaixuanAdapter(geshiCondition);
                ShaixuanAdapter quyuAdapter = new ShaixuanAdapter(quyuCondition);

                gv_banji.setAdapter(banjiAdapter);
                gv_leibie.setAdapter(leibieAdapter);
                gv_xingshi.setAdapter(xingshiAdapter);
                gv_quyu.setAdapter(quyuAdapter);

                // Course-ware section: it targets position 0 and shows the grade, category and
                // format rows. areaType is cleared because confirm sends 0 for area with this
                // kind.
                tv_kejian2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        shaixuanIndex = 0;
                        tv_kejian2.setSelected(true);
                        tv_jiaoan2.setSelected(false);
                        tv_huanchuang2.setSelected(false);
                        tv_youxi2.setSelected(false);

                        ll_banji.setVisibility(View.VISIBLE);
                        ll_leibie.setVisibility(View.VISIBLE);
                        ll_xingshi.setVisibility(View.VISIBLE);
                        ll_quyu.setVisibility(View.GONE);
                        areaType = 0;
                    }
                });

                // Jiaoan section: it targets position 3 and shows only the grade and category
                // rows, so area and format are cleared.
                tv_jiaoan2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        shaixuanIndex = 3;
                        tv_kejian2.setSelected(false);
                        tv_jiaoan2.setSelected(true);
                        tv_huanchuang2.setSelected(false);
                        tv_youxi2.setSelected(false);

                        ll_banji.setVisibility(View.VISIBLE);
                        ll_leibie.setVisibility(View.VISIBLE);
                        ll_xingshi.setVisibility(View.GONE);
                        ll_quyu.setVisibility(View.GONE);
                        areaType = 0;
                        formatType = 0;
                    }
                });

                // Huanchuang section: it targets position 2 and shows only the area row, so the
                // other three picks are cleared.
                tv_huanchuang2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        shaixuanIndex = 2;
                        tv_kejian2.setSelected(false);
                        tv_jiaoan2.setSelected(false);
                        tv_huanchuang2.setSelected(true);
                        tv_youxi2.setSelected(false);

                        ll_banji.setVisibility(View.GONE);
                        ll_leibie.setVisibility(View.GONE);
                        ll_xingshi.setVisibility(View.GONE);
                        ll_quyu.setVisibility(View.VISIBLE);
                        categoryType = 0;
                        gradeType = 0;
                        formatType = 0;
                    }
                });

                // Game section: it targets position 1 and shows only the grade row; the other
                // three picks are cleared.
                tv_youxi2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        shaixuanIndex = 1;
                        tv_kejian2.setSelected(false);
                        tv_jiaoan2.setSelected(false);
                        tv_huanchuang2.setSelected(false);
                        tv_youxi2.setSelected(true);

                        ll_banji.setVisibility(View.VISIBLE);
                        ll_leibie.setVisibility(View.GONE);
                        ll_xingshi.setVisibility(View.GONE);
                        ll_quyu.setVisibility(View.GONE);
                        categoryType = 0;
                        areaType = 0;
                        formatType = 0;
                    }
                });

                // Marks the tapped cell and stores its condition id; Integer.parseInt throws
                // NumberFormatException if an id is not a plain decimal number.
                gv_banji.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        view.setSelected(true);
                        gradeType = Integer.parseInt(banjiCondition.get(position).id);
                    }
                });

                // Same pattern for the category grid, fed by group "1".
                gv_leibie.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        view.setSelected(true);
                        categoryType = Integer.parseInt(leixingCondition.get(position).id);
                    }
                });

                // Same pattern for the format grid, fed by group "4".
                gv_xingshi.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        view.setSelected(true);
                        formatType = Integer.parseInt(geshiCondition.get(position).id);
                    }
                });

                // Same pattern for the area grid, fed by group "3".
                gv_quyu.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        view.setSelected(true);
                        areaType = Integer.parseInt(quyuCondition.get(position).id);
                    }
                });

                // Confirm copies the picks onto the chosen child, forcing to 0 any value its kind
                // does not take, clears its isAddMore and sends its list request. For example,
                // section 2 sends type "1" with only areaType and formatType, and category and
                // grade go out as 0.
                Button bt_confirm = (Button) layout.findViewById(R.id.bt_confirm);
                bt_confirm.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Log.e("akakak", "know " + categoryType + " " + gradeType + " " + areaType + " " + formatType);
                        loadingShaixuan = true;
                        dialog.dismiss();

                        // Maps section to request type: 0 sends "4", 1 sends "2", 2 sends "1" and
                        // 3 sends "3", the same types onTabOnclick uses for those positions.
                        switch (shaixuanIndex) {
                            case 0:
                                fragmentKejian.categoryType = categoryType;
                                fragmentKejian.gradeType = gradeType;
                                fragmentKejian.areaType = 0;
                                fragmentKejian.formatType = formatType;
                                fragmentKejian.isAddMore = false;
                                MSPlayer.syncKnowledge(getActivity(), "4", categoryType, gradeType, 0,
                                        formatType, "", fragmentKejian.httpHandler);
                                break;
                            case 1:
                                fragmentGame.categoryType = 0;
                                fragmentGame.gradeType = gradeType;
                                fragmentGame.areaType = 0;
                                fragmentGame.formatType = 0;
                                fragmentGame.isAddMore = false;
                                MSPlayer.syncKnowledge(getActivity(), "2", 0, gradeType, 0,
                                        0, "", fragmentGame.httpHandler);
                                break;
                            case 2:
                                fragmentHuanchuang.categoryType = 0;
                                fragmentHuanchuang.gradeType = 0;
                                fragmentHuanchuang.areaType = areaType;
                                fragmentHuanchuang.formatType = formatType;
                                fragmentHuanchuang.isAddMore = false;

                                MSPlayer.syncKnowledge(getActivity(), "1", 0, 0, areaType,
                                        formatType, "", fragmentHuanchuang.httpHandler);
                                break;
                            case 3:
                                fragmentJiaoan.categoryType = categoryType;
                                fragmentJiaoan.gradeType = gradeType;
                                fragmentJiaoan.areaType = 0;
                                fragmentJiaoan.formatType = 0;
                                fragmentJiaoan.isAddMore = false;

                                MSPlayer.syncKnowledge(getActivity(), "3", categoryType, gradeType, 0,
                                        0, "", fragmentJiaoan.httpHandler);
                                break;
                        }
                        // Switches the container to the filtered child the same way onTabOnclick
                        // does, then puts shaixuanIndex back to the course-ware default.
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.hide(Fragments[currentTabIndex]);
                        if (!Fragments[shaixuanIndex].isAdded()) {
                            ft.add(R.id.jnk_storage_fragment_container, Fragments[shaixuanIndex]);
                        }
                        ft.show(Fragments[shaixuanIndex]);
                        ft.commit();
                        currentTabIndex = shaixuanIndex;
                        shaixuanIndex = 0;
                    }
                });

                // Cancel sends nothing; the picks stay in the static fields until the next open
                // clears them.
                layout.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });

                // Resets all four picks to 0 and moves each grid's selection to position 0; the
                // chosen section is left unchanged.
                layout.findViewById(R.id.tv_clear).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        gv_banji.setSelection(0);
                        gv_leibie.setSelection(0);
                        gv_xingshi.setSelection(0);
                        gv_quyu.setSelection(0);

                        categoryType = 0;
                        gradeType = 0;
                        areaType = 0;
                        formatType = 0;
                    }
                });
            }
        });

        // All four icons route to onClick, which forwards each tap to onTabOnclick.
        tv_kejian.setOnClickListener(this);
        tv_game.setOnClickListener(this);
        tv_jiaoan.setOnClickListener(this);
        tv_huanchuang.setOnClickListener(this);

        // Texts is read with the same index as Fragments in onTabOnclick.
        Texts = new ImageView[]{tv_kejian, tv_game, tv_huanchuang, tv_jiaoan};
        // New instances are made on every call, and the Fragments array below is rebuilt to point
        // at them.
        fragmentKejian = new FragmentJnkZskKejian();
        fragmentGame = new FragmentJnkZskGame();
        fragmentHuanchuang = new FragmentJnkZskHuanchuang();
        fragmentJiaoan = new FragmentJnkZskJiaoan();

        // This order is the index used by onTabOnclick and the filter dialog: 0 kejian, 1 game, 2
        // huanchuang, 3 jiaoan.
        Fragments = new Fragment[]{fragmentKejian, fragmentGame,
                fragmentHuanchuang, fragmentJiaoan};
    }

    /**
     * Switches to the tapped tab and reloads it. For example, tapping the game icon while tab 0
     * shows hides the course-ware child, adds the game child if it is not yet added, shows it,
     * resets its filters to 0 and sends type "2" to its handler. Tapping the tab already shown
     * hides and shows the same child, so it stays visible and only reloads.
     */
    public void onTabOnclick(View view) {
        int id = view.getId();

        if (id == R.id.jnk_storage_tv_kejian) {
            index = 0;
        } else if (id == R.id.jnk_storage_tv_game) {
            index = 1;
        } else if (id == R.id.jnk_storage_tv_huanchuang) {
            index = 2;
        } else if (id == R.id.jnk_storage_tv_jiaoan) {
            index = 3;
        }

        // The transaction is begun before the branches and committed after them, so the hide, add
        // and show steps are applied together.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.hide(Fragments[currentTabIndex]);
        if (!Fragments[index].isAdded()) {
            ft.add(R.id.jnk_storage_fragment_container, Fragments[index]);
        }

        Fragment fragment = Fragments[index];

        // Each branch casts the target to its own class; the cast holds because Fragments keeps
        // tab order.
        if (id == R.id.jnk_storage_tv_kejian) {
            index = 0;

            FragmentJnkZskKejian fragmentKejian = (FragmentJnkZskKejian) fragment;
            fragmentKejian.categoryType = 0;
            fragmentKejian.gradeType = 0;
            fragmentKejian.areaType = 0;
            fragmentKejian.formatType = 0;
            fragmentKejian.isAddMore = false;

            MSPlayer.syncKnowledge(getActivity(), "4", 0, 0, 0,
                    0, "", fragmentKejian.httpHandler);
        } else if (id == R.id.jnk_storage_tv_game) {
            FragmentJnkZskGame fragmentGame = (FragmentJnkZskGame) fragment;
            fragmentGame.categoryType = 0;
            fragmentGame.gradeType = 0;
            fragmentGame.areaType = 0;
            fragmentGame.formatType = 0;
            fragmentGame.isAddMore = false;

            MSPlayer.syncKnowledge(getActivity(), "2", 0, 0, 0,
                    0, "", fragmentGame.httpHandler);
            index = 1;
        } else if (id == R.id.jnk_storage_tv_huanchuang) {
            FragmentJnkZskHuanchuang fragmentHuanchuang = (FragmentJnkZskHuanchuang) fragment;
            fragmentHuanchuang.categoryType = 0;
            fragmentHuanchuang.gradeType = 0;
            fragmentHuanchuang.areaType = 0;
            fragmentHuanchuang.formatType = 0;
            fragmentHuanchuang.isAddMore = false;

            MSPlayer.syncKnowledge(getActivity(), "1", 0, 0, 0,
                    0, "", fragmentHuanchuang.httpHandler);
            index = 2;
        } else if (id == R.id.jnk_storage_tv_jiaoan) {
            FragmentJnkZskJiaoan fragmentJiaoan = (FragmentJnkZskJiaoan) fragment;
            fragmentJiaoan.categoryType = 0;
            fragmentJiaoan.gradeType = 0;
            fragmentJiaoan.areaType = 0;
            fragmentJiaoan.formatType = 0;
            fragmentJiaoan.isAddMore = false;

            MSPlayer.syncKnowledge(getActivity(), "3", 0, 0, 0,
                    0, "", fragmentJiaoan.httpHandler);
            index = 3;
        }

        ft.show(Fragments[index]);
        ft.commit();
        // Moves the selected state from the old icon to the new one, using the same positions as
        // Fragments.
        Texts[currentTabIndex].setSelected(false);
        Texts[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * Required by the activity's grade-message listener; this fragment does nothing with the
     * intent.
     */
    @Override
    public void updateData(Intent intent) {
    }

    /**
     * Only the four tab ids are forwarded; any other view id falls to default and is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jnk_storage_tv_kejian:
                onTabOnclick(view);
                break;
            case R.id.jnk_storage_tv_huanchuang:
                onTabOnclick(view);
                break;
            case R.id.jnk_storage_tv_game:
                onTabOnclick(view);
                break;
            case R.id.jnk_storage_tv_jiaoan:
                onTabOnclick(view);
                break;
            default:
                break;
        }
    }

    /**
     * Filter target, in Fragments order. The dialog's section labels set it, confirm reads it, and
     * it goes back to 0 each time the dialog opens and after each confirm.
     */
    int shaixuanIndex = 0;

    /**
     * Shows one grid cell per condition, displaying the condition's name. The list must not be
     * null, because getCount calls size on it.
     */
    private class ShaixuanAdapter extends BaseAdapter {
        private List<MSCondition> mlist;

        public ShaixuanAdapter(List<MSCondition> list) {
            mlist = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_gv_zsk_shaixuan, null);
            TextView tv_gv_text = (TextView) view.findViewById(R.id.tv_gv_text);
            tv_gv_text.setText(mlist.get(position).name);
            return view;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id; the item listeners read the real condition id from
            // the list instead.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public int getCount() {
            return mlist.size();
        }
    }
}
