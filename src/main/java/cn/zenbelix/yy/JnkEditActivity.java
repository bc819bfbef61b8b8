/*
 * Edits or writes a class post with a title, a body and up to nine pictures, then submits it and
 * returns to the tab screen. On start, initIntent loads the passed text and image list. Images
 * that the local message record marks for download are fetched first, and the nine-grid is filled
 * once they are all in. Pictures from the album or the camera are copied into the app's "process"
 * folder and appended to both oldImgList (what the grid shows) and uploadList (what gets sent),
 * each numbered by its 1-based position. Submitting clears the stored image paths; for type 2 it
 * first deletes the nine server slots, then commits the post and uploads each local image, and the
 * HTTP handler counts the replies and closes the screen when the last one arrives.
 */
package cn.zenbelix.yy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.zenbelix.yy.adapter.GridViewAdapter;
import cn.zenbelix.yy.db.HelperListener;
import cn.zenbelix.yy.db.MSHandler;
import cn.zenbelix.yy.db.MSMessage;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.db.MSResponse;
import cn.zenbelix.yy.domain.Image;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.imageUtils.ImageLoader;
import cn.zenbelix.yy.utils.DialogUtils;
import cn.zenbelix.yy.utils.MyLogger;
import cn.zenbelix.yy.utils.PictureUtils;
import cn.zenbelix.yy.utils.ProcessUtil;
import cn.zenbelix.yy.utils.ScreenTools;
import cn.zenbelix.yy.utils.XToastUtls;
import cn.zenbelix.yy.widget.CustomImageView;
import cn.zenbelix.yy.widget.NineGridlayout;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class JnkEditActivity extends BaseActivity implements View.OnClickListener, CustomImageView.CustomImageViewListener, BaseActivity.btnRightOnclickListener {
	private Dialog dialog;
	private Button btn_upload;
	private EditText et_title;
	private EditText et_content;
	private NineGridlayout nineGridlayout;
	private ImageView iv_addImage;
	private MSPlayer msPlayer;
	private MSHttpHandler httpHandler;
	private String title;
	private String content;
	private String msgId = "0";
	/**
	 * ImgMax is the number of images sent after the last commit, and uploadedImg is how many
	 * upload replies have come back; the screen closes when the two match.
	 */
	private int ImgMax = 0;
	private int uploadedImg = 0;
	private int position;
	private PopupWindow ppw;
	private ImageLoader imageLoader;

	public static final int req_add = 414;
	public static final int req_new_album = 313;
	public static final int req_new_camera = 515;
	public static final int req_crop = 616;
	public static final int req_show = 717;
	public static final int res_isDel = 818;
	/**
	 * Read from the "type" extra: 1 titles the screen as a new article and any other value as an
	 * edit, while type 2 also deletes the server's images before committing.
	 */
	private int type = 0;
	/**
	 * 上传图片相关  start
	 */
	private String filePath;
	private String fileName;
	private TreeSet<Integer> mseparatorSet = new TreeSet<Integer>();
	/**
	 * Images to send on submit, each carrying its 1-based grid position; oldImgList holds what the
	 * grid shows and, after album or camera picks, shares the same Image objects.
	 */
	private List<Image> uploadList = new ArrayList<Image>();
	private List<Image> oldImgList = new ArrayList<Image>();
	private List<Integer> delPosList = new ArrayList<Integer>();
	/**
	 * Downloads started in processDownImg and downloads finished; the grid is built when the two
	 * are equal.
	 */
	private int downSum = 0;
	private int downComplete = 0;
	private GridViewAdapter adapter;
	private static MSHandler msHandler;
	private MSMessage msMessage;
	/**
	 * Count of delete replies handled in case 11, reset to zero once the ninth arrives.
	 */
	private int delImg = 0;
	/**
	 * Full path of the camera file named in onClick, read back when the camera returns no Intent.
	 */
	private String tmpFilePath = "";  // 拍照临时路径
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
        setBaseContentView(R.layout.jnk_edit);
        setBaseBtnRightById(R.string.str_fabiao,this,R.drawable.btn_gou);
		msPlayer = MSPlayer.currentMSPlayer(getApplicationContext());
		msHandler = new MSHandler(getApplicationContext());
		et_title = (EditText) findViewById(R.id.jnk_edit_et_title);
		et_content = (EditText) findViewById(R.id.jnk_edit_et_content);
		btn_upload = (Button) findViewById(R.id.jnk_edit_btn_upload);
		// Submitting goes through the right title button, btnRightOnclick, instead of this button.
		btn_upload.setVisibility(View.GONE);
		nineGridlayout = (NineGridlayout) findViewById(R.id.iv_ngrid_layout);
		iv_addImage = (ImageView) findViewById(R.id.iv_addImage);
		btn_upload.setOnClickListener(this);
		et_title.setOnClickListener(this);
		et_content.setOnClickListener(this);
		iv_addImage.setOnClickListener(this);
        // initHttp must run before initIntent, because processDownImg shows the loading dialog and
        // hands httpHandler to the downloads.
        initHttp();
		initIntent();
	}

	/**
	 * 初始化HTTP
	 */
	private void initHttp() {
        dialog = DialogUtils.createLoadingDialog(this);
		httpHandler = new MSHttpHandler(this, new MSHttpHandler.responseSucAble() {
			@Override
			public void responseSucUpdateUi(Message msg) {
				MSResponse resp = new MSResponse(msg);
				switch (msg.what) {
				// Reply to the post commit. Every image whose URL does not start with "http" is
				// uploaded, and ImgMax counts them so that case 10 knows when the last one is in;
				// both counts start again on each submit. With nothing to upload the screen
				// finishes at once.
				case 8:
					// The post id from the server's reply, under which each image is uploaded.
					String id = (String) resp.getResponseField("msgId");
					ImgMax = 0;
					uploadedImg = 0;
					if (uploadList.size() > 0) {
						for (int i = 0; i < uploadList.size(); i++) {
							// filename is the last path segment, e.g. "/a/process/p.jpg" gives
							// "p.jpg".
							int fileindex = uploadList.get(i).getUrl().lastIndexOf("/");
							String filename = uploadList.get(i).getUrl().substring(fileindex + 1);
							if (!uploadList.get(i).getUrl().startsWith("http")) {
								// Positions are 1-based, so the server gets a 0-based index:
								// position 3 is sent as 2.
								MSPlayer.writeGradePostImg(getApplicationContext(), id, (uploadList.get(i).getPosition() - 1),
										uploadList.get(i).getUrl(), filename, 1, httpHandler);
								ImgMax++;
								
							}
						}
					}
					if (ImgMax == 0) {
						dialog.dismiss();
						Intent it = new Intent(JnkEditActivity.this, TabMainActivity2.class);
						it.putExtra("msgId", msgId);
						it.putExtra("position", position);
						setResult(RESULT_OK, it);
						TabMainActivity2.isTurning = true;
						XToastUtls.showShort(JnkEditActivity.this, R.string.str_submit_suc);
						startActivity(it);
						JnkEditActivity.this.finish();
					}
					break;
				// One reply per finished image upload. The screen closes only when the count
				// reaches ImgMax.
				case 10:
					uploadedImg++;
					if (uploadedImg == ImgMax) {
						dialog.dismiss();
						Intent it = new Intent(JnkEditActivity.this, TabMainActivity2.class);
						it.putExtra("msgId", msgId);
						it.putExtra("position", position);
						setResult(RESULT_OK, it);
						TabMainActivity2.isTurning = true;
						XToastUtls.showShort(JnkEditActivity.this, R.string.str_submit_suc);
						startActivity(it);
						JnkEditActivity.this.finish();
					}
					break;
				// Reply to one of the nine image deletes sent for type 2 by clearSqlUrlAndPath;
				// after the ninth the post is committed, and the commit's reply is handled as case
				// 8.
				case 11:
					delImg++;
					if (delImg == 9) {
						msPlayer.commitGradePost(msPlayer.grade, msPlayer.getCurrentSchool(),
								et_title.getText().toString(), et_content.getText().toString(), type, httpHandler,
								msgId == null ? "0" : msgId);
						delImg=0;
					}
					break;
				default:
					break;
				}

			}
		}, new MSHttpHandler.responseErrAble() {

			@Override
			public void responseErr(Message msg) {
				// A failed request only hides the loading dialog; the screen stays open.
				dialog.dismiss();
			}
		});
	}

	/**
	 * 加载传递过来的 内容
	 */
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			content = bundle.getString("content");
			// getInt gives 0 when "type" is missing, which is treated as an edit.
			type = bundle.getInt("type");
			if (type != 1) {
				setBaseTitleById(R.string.str_edit_article);
			}else{
				setBaseTitleById(R.string.str_write_article);
			}
			if (content != null && !"".equals(content))
				et_content.setText(content);
			if (title!=null&&!"".equals(title))
				et_title.setText(title);
			msgId = bundle.getString("msgId");
			// The caller's serialized image list; it may be null, and processDownImg and initImg
			// both check for that.
			oldImgList = (List<Image>) bundle.getSerializable("imgs");
			position = bundle.getInt("position");
			processDownImg();
		}

	}

	/**
	 * Splits the passed images into those already usable and those that must be downloaded first
	 * (each checked at its own 1-based position). The downloaded ones are removed from oldImgList
	 * and added back, one by one, as each download completes. The grid is built only after the
	 * last download, or at once when none are needed.
	 */
	private void processDownImg() {
		MSMessage msg = MSMessage.getMsMessage(this, msgId);
		List<Integer> downPosList = new ArrayList<Integer>();
		List<Integer> deleteList = new ArrayList<Integer>();
		List<Image> dellist = new ArrayList<Image>();
		if (oldImgList != null && oldImgList.size() > 0) {
			for (int i = 0; i < oldImgList.size(); i++) {
				if (msg.imgNeedDownload(oldImgList.get(i).getPosition())) {
					// The dialog stays up until the last download finishes in onDownloadDone.
					if (!dialog.isShowing())
						dialog.show();
					downPosList.add(oldImgList.get(i).getPosition());
					deleteList.add(i);
					dellist.add(oldImgList.get(i));
					downSum++;
				}
			}
		}

		// Entries are removed only after the scan so the indexes used above stay valid; each one
		// is added back when its download completes.
		for (int k = 0; k < dellist.size(); k++) {
			oldImgList.remove(dellist.get(k));
		}
		// downSum ends as the number of downloads started.
		downSum = downPosList.size();
		if (downPosList.size() > 0) {
			{
				for (int j = 0; j < downPosList.size(); j++) {
					msg.downloadImg(downPosList.get(j), new HelperListener() {

						@Override
						public void onDownloadDone(String filePath, Context ctx) {
							// The position is the single character before the last dot, e.g.
							// ".../img3.jpg" gives "3", so this reads positions 1 to 9.
							int index = filePath.lastIndexOf(".");
							String downPos = filePath.substring(index - 1, index);
							MSMessage.downImgSuc(downPos, filePath, JnkEditActivity.this, msgId);
							downComplete++;
							oldImgList.add(new Image(filePath, 0, 0, Integer.valueOf(downPos)));
							// Only the last callback builds the grid, once every downloaded image
							// is back in oldImgList.
							if (downComplete == downSum && dialog.isShowing()) {
								dialog.dismiss();
								initImg();
							}
							

						}

					}, httpHandler);
				}
			}
		}
		else {
			                    initImg();
		}
	}

	/**
	 * 图片控件
	 */
	private void initImg() {
		// With images, uploadList receives the same objects the grid shows; with none, both lists
		// start empty so later picks can append to them.
		if (oldImgList != null && oldImgList.size() > 0) {
			nineGridlayout.setVisibility(View.VISIBLE);
			nineGridlayout.setType(304, msgId, imageLoader);
			nineGridlayout.setActivity(this);
			nineGridlayout.setImagesData(oldImgList);
			uploadList.addAll(oldImgList);
		} else {
			oldImgList = new ArrayList<Image>();
			uploadList = new ArrayList<Image>();
		}
	}
