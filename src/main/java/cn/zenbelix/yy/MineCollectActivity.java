/*
 * Lists the current player's collected articles and lets each one be opened or removed. The list
 * shows only when collects holds at least one entry; otherwise a "no content" toast appears and no
 * adapter is set. Each row loads its article by id when bound and shares one click listener class
 * for the article text and the delete button. Deleting removes the record through MSArticle, drops
 * the row from collects and refreshes the list.
 */
package cn.zenbelix.yy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenbelix.yy.db.MSArticle;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MsCollect;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XImageUtils;
import cn.zenbelix.yy.utils.XTimeUtils;
import cn.zenbelix.yy.utils.XToastUtls;

import com.squareup.picasso.Picasso;

import java.util.List;

public class MineCollectActivity extends BaseActivity {
    private FamilyAdapter adapter;
    private EditText et_search;
    private TextView tv_search;
    private ListView lv;
    /**
     * Source of every row; the adapter reads it by index, so removals here change which article
     * each row index shows.
     */
    private List<MsCollect> collects;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.bbs_family);
        setBaseTitleById(R.string.str_collect);
        initView();
    }

    private void initData() {
    }

    private void initView() {
        initData();
        // A null or empty collects never reaches the adapter, so getCount can assume the list
        // exists.
        if (collects != null && collects.size() != 0) {
            for (int i = 0; i < collects.size(); i++) {
                String ArticleId = collects.get(i).Articleid;
                MyLogger.XLog("文章Id  " + ArticleId + "~~~" + collects.get(i).playerId);
            }
            lv = (ListView) findViewById(R.id.bbs_family_lv);
            adapter = new FamilyAdapter(this);
            lv.setAdapter(adapter);
        } else {
            XToastUtls.showShort(this, "没有内容");
        }
    }

    /**
     * Rows are addressed only by index into collects; getItem and getItemId are not used to
     * identify a row.
     */
    public class FamilyAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public FamilyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return collects.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a row's views through the holder stored as its tag, then rebinds every field and
         * both listeners, since a recycled row may still hold another article's values.
         */
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_knowledge, null);
                vh = new ViewHolder();
                vh.btn_collect = (Button) convertView.findViewById(R.id.btn_collect);
                vh.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
                vh.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                vh.tv_titleAndTime = (TextView) convertView.findViewById(R.id.tv_titleAndTime);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            String id = collects.get(pos).Articleid;
            // The article is looked up by its id on every bind, so scrolling repeats the lookup
            // for each row that becomes visible.
            MSArticle article = MSArticle.getMsArticle(MineCollectActivity.this, id);
            vh.tv_content.setText(article.desc);
            // The title and the formatted publish time are joined with no separator.
            vh.tv_titleAndTime.setText(article.title + XTimeUtils.int2time(article.publishTime));
            XImageUtils.LoadImg(article.logoUrl, MineCollectActivity.this, vh.iv_logo);
            Picasso.with(MineCollectActivity.this).load(article.logoUrl).into(vh.iv_logo);
            // A new listener is attached on each bind so it carries the current article, holder
            // and index.
            vh.btn_collect.setOnClickListener(new mOnclick(article, vh, pos));
            vh.btn_collect.setVisibility(View.VISIBLE);
            vh.btn_collect.setText(R.string.str_delete);
            vh.tv_content.setOnClickListener(new mOnclick(article, vh, pos));
            return convertView;
        }

    }

    public class ViewHolder {
        Button btn_collect;
        ImageView iv_logo;
        TextView tv_content;
        TextView tv_titleAndTime;
    }

    /**
     * Captures the article, holder and row index at bind time; the clicked view's id decides
     * whether to delete or open.
     */
    public class mOnclick implements View.OnClickListener {
        MSArticle article;
        ViewHolder vh;
        int position;

        public mOnclick(MSArticle article, ViewHolder vh, int position) {
            this.article = article;
            this.vh = vh;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_collect:
                    processCollectBtn(vh);
                    break;
                case R.id.tv_content:
                    // Opens the article page, passing its href and title as extras.
                    Intent intent = new Intent(MineCollectActivity.this, JnkZskWebview.class);
                    intent.putExtra("href", article.href);
                    intent.putExtra("title", article.title);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }

        // Removes the article from the player's collection and refreshes the list
        private void processCollectBtn(ViewHolder vh) {
            vh.btn_collect.getText().toString();
            // The collection record is deleted for the article id together with the current
            // player's id.
            MSPlayer player = MSPlayer.currentMSPlayer(MineCollectActivity.this);
            MSArticle.delCollect(article.id, player.id, MineCollectActivity.this);
            // An int argument selects List.remove by index: with five rows, deleting row 1 leaves
            // four, and the rows after it move up one place.
            collects.remove(position);
            // Rebinding every row refreshes the stored index in each listener, so later deletes
            // hit the right entry.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The back control only closes this screen and returns no result.
     */
    @Override
    public void back(View v) {
        finish();
    }
}
