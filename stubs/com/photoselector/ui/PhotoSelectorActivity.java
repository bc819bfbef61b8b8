// Stand-in for the photoselector library's PhotoSelectorActivity: a grid of the device's images (MediaStore); the user ticks up
// to "key_max" of them and taps 完成, which returns them as the Serializable list "photos" of PhotoModel.
package com.photoselector.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zenbelix.yy.R;

import com.photoselector.model.PhotoModel;
import com.squareup.picasso.Picasso;

/**
 * Shows one grid of every MediaStore image, newest first; the photoselector library's screen also
 * offers album folders and a full-size preview, which this stub lacks.
 */
public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	private final List<PhotoModel> photos = new ArrayList<PhotoModel>();
	private final ArrayList<PhotoModel> selected = new ArrayList<PhotoModel>();
	private int max;
	private Button btnDone;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoselector_activity);
		setTitle(R.string.photoselector_title);
		max = getIntent().getIntExtra("key_max", 9);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photos.add(new PhotoModel(cursor.getString(0)));
			}
			cursor.close();
		}
		GridView grid = (GridView) findViewById(R.id.photoselector_grid);
		grid.setEmptyView(findViewById(R.id.photoselector_empty));
		adapter = new PhotoAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		btnDone = (Button) findViewById(R.id.photoselector_done);
		btnDone.setOnClickListener(this);
		updateDone();
	}

	private void updateDone() {
		btnDone.setText(getString(R.string.photoselector_done, selected.size(), max));
		btnDone.setEnabled(!selected.isEmpty());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoModel photo = photos.get(position);
		if (!photo.isChecked() && selected.size() >= max) {
			Toast.makeText(this, getString(R.string.photoselector_max, max), Toast.LENGTH_SHORT).show();
			return;
		}
		photo.setChecked(!photo.isChecked());
		if (photo.isChecked()) {
			selected.add(photo);
		} else {
			selected.remove(photo);
		}
		adapter.notifyDataSetChanged();
		updateDone();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("photos", selected);
		Intent data = new Intent();
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PhotoAdapter extends BaseAdapter {

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return photos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.photoselector_item, parent, false);
			}
			PhotoModel photo = photos.get(position);
			Picasso.with(PhotoSelectorActivity.this).load(new File(photo.getOriginalPath())).fit().centerCrop()
					.into((ImageView) convertView.findViewById(R.id.photoselector_image));
			((CheckBox) convertView.findViewById(R.id.photoselector_check)).setChecked(photo.isChecked());
			return convertView;
		}
	}
}
