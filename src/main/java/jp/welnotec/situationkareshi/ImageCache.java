/*
 * A process-wide static map from path to Bitmap. getImage returns null for a path that is absent,
 * and an entry stays until removeImage is called for its path.
 */
package jp.welnotec.situationkareshi;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageCache {

	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	public static Bitmap getImage( String path ){
		Bitmap bmp = null;
		if (cache.containsKey(path) ){
			bmp = cache.get(path);
		}
		return bmp;
	}
	
	public static void setImage( String path, Bitmap bmp ){
		cache.put(path,bmp);
	}
	
	public static void removeImage( String path ){
		cache.remove(path);
	}
	
}
