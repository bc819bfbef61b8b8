/*
 * Lists knowledge items of type 2 with the pull-to-refresh and load-more gestures supplied by
 * BaseRefreshAddmoreFragment. Both gestures call MSPlayer.syncKnowledge with the four filters, a
 * paging cursor and httpHandler. The success callback passes the response's knowledgeList to
 * getAdapter, which replaces or extends the data list according to isAddMore and redraws a lazily
 * created KnowLedgeAdapter. inithttp must run before any request, since every call hands over the
 * handler.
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

public class FragmentJnkZskGame extends BaseRefreshAddmoreFragment
        implements BaseRefreshAddmoreFragment.refreshListener,BaseRefreshAddmoreFragment.addMoreListener{
    private KnowLedgeAdapter adapter;
    private List<MsKnowledge> data = new ArrayList<>();
    private int type = 2;
    private List<MsKnowledge> tempList;
    public  MSHttpHandler httpHandler;
    /**
     * Set just before each request and read by getAdapter when the reply arrives, so it decides
     * between replacing and appending.
     */
    public boolean isAddMore;

    /**
     * Filters sent on every request; they start at 0, and new values apply from the next mRefresh
     * or addMore.
     */
    public  int categoryType = 0,gradeType =0,areaType=0,formatType=0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds httpHandler before mRefresh sends the first request, because that request takes the
     * handler as its callback.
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
     * Loads from MSPlayer.getKnowLedgeFromType rather than the network. The first call starts from
     * MsKnowledge.getMaxId and creates the adapter, an add-more call appends the items after the
     * last id, and other calls only redraw.
     */
    private void initAdapter(boolean isAddmore){
        Log.i("vicent","initAdapter");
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
                // getAdapter accepts a null array here and handles it like an empty page.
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
        isAddMore = false;
        MSPlayer.syncKnowledge(getActivity(),String.valueOf(type),categoryType,gradeType,areaType,formatType,"",httpHandler);
    }

    @Override
    public void addMore() {
        isAddMore = true;
        // The last item's id is the cursor for the next page; an empty list asks for the first
        // page with an empty cursor.
        MSPlayer.syncKnowledge(getActivity(),String.valueOf(type),categoryType,gradeType,areaType,formatType,data.isEmpty() ? "" : data.get(data.size()-1).id,httpHandler);
    }

    /**
     * Yields 1 only for a status string of "9"; any other status, or a missing key caught as
     * JSONException, yields 0.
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
     * Merges one reply into data: a refresh with 3 items leaves exactly those 3, and a following
     * load-more of 2 makes 5, so the fifth item's id becomes the next cursor.
     */
    private void getAdapter(JSONArray data,int mType,List<MsKnowledge> shaixuanList){
        if (data != null && data.length() != 0) {
            for (int i = 0; i < data.length(); i++) {
                // Each element has its own try, so one that is not an object or lacks publishTime,
                // knowledgeUrl or knowledgeSource is logged and skipped while the rest still load.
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
        // With an empty page, a refresh clears the list and a load-more leaves it as it was.
        if(isAddMore)
        {
            this.data.addAll(shaixuanList);
        }
        else
        {
            this.data.clear();
            this.data.addAll(shaixuanList);
        }
        // Only the first reply creates the adapter and hands it to the base fragment through
        // setKnowLedge; later replies reuse it.
        if(adapter == null)
        {
            adapter = new KnowLedgeAdapter(getActivity());
            adapter.setData(this.data);
            adapter.notifyDataSetChanged();
            setKnowLedge(adapter);
        }
        adapter.setData(this.data);
        adapter.notifyDataSetChanged();
        // Both finishers run whichever request this answers, as in the error callback.
        ProcessAddMoreResult();
        ProcessMsgRefreshLater();
    }
}
