// Stand-in for the device's camera app (MediaStore.ACTION_IMAGE_CAPTURE): takes no picture; it writes a plain grey JPEG
// to the EXTRA_OUTPUT file it is given and returns RESULT_OK with no data, as a camera app does when given EXTRA_OUTPUT.
package stub.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
		photo.eraseColor(Color.GRAY);
		try {
			// Without EXTRA_OUTPUT this throws; camera apps return a thumbnail instead.
			FileOutputStream fos = new FileOutputStream(out.getPath());
			photo.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			setResult(RESULT_OK);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