/*
 * 初始化
 */
	private void initView() {
		// Grid cells are a third of the screen width, e.g. 360 on a 1080-pixel-wide screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		adapter = new GridViewAdapter(this);
		adapter.setWH(dm.widthPixels / 3, dm.heightPixels);
	}
		

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_cancel:
            ppw.dismiss();
            break;
        case R.id.iv_addImage:
            // Each tap makes a new timestamped file name, so every camera shot goes to its own
            // file in the "upload" cache folder.
            filePath = getDiskCacheDir(this, "upload");
            fileName = "camera_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
            if (!new File(filePath).exists()) {
                new File(filePath).mkdirs();
            }
            tmpFilePath = filePath + '/' + fileName;
            // The picker is limited to the free slots: with 4 images shown, 5 more can be chosen.
            DialogUtils.initTakePhotosPPW(JnkEditActivity.this, v, req_new_camera, req_new_album, filePath, fileName, 9 - oldImgList.size());
            break;
        case R.id.tv_album:
            Intent intent = new Intent(JnkEditActivity.this, PhotoSelectorActivity.class);
            // The album screen gets the same limit through "key_max".
            intent.putExtra("key_max", 9 - oldImgList.size());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent, req_new_album);
        }
    }

 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == req_new_album) {
				if (data != null) {
					if (data.getExtras() != null) {
						List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
						if (oldImgList == null) {
							oldImgList = new ArrayList<Image>();
							uploadList.addAll(oldImgList);
						}
						for (int i = 0; i < photos.size(); i++) {
							// Adds photos while uploadList has fewer than nine entries. Each new
							// Image gets position size+1, so positions follow the order in which
							// images were added.
							if (uploadList.size() < 9) {
								// process copies the picked file before it is listed, so the Image
								// points at the copy, and its size is a third of the screen width.
								Image newAddImg = new Image(process(photos.get(i).getOriginalPath()), ScreenTools.instance(this).getScreenWidth() / 3 , ScreenTools.instance(this).getScreenWidth() / 3, uploadList.size() + 1);
								uploadList.add(newAddImg);
								oldImgList.add(newAddImg);
							}
						}
						// setDataListNull followed by setImagesData redraws the grid from the
						// whole oldImgList; for types 1 and 2 the grid is also set up here, since
						// initImg does that only when images were passed in.
						nineGridlayout.setVisibility(View.VISIBLE);
						nineGridlayout.setDataListNull();
						if (type == 1 || type == 2) {
							nineGridlayout.setType(304, null, imageLoader);
							nineGridlayout.setActivity(JnkEditActivity.this);
						}
						nineGridlayout.setImagesData(oldImgList);
					}
				}
			} else if (requestCode == req_new_camera) {
				// Camera results are tried in order: a content Uri, then a "data" bitmap extra,
				// then, when no Intent comes back, the file written to tmpFilePath.
				if (null != data) {
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						try {
							// 这个方法是根据Uri获取Bitmap图片的静态方法
							Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
							if (image != null) {
								displayBitmap(image);
							}
						} catch (Exception e) {

                            MyLogger.XLog("Error  " + e);
						}
					} else {
						Bundle extras = data.getExtras();
						if (extras != null) {
							Bitmap image = (Bitmap) extras.getParcelable("data");
							if (image != null) {
								displayBitmap(image);
							}
						}
					}
				} else {
					Bitmap image = ProcessUtil.getimage(tmpFilePath);
					if (image != null) {
						displayBitmap(image);
					}
				}
			} else if (requestCode == req_show) {
				// posInList is the tapped image's index in oldImgList; uploadList is emptied and
				// rebuilt with new Image objects numbered 1 to n, so removing the second of three
				// leaves positions 1 and 2.
				int posInList = data.getIntExtra("posInList", 0);
				nineGridlayout.removeAllViewsInLayout();
				oldImgList.remove(posInList);
				uploadList.removeAll(uploadList);
				for (int i = 0; i < oldImgList.size(); i++) {
					uploadList.add(new Image(oldImgList.get(i).getUrl(), oldImgList.get(i).getWidth(), oldImgList.get(i).getHeight(), i + 1));
				}
				MyLogger.XLog("删除了第  "+posInList);
				nineGridlayout.setDataListNull();
				nineGridlayout.setImagesData(oldImgList);
			}

		}
	}

	/**
	 * 删除所有指定msgId的img path 和image
	 * 
	 */
	private void clearSqlUrlAndPath() {
		// Stored image paths for this msgId are cleared before any request is sent.
		MSMessage msg = MSMessage.getMsMessage(this, msgId);
		if (msg != null) {
			msg.clearImgPath(this, msgId);
		}
		// For type 2 the nine server slots, indexes 0 to 8, are deleted and the commit waits for
		// the ninth delete reply; any other type commits at once.
		if (type == 2) {
			for (int i = 0; i < 9; i++)
				MSPlayer.deleteGradePostImg(this, msgId, i, httpHandler, fileName);
		} else {
			msPlayer.commitGradePost(msPlayer.grade, msPlayer.getCurrentSchool(),
					et_title.getText().toString(), et_content.getText().toString(), type, httpHandler,
					msgId == null ? "0" : msgId);
		}

	}

	/**
	 * 展示新的照片
	 * 
	 * @param image
	 */
	private void displayBitmap(Bitmap image) {
		// Saved under the app's external "process" folder with the fileName from the last onClick,
		// then listed at position uploadList.size() + 1.
		File processFile = getExternalFilesDir("/process/");
		if (!processFile.exists()) {
			processFile.mkdir();
		}
		PictureUtils.saveBitmap(image, processFile.toString(), fileName);
		Image newAddImg = new Image(processFile.toString() + File.separator + fileName, ScreenTools.instance(this).getScreenWidth() / 3 , ScreenTools.instance(this).getScreenWidth() / 3, uploadList.size() + 1);
		MyLogger.XLog("拍照得到的图片  " + newAddImg.toString());
		MyLogger.XLog("两个集合  upload  " + uploadList.size());
		MyLogger.XLog("两个集合  old  " + oldImgList.size());
		// Both lists receive the same Image object, so the grid and the upload see one entry.
		if (!uploadList.isEmpty()) { // 如果是第一个，创建一个新的集合
			uploadList.add(newAddImg);
		} else {
			uploadList = new ArrayList<Image>();
			uploadList.add(newAddImg);
		}
		// 刷新图片页面
		if (oldImgList != null) {
			oldImgList.add(newAddImg);
		} else {
			oldImgList = new ArrayList<Image>();
			oldImgList.add(newAddImg);
		}
		nineGridlayout.setVisibility(View.VISIBLE);
		nineGridlayout.setDataListNull();
		if (type == 1 || type == 2) {
			nineGridlayout.setType(304, null, imageLoader);
			nineGridlayout.setActivity(JnkEditActivity.this);
		}
		nineGridlayout.setImagesData(oldImgList);

	}

	/**
	 * 获取一个可用的空间的postion,for拍照的时候用
	 * 
	 * @return
	 */
	private int getEmptyPosition() {
		MSMessage message = MSMessage.getMsMessage(this, msgId);
		int pos = 0;
		if (type == 2) {
			for (int i = 1; i < 10; i++) {
				if (!message.imgExists(i) && !message.imgPathExists(i) && !mseparatorSet.contains(i)) {
					pos = i;
					break;
				}
			}
		} else if (type == 1) {
			for (int i = 1; i < 10; i++) {
				if (!mseparatorSet.contains(i)) {
					pos = i;
					break;
				}
			}
		}
		return pos;
	}

	/**
	 * Decodes the picture with ProcessUtil.getimage, saves it in the "process" folder under its
	 * original file name and returns the new path.
	 */
	private String process(String imgPath) {
		Bitmap bm = ProcessUtil.getimage(imgPath);
		String fileName = PictureUtils.getFileName(imgPath);
		File processFile = getExternalFilesDir("/process/");
		PictureUtils.saveBitmap(bm, processFile.toString(), fileName);
		return processFile.toString() + File.separator +fileName;
	}

	@Override
	public void onShowBigImg(Intent intent) {
		// The viewer's result comes back in onActivityResult as req_show, carrying the index to
		// delete.
		startActivityForResult(intent, req_show);
	}

	@Override
	public void btnRightOnclick() {
		title = et_title.getText().toString();
		content = et_content.getText().toString();
		// Submitting needs both a title and a body; otherwise only a toast is shown.
		if(title==null||content==null||"".equals(title)||"".equals(content)){
			Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
		}
		else{
			clearSqlUrlAndPath();
			dialog.show();
		}
	}
	public String getDiskCacheDir(Context context, String uniqueName) {
		String cachePath;
		// Uses the external cache when storage is mounted and the app has one, otherwise the
		// internal cache, e.g. uniqueName "upload" gives ".../cache/upload".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File externalCacheDir = context.getExternalCacheDir();
			cachePath = externalCacheDir != null ? externalCacheDir.getPath() : null;
			if (cachePath == null) {
				cachePath = context.getCacheDir().getPath();
			}
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath + File.separator + uniqueName;
	}

}
