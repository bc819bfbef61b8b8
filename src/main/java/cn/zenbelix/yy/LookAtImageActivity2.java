/*
 * Shows a swipeable pager of images passed in through the launching intent, opened on the tapped
 * image, with either a delete or a save button depending on the caller's type. Delete asks for
 * confirmation, then either asks the server to remove the image for a message or, when there is no
 * message id, returns at once; in both cases the activity finishes with RESULT_OK, "isdel" set to
 * true and the index of the deleted image. Save asks for confirmation, then copies the cached
 * bitmap of the current page into the system gallery. The pager builds each page on demand from
 * the shared image list.
 */
package cn.zenbelix.yy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.domain.Image;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.imageUtils.ImageLoader;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.XToastUtls;
import cn.zenbelix.yy.widget.LookAtImageView;
import cn.zenbelix.yy.zoomimage.GestureImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Launched for a result: callers learn of a deletion through the result intent or the static
 * DEL_PIC_SUC flag.
 */
public class LookAtImageActivity2 extends BaseActivity {
    private Button btn_save, btn_del;
    private MSHttpHandler msHttpHandler;
    private List<Image> imgList;
    private String imgUrl, msgId;
    /**
     * type picks which button is shown; position is the image's own slot, sent to the server after
     * subtracting one; posInList is the pager index reported back in the result.
     */
    private int type, position, posInList;
    private ViewPager viewPager;
    private List<View> pagerView;
    /**
     * Static, so its true value is kept across instances until other code resets it; this class
     * only ever sets it to true.
     */
    public static boolean DEL_PIC_SUC = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseContentView(R.layout.activitylookatimage);
        setBaseTitleById(R.string.str_lookatPic);
        // initIntent must run before the adapter is created, because the adapter and the log line
        // below dereference imgList.
        initIntent();
        initHttp();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter(imgList));
        MyLogger.XLog("相隔万里  " + posInList + "~~~" + imgList.size());
        // Opens on the tapped image. posInList is an index into imgList, while position is the
        // image's own slot from the extras.
        viewPager.setCurrentItem(posInList);
        btn_del = (Button) findViewById(R.id.btn_del);
        btn_save = (Button) findViewById(R.id.btn_save);
        // Only type 304 allows deletion and hides saving; every other type shows only the save
        // button.
        if (type == 304) {
            btn_del.setVisibility(View.VISIBLE);
            btn_save.setVisibility(View.GONE);
        } else {
            btn_del.setVisibility(View.GONE);
            btn_save.setVisibility(View.VISIBLE);

        }
        btn_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showQuestionDialog2(LookAtImageActivity2.this, "请确认", "是否删除该图片", new DialogUtils.OnClickYesListener() {
                    @Override
                    public void onClickYes(View view) {
                        // Deletes the image on screen: its index in imgList and its own slot.
                        posInList = viewPager.getCurrentItem();
                        position = imgList.get(posInList).getPosition();
                        String filePath = imgList.get(posInList).getUrl();
                        File file = new File(filePath);
                        String fileName = file.getName();
                        // With a message id the deletion is confirmed by the server through
                        // delHandelr before the activity closes; without one the image is removed
                        // only from the caller's list.
                        if (msgId != null) {
                            // The server call gets the slot minus one, so an image whose
                            // getPosition() is 3 is sent as 2; fileName is the last segment of its
                            // URL or path.
                            MSPlayer.deleteGradePostImg(LookAtImageActivity2.this, msgId, position - 1, delHandelr, fileName);
                        } else {
                            // Same result as the server path: the caller reads "isdel" and
                            // "posInList" to drop that entry from its own list.
                            DEL_PIC_SUC = true;
                            Intent intent = new Intent();
                            intent.putExtra("isdel", true);
                            intent.putExtra("posInList", posInList);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                }, new DialogUtils.OnClickNoListener() {
                    @Override
                    public void onClickNo(View view) {
                    }
                }, btn_del);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogUtils.showQuestionDialog2(LookAtImageActivity2.this, "请确认", "是否保存该图片", new DialogUtils.OnClickYesListener() {
                    @Override
                    public void onClickYes(View view) {
                        // Save uses the page currently showing, as delete does.
                        String filePath = imgList.get(viewPager.getCurrentItem()).getUrl();
                        File file = new File(filePath);
                        String fileName = file.getName();
                        Bitmap bitmap;
                        try {
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            // Reads the bitmap the loader cached under the image's URL plus
                            // "_view", so saving relies on the page having already been displayed.
                            bitmap = imageLoader.getBitmapFromLruCache(filePath + "_view");
                            // Writes the bitmap to the system gallery under the file's base name.
                            // The success toast appears only if the insert returned the new
                            // image's URI; failures are only printed to the log.
                            if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, fileName, null) != null)
                                XToastUtls.showLong(LookAtImageActivity2.this, R.string.str_picSaveSuccess);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogUtils.OnClickNoListener() {
                    @Override
                    public void onClickNo(View view) {
                    }
                }, btn_save);
            }

        });

    }

    /**
     * Builds an HTTP handler whose success callback mirrors delHandelr: on message 11 with a
     * successful response it records the deletion and finishes with the result; errors are
     * ignored.
     */
    private void initHttp() {
        msHttpHandler = new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
            @Override
            public void responseSucUpdateUi(Message msg) {
                MSResponse msr = new MSResponse(msg);
                switch (msg.what) {
                    // 11 is the message code this activity treats as the delete-picture response.
                    case 11:
                        if (msr.isSuccessful()) {
                            MSMessage.delMsgPicSuccess(LookAtImageActivity2.this, new MSResponse(msg));
                            DEL_PIC_SUC = true;
                            Intent intent = new Intent();
                            intent.putExtra("isdel", true);
                            intent.putExtra("posInList", posInList);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                        break;
                }

            }
        }, new MSHttpHandler.responseErrAble() {
            @Override
            public void responseErr(Message msg) {

            }
        });
    }

    /**
     * Receives the reply to deleteGradePostImg; the result is sent and the activity closed only
     * when the response reports success, so a failed delete leaves the viewer open.
     */
    private Handler delHandelr = new Handler() {
        public void handleMessage(Message msg) {
            MSResponse msr = new MSResponse(msg);
            switch (msg.what) {
                case 11:
                    if (msr.isSuccessful()) {
                        MSMessage.delMsgPicSuccess(LookAtImageActivity2.this, new MSResponse(msg));
                        DEL_PIC_SUC = true;
                        Intent intent = new Intent();
                        intent.putExtra("isdel", true);
                        intent.putExtra("posInList", posInList);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }

    };

    /**
     * Wraps every image URL in its own LookAtImageView, one view per list entry, in list order.
     */
    private void initData() {
        pagerView = new ArrayList<View>();
        for (int i = 0; i < imgList.size(); i++) {
            LookAtImageView lookAtImageView = new LookAtImageView(this);
            lookAtImageView.addImage(imgList.get(i).getUrl());
            pagerView.add(lookAtImageView);
        }

    }

    /**
     * getExtras() is dereferenced directly, so the starting intent must carry extras; "imgs" must
     * be a serialized List of Image, because a missing list makes the adapter and log line fail.
     */
    private void initIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        type = bundle.getInt("type");
        imgUrl = bundle.getString("imgUrl");
        position = bundle.getInt("position");
        msgId = bundle.getString("msgId");
        posInList = bundle.getInt("posInList");
        imgList = (List<Image>) bundle.getSerializable("imgs");
    }

    /**
     * Creates each page lazily from img_list, so page index n always shows img_list.get(n).
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<Image> img_list;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;

        ImagePagerAdapter(List<Image> img_list) {
            this.img_list = img_list;
            inflater = getLayoutInflater();
            imageLoader = ImageLoader.getInstance();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public void finishUpdate(View container) {

        }


        @Override
        public int getCount() {
            return img_list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without attaching, since the page is added to the pager explicitly below.
            View imageLayout = inflater.inflate(R.layout.rv_lookatimage, container, false);
            GestureImageView iv = (GestureImageView) imageLayout.findViewById(R.id.iv_zoom);
            final String imgUrl = img_list.get(position).getUrl();
            // The loader gets true for URLs beginning with "http" and false for any other string.
            if (imgUrl.startsWith("http")) {
                imageLoader.loadImage2(imgUrl, iv, true);
            } else {
                imageLoader.loadImage2(imgUrl, iv, false);
            }
            ((ViewPager) container).addView(imageLayout, 0);
            return imageLayout;

        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity with the object returned from instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the adapter keeps no state of its own across recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
