/*
 * Swaps the bitmap of an image view and recycles the one it replaces, so states that load a fresh
 * picture on each tick do not keep the old ones.
 */
package brinetec;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class RenderImageView {

	/* 显示新图并回收之前显示的图 */
	public static void recycleRender(Bitmap bitmap, ImageView imageView) {
		Bitmap old = null;
		if (imageView.getDrawable() instanceof BitmapDrawable)
			old = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		imageView.setImageBitmap(bitmap);
		// The same bitmap is not recycled, because it was just set.
		if (old != null && old != bitmap)
			old.recycle();
	}
}
