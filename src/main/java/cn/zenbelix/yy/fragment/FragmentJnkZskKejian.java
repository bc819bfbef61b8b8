/*
 * Lists knowledge items of type 4 using the refresh and load-more framework of
 * BaseRefreshAddmoreFragment. A gesture sets isAddMore and calls MSPlayer.syncKnowledge with the
 * filters and a cursor, passing httpHandler. On success, getAdapter parses the knowledgeList array
 * into MsKnowledge items and either replaces or appends to data before redrawing the adapter. On
 * error, both indicators are ended.
 */
package cn.zenbelix.yy.fragment;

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

public class FragmentJnkZskKejian extends BaseRefreshAddmoreFragment
        implements BaseRefreshAddmoreFragment.refreshListener,BaseRefreshAddmoreFragment.addMoreListener {
    private KnowLedgeAdapter adapter;
    private List<MsKnowledge> data = new ArrayList<>();
    /**
     * Sent as "4" with every sync request and given to each parsed MsKnowledge.
     */
    public int type = 4;
    private List<MsKnowledge> tempList;
    public  MSHttpHandler httpHandler;
    /**
     * Records whether the pending request is a load-more; getAdapter reads it on reply to append
     * rather than replace.
     */
    public boolean isAddMore;
    private int sucNum = 0;


    /**
     * Filter values, all 0 at the start, forwarded unchanged by both request methods.
     */
    public  int categoryType = 0,gradeType =0,areaType=0,formatType=0;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * inithttp runs before mRefresh because the first request takes httpHandler as its callback.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRefreshListener(this);
        setAddMoreListener(this);
        inithttp();
        mRefresh();
    }

    /**
     * Local loader via MSPlayer.getKnowLedgeFromType. Without an adapter it seeds data from
     * MsKnowledge.getMaxId. With isAddmore it appends the items after the last id and ends
     * load-more; otherwise it only redraws and ends refresh.
     */
    private void initAdapter(boolean isAddmore){
        if(adapter == null){
            data = MSPlayer.getKnowLedgeFromType(type, getActivity(), MsKnowledge.getMaxId(String.valueOf(type), getActivity()));
            adapter = new KnowLedgeAdapter(getActivity());
            adapter.setData(data);
            setKnowLedge(adapter);
        } else if (isAddmore) {
            tempList = new ArrayList<>();
            tempList = MSPlayer.getKnowLedgeFromType(type, getActivity(), data.get(data.size() - 1).id);
            data.addAll(tempList);
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            ProcessAddMoreResult();
        }else{
            adapter.setData(data);
            adapter.notifyDataSetChanged();
            ProcessMsgRefreshLater();
        }
    }

    public void inithttp(){
        httpHandler = new MSHttpHandler(getActivity(), new MSHttpHandler.responseSucAble() {
            @Override
            public void responseSucUpdateUi(Message msg) {
                MSResponse msResponse = new MSResponse(msg);
                List<MsKnowledge> shaixuanList = new ArrayList<>();
                shaixuanList.clear();
                // Read as a JSONArray and handed on; getAdapter checks it for null before looping.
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
        Log.e("akakak",categoryType+" "+gradeType+" "+areaType+" "+formatType);
        isAddMore = false;
        MSPlayer.syncKnowledge(getActivity(),String.valueOf(type),categoryType,gradeType,areaType,formatType,"",httpHandler);
    }

    @Override
    public void addMore() {
        // For example, with 20 items loaded, the 20th item's id is sent, and the reply's items are
        // appended after it.
        isAddMore = true;
        // Uses the last item's id as the cursor; with an empty list the empty cursor asks for the
        // first page.
        MSPlayer.syncKnowledge(getActivity(),String.valueOf(type),categoryType,gradeType,areaType,formatType,data.isEmpty() ? "" : data.get(data.size()-1).id,httpHandler);
    }

    /**
     * Returns 1 when the status string equals "9", otherwise 0; a missing status is caught as
     * JSONException and gives 0.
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
     * Converts each array element into an MsKnowledge with empty logo fields, then merges the page
     * into data and redraws.
     */
    private void getAdapter(JSONArray data, int mType,List<MsKnowledge> shaixuanList) {
        if (data != null && data.length() != 0) {
            for (int i = 0; i < data.length(); i++) {
                // Per-element try: an element that is not an object, or lacks publishTime,
                // knowledgeUrl or knowledgeSource, is printed and skipped, so 10 elements with one
                // bad one add 9.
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

                    MsKnowledge msKnowledge = new MsKnowledge(id, title, publishTime, logo, logoUrl, desc, href, delete, mType,source);
                    shaixuanList.add(msKnowledge);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // After a refresh the list holds exactly this page, even when it is empty; a load-more
        // adds to the end.
        if(isAddMore)
        {
            this.data.addAll(shaixuanList);
        }
        else
        {
            this.data.clear();
            this.data.addAll(shaixuanList);
        }
        // Lazy creation: the first reply builds the adapter and passes it to setKnowLedge, and
        // later replies only update it.
        if(adapter == null)
        {
            adapter = new KnowLedgeAdapter(getActivity());
            adapter.setData(this.data);
            adapter.notifyDataSetChanged();
            setKnowLedge(adapter);
        }
        adapter.setData(this.data);
        adapter.notifyDataSetChanged();
        // Called together after every reply, as on the error path, so this method need not know
        // which request it answers.
        ProcessAddMoreResult();
        ProcessMsgRefreshLater();
    }

}
