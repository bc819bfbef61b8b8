package cn.zenbelix.yy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.zenbelix.yy.R;
import cn.zenbelix.yy.db.MSPlayer;
import cn.zenbelix.yy.handler.MSHttpHandler;
import cn.zenbelix.yy.utils.XImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 头像一栏：显示头像；type为333时点击选一张图片作为新头像并上传，否则交给监听
 */
public class FragmentCommonHead extends Fragment implements View.OnClickListener {

	private FCommonHeadClickListener mListener;
	private int type;
	private String headPath;
	private ImageView iv_head;

	public interface FCommonHeadClickListener {
		public void FCommonHeadOnClick();
	}

	public void setFCommonHeadClickListener(FCommonHeadClickListener listener, int type) {
		this.mListener = listener;
		this.type = type;
	}

	/** handler: 上传的回复由本栏自己的handler处理，这里不用 */
	public void setHeadFilePath(String path, Handler handler) {
		this.headPath = path;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_head, container, false);
		view.setOnClickListener(this);
		iv_head = (ImageView) view.findViewById(R.id.common_head_iv);
		if (headPath != null) {
			XImageUtils.LoadImg(headPath, getActivity(), iv_head);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// 333: 自己选图换头像，不通知监听
		if (333 == type) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 333);
		} else if (mListener != null) {
			mListener.FCommonHeadOnClick();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != 333 || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		File file = new File(getActivity().getFilesDir(), "head_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		final String path = file.getPath();
		// 上传成功（MSHttpHandler 31）后才保存并显示新头像
		MSHttpHandler handler = new MSHttpHandler(getActivity(), new MSHttpHandler.responseSucAble() {
			@Override
			public void responseSucUpdateUi(Message msg) {
				MSPlayer.setPlayerHeader(getActivity(), MSPlayer.currentMSPlayer(getActivity()).id, path);
				FragmentMine.refresh_header = true;
				headPath = path;
				XImageUtils.LoadImg(headPath, getActivity(), iv_head);
			}
		}, new MSHttpHandler.responseErrAble() {
			@Override
			public void responseErr(Message msg) {
			}
		});
		MSPlayer.commitHeaderUpdate(getActivity(), path, file.getName(), "1", handler);
	}
}
