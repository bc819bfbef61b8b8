/*
 * Lists a grade's class messages with pull-to-refresh and load-more, reading them from a local
 * store that MSGrade syncs from the server. Every sync goes through one MSHttpHandler, whose
 * success and error callbacks dismiss the loading dialog and read the lastMsgId request parameter:
 * an empty value marks a refresh, any other value a load-more. initadapter then rebuilds or
 * extends gmsgList from MSGrade and hands it to NineImgAdapter2. Other screens can set the static
 * Message_Refresh flag so that onResume reloads the list. processEditMsgfinish swaps an edited
 * message into the list in place.
 */
package cn.zenbelix.yy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenbelix.yy.TabMainActivity2;
import cn.zenbelix.yy.adapter.NineImgAdapter2;
import cn.zenbelix.yy.db.MSGrade;
import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentClassInfo extends BaseRefreshAddmoreFragment implements
        BaseRefreshAddmoreFragment.refreshListener, BaseRefreshAddmoreFragment.addMoreListener, TabMainActivity2.gradeMsgEditListener {
    private List<MSMessage> gmsgList = null;
    private MSHttpHandler httpHandler;
    private NineImgAdapter2 adapter;
    private Dialog dialog;
    /**
     * Grade whose messages are shown; it is set from the "grade" argument and changed by susuQ.
     */
    private int gradeID = 0;
    /**
     * Set from outside; onResume reloads from the local store once and then clears it.
     */
    public static Boolean Message_Refresh = false;
    private MSPlayer msPlayer;
    private MSGrade msGrade;
    public static boolean isEditMsg = false;
    private List<MSMessage> moreMsgList = new ArrayList<MSMessage>();

    public FragmentClassInfo() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with arguments that hold an int under "grade".
        gradeID = getArguments().getInt("grade");
        initHttp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    private void initHttp() {
        httpHandler = new MSHttpHandler(getActivity(), new MSHttpHandler.responseSucAble() {
            @Override
            public void responseSucUpdateUi(Message msg) {
                // The dialog is checked before dismissing because refresh and load-more syncs
                // reach this callback without showing it again.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MSResponse res = new MSResponse(msg);
                String lastMsgId = (String) res.getRequestParam("lastMsgId", true);
                // The request's lastMsgId tells the replies apart: it is empty for the first load
                // or a refresh, and set for a load-more.
                if ("".equals(lastMsgId)) {
                    initadapter(false);
                } else {
                    initadapter(true);
                }
            }
        }, new MSHttpHandler.responseErrAble() {
            @Override
            public void responseErr(Message msg) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                MSResponse res = new MSResponse(msg);
                String lastMsgId = (String) res.getRequestParam("lastMsgId", true);

                if ("".equals(lastMsgId)) {
                    // On failure only the pending refresh or load-more indicator is ended; the
                    // list is left as it is.
                    ProcessMsgRefreshLater();
                } else {
                    ProcessAddMoreResult();
                }
            }
        });
        setRefreshListener(this);
        setAddMoreListener(this);
        // The dialog must exist before the first sync, since both callbacks use it.
        dialog = DialogUtils.createLoadingDialog(getActivity());
        dialog.show();
        // The host must be TabMainActivity2; initdata loads nothing while this player is null.
        msPlayer = ((TabMainActivity2) getActivity()).getPlayer();

        MSGrade.syncGradeInfoByLastMsgId(gradeID, httpHandler, getActivity(), false);
    }

    private void initadapter(boolean isAddMore) {
        msGrade = MSGrade.getMSGrade(getActivity(), gradeID);
        // The first reply, whatever its mode, builds the list, the header and the adapter once;
        // later replies reuse that adapter.
        if (adapter == null) {
            initdata(isAddMore);
            addListViewHead(msGrade.logoUrl);
            adapter = new NineImgAdapter2(getActivity());
            adapter.setData(gmsgList);
            adapter.setListener(getActivity());
            adapter.setFragment(this, getActivity());
            setMsg(adapter);
        } else {
            if (isAddMore) {
                ProcessAddMoreResult();
                // The cursor is the id of the last message shown. With 10 messages,
                // gmsgList.get(9).id asks MSGrade for the page after it; with one or no message,
                // nothing is appended.
                if (gmsgList.size() > 1) {
                    // 删除所有已经存入的内容，保证内容的一致性
                    moreMsgList = new ArrayList<MSMessage>();
                    // 开始取考钱上拉下来的数据
                    moreMsgList = msGrade.getMessageList(gmsgList.get(gmsgList.size() - 1).id, isAddMore);
                    gmsgList.addAll(moreMsgList);
                    adapter.setData(gmsgList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // A refresh reloads from the newest id, resets the header with the grade's current
                // logo, ends the refresh indicator and scrolls back to the top.
                initdata(isAddMore);
                addListViewHead(msGrade.logoUrl);
                adapter.setData(gmsgList);
                adapter.notifyDataSetChanged();
                ProcessMsgRefreshLater();
                backToTop();
            }
        }
    }

    private void initdata(boolean isAddmore) {
        // With no player or no stored grade, gmsgList keeps its previous value, which is null
        // before the first load.
        if (msPlayer != null) {
            if (msGrade == null) {
                MyLogger.XLog("msGrade  is null");
            } else {
                String gmaxMessageId = msGrade.getMaxMessageId();
                gmsgList = msGrade.getMessageList(gmaxMessageId, isAddmore);
            }
        }
    }

    public void susuQ(int id) {
        // Switches to grade id: it shows the dialog, empties the current list and syncs that
        // grade. The reply arrives as a refresh, so initadapter reloads the list. gmsgList must
        // already exist, so this follows the first load.
        dialog.show();
        gmsgList.clear();
        gradeID = id;
        MSGrade.syncGradeInfoByLastMsgId(gradeID, httpHandler, getActivity(), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ClassinfoRefresh();
    }


    private void ClassinfoRefresh() {
        // Does nothing until another screen sets the flag, and clears the flag only after the
        // reload.
        if (Message_Refresh) {
            initdata(false);
            if (gmsgList != null) {
                adapter.setData(gmsgList);
                adapter.notifyDataSetChanged();
            }
            Message_Refresh = false;
        }
    }

    @Override
    public void mRefresh() {
        // Both refresh and load-more resync the grade; the last argument makes the request a
        // load-more, which the callbacks detect through lastMsgId.
        MSGrade.syncGradeInfoByLastMsgId(gradeID, httpHandler, getActivity(), false);
    }

    @Override
    public void addMore() {
        MSGrade.syncGradeInfoByLastMsgId(gradeID, httpHandler, getActivity(), true);
    }

    @Override
    public void updateData(Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogger.XLog("班级信息  req  " + requestCode);
    }

    /**
     * 编辑班级动态完成后操作
     */
    public void processEditMsgfinish(MSMessage editMsg, int editPosition) {
        MyLogger.XLog("~~~处理编辑消息完成");
        MSMessage oldMsg = gmsgList.get(editPosition);
        // replaceAll compares with equals, so every element equal to the message at editPosition
        // is replaced by editMsg, not only that one.
        Collections.replaceAll(gmsgList, oldMsg, editMsg);
        // setUpdatePic(true) is set before the notify so the redraw runs with it.
        adapter.setUpdatePic(true);
        adapter.notifyDataSetChanged();
    }
}
