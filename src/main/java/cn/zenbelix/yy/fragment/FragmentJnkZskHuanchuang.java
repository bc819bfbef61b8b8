/*
 * Shows knowledge items of type 1 in the refreshable, pageable list of BaseRefreshAddmoreFragment.
 * mRefresh and addMore send MSPlayer.syncKnowledge requests through httpHandler. Its success
 * callback hands the knowledgeList array to getAdapter, which builds MsKnowledge items, resets or
 * extends data depending on isAddMore, and redraws the adapter; the error callback only ends the
 * indicators.
 */
package cn.zenbelix.yy.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenbelix.yy.adapter.KnowLedgeAdapter;
import cn.zenbelix.yy.db.MSHelper;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.db.MsKnowledge;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.XTimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentJnkZskHuanchuang extends BaseRefreshAddmoreFragment
        implements BaseRefreshAddmoreFragment.refreshListener,BaseRefreshAddmoreFragment.addMoreListener{
    private KnowLedgeAdapter adapter;
    private List<MsKnowledge> data = new ArrayList<>();
    /**
     * Passed to syncKnowledge as "1" and given to every MsKnowledge parsed from a reply.
     */
    private int type = 1;
    private List<MsKnowledge> tempList;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    public MSHttpHandler httpHandler;

    /**
     * Shared between the request methods and getAdapter: mRefresh clears it, addMore sets it, and
     * the reply handler reads it to choose between replacing and appending.
     */
    public boolean isAddMore;

    /**
     * Filter values forwarded as they are on each request, starting at 0.
     */
    public int categoryType = 0,gradeType =0,areaType=0,formatType=0;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * getActivity is available here, so the private "conType" preferences and their editor are
     * opened before inithttp and the first refresh.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRefreshListener(this);
        setAddMoreListener(this);
        sp = getActivity().getSharedPreferences("conType", Context.MODE_PRIVATE);
        editor = sp.edit();
        inithttp();
        mRefresh();
    }

    public void inithttp() {
        httpHandler = new MSHttpHandler(getActivity(), new MSHttpHandler.responseSucAble() {
            @Override
            public void responseSucUpdateUi(Message msg) {
                MSResponse msResponse = new MSResponse(msg);
                // A new list per reply keeps one page's items apart from data until getAdapter
                // merges them.
                List<MsKnowledge> shaixuanList = new ArrayList<>();
                shaixuanList.clear();
                JSONArray data = (JSONArray) msResponse.getResponseField("knowledgeList");
                getAdapter(data, type, shaixuanList);
            }
        }, new MSHttpHandler.responseErrAble() {
            @Override
            public void responseErr(Message msg) {
                // The handler has shown the error; end whichever indicator the request started.
                ProcessAddMoreResult();
                ProcessMsgRefreshLater();
            }
        });
    }

    @Override
    public void mRefresh() {
        Log.e("akakak", categoryType + " " + gradeType + " " + areaType + " " + formatType);
        // The empty cursor makes a refresh ask for the first page, and the reply then replaces
        // everything in data.
        isAddMore = false;
        MSPlayer.syncKnowledge(getActivity(), String.valueOf(type), categoryType, gradeType, areaType, formatType, "", httpHandler);
    }

    @Override
    public void addMore() {
        isAddMore = true;
        // Pages by the last item's id; before any item has loaded it asks for the first page.
        MSPlayer.syncKnowledge(getActivity(), String.valueOf(type), categoryType, gradeType, areaType, formatType, data.isEmpty() ? "" : data.get(data.size() - 1).id, httpHandler);
    }

    /**
     * Returns 1 for the status string "9" and 0 for anything else; when status is missing, the
     * JSONException is printed and 0 is returned.
     */
    protected int isDeleted(JSONObject jsonObject) {
        int isDel = 0;
        try {
            if ("9".equals(jsonObject.getString("status")))
                isDel = 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isDel;
    }

    /**
     * Builds one MsKnowledge per array element, with logo and logoUrl always empty, then merges
     * the page into data and redraws.
     */
    private void getAdapter(JSONArray data, int mType, List<MsKnowledge> shaixuanList) {
        if (data != null && data.length() != 0) {
            for (int i = 0; i < data.length(); i++) {
                // A JSONException drops only the current element; for example, if the second of
                // three lacks knowledgeUrl, the list grows by two.
                try {
                    String id = (String) MSHelper.readFromJson(data.getJSONObject(i), "id");
                    String title = (String) MSHelper.readFromJson(data.optJSONObject(i), "title");
                    int publishTime = XTimeUtils.str2time(data.optJSONObject(i).getString("publishTime"));
                    String logo = "";
                    String logoUrl = "";
                    String desc = (String) MSHelper.readFromJson(data.optJSONObject(i), "desp");
                    String href = data.optJSONObject(i).getString("knowledgeUrl");
                    int delete = 0;
                    delete = isDeleted(data.optJSONObject(i));
                    String source = data.optJSONObject(i).getString("knowledgeSource");
                    MsKnowledge msKnowledge = new MsKnowledge(id, title, publishTime, logo, logoUrl, desc, href, delete, mType, source);
                    shaixuanList.add(msKnowledge);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A null or empty knowledgeList still runs this merge, so a refresh that returns nothing
        // empties the screen.
        if (isAddMore) {
            this.data.addAll(shaixuanList);
        } else {
            this.data.clear();
            this.data.addAll(shaixuanList);
        }
        // The adapter is created on the first reply, not in onActivityCreated, and handed to the
        // base fragment once.
        if (adapter == null) {
            adapter = new KnowLedgeAdapter(getActivity());
            adapter.setData(this.data);
            adapter.notifyDataSetChanged();
            setKnowLedge(adapter);
        }
        adapter.setData(this.data);
        adapter.notifyDataSetChanged();
        ProcessAddMoreResult();
        ProcessMsgRefreshLater();
    }
}
