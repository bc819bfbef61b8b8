/*
 * Presents knowledge items of type 3 in the list managed by BaseRefreshAddmoreFragment, which
 * calls back mRefresh and addMore. Each call records its mode in isAddMore and sends
 * MSPlayer.syncKnowledge with the filters, a cursor and httpHandler. The handler's success path
 * parses knowledgeList in getAdapter, which rebuilds or extends data and refreshes the
 * KnowLedgeAdapter. Both the success and error paths end the refresh and load-more indicators.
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

public class FragmentJnkZskJiaoan extends BaseRefreshAddmoreFragment
        implements BaseRefreshAddmoreFragment.refreshListener, BaseRefreshAddmoreFragment.addMoreListener
{
    private KnowLedgeAdapter adapter;
    private List<MsKnowledge> data = new ArrayList<>();
    /**
     * The list's type, sent as "3" on each request and passed into every parsed item.
     */
    private int type = 3;
    private List<MsKnowledge> tempList;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    public MSHttpHandler httpHandler;

    /**
     * Must be set before a request goes out, since getAdapter reads it only when the reply
     * arrives.
     */
    public boolean isAddMore;

    /**
     * Public filter values, all 0 at first, read afresh on every mRefresh and addMore request.
     */
    public  int categoryType = 0,gradeType =0,areaType=0,formatType=0;



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Listeners are registered and httpHandler is built before mRefresh, since the first sync
     * request needs the handler.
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

    /**
     * Reads items through MSPlayer.getKnowLedgeFromType. The first call seeds data from
     * MsKnowledge.getMaxId and creates the adapter. An add-more call appends what follows the last
     * item's id and ends the load-more indicator, and any other call redraws and ends the refresh
     * indicator.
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
                // The reply message is wrapped so that knowledgeList can be read as a field and
                // cast to JSONArray.
                MSResponse msResponse = new MSResponse(msg);
                List<MsKnowledge> shaixuanList = new ArrayList<>();
                shaixuanList.clear();
                JSONArray data = (JSONArray) msResponse.getResponseField("knowledgeList");
                getAdapter(data,type,shaixuanList);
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
        // Clearing the flag here makes the reply replace the list instead of appending to it.
        isAddMore = false;
        MSPlayer.syncKnowledge(getActivity(),String.valueOf(type),categoryType,gradeType,areaType,formatType,"",httpHandler);
    }

    @Override
    public void addMore() {
        isAddMore = true;
        // Paging cursor is the last loaded id; an empty list sends the empty first-page cursor.
        MSPlayer.syncKnowledge(getActivity(),String.valueOf(type),categoryType,gradeType,areaType,formatType,data.isEmpty() ? "" : data.get(data.size()-1).id,httpHandler);
    }

    /**
     * Maps a status string of "9" to 1 and every other value to 0, including a missing status
     * whose JSONException is caught.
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
     * Parses the page into shaixuanList, then merges it: after a refresh returning 4 items, data
     * holds those 4, and a load-more returning 0 leaves 4.
     */
    private void getAdapter(JSONArray data,int mType,List<MsKnowledge> shaixuanList){
        if (data != null && data.length() != 0) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    // getJSONObject throws for a non-object element, and getString throws for a
                    // missing publishTime, knowledgeUrl or knowledgeSource; the catch skips only
                    // that element.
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
        // Appending keeps earlier pages in order, so the last element stays the cursor for
        // addMore.
        if(isAddMore)
        {
            this.data.addAll(shaixuanList);
        }
        else
        {
            this.data.clear();
            this.data.addAll(shaixuanList);
        }
        // The first reply creates the adapter and registers it through setKnowLedge; every reply
        // then sets the data and notifies the adapter.
        if(adapter == null)
        {
            adapter = new KnowLedgeAdapter(getActivity());
            adapter.setData(this.data);

            adapter.notifyDataSetChanged();
            setKnowLedge(adapter);
        }
        adapter.setData(this.data);
        adapter.notifyDataSetChanged();
        // Both indicator methods run on every reply, as on the error path, since this method does
        // not track which request it answers.
        ProcessAddMoreResult();
        ProcessMsgRefreshLater();
    }
}
