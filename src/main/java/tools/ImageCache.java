/*
 * Caches decoded bitmaps by resource id for the whole process; CanvasSprite.SetImage reads and
 * fills it. One static HashMap holds the entries with no size limit, until ClearCache recycles
 * every live bitmap and empties the map.
 */
package tools;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageCache
{
    private static HashMap<Integer, Bitmap> cache_image = new HashMap<>();

    public static Bitmap GetCache( int src_id )
    {
        // Gives null for an id never stored.
        Bitmap result = null;
        if( cache_image.containsKey( src_id ) )
        {
            result = cache_image.get( src_id );
        }
        return result;
    }

    public static void SetCache( int src_id, Bitmap image )
    {
        // Overwrites any bitmap already stored for that id without recycling it.
        cache_image.put( src_id, image );
    }

    public static void ClearCache()
    {
        // entrySet (HashMap のエントリの集合)を取得し、
        // それを使って、拡張for文でそれぞれの key の画像を解放する
        for ( Map.Entry<Integer, Bitmap> entry : cache_image.entrySet() )
        {
            // Bitmaps that were already recycled are skipped, so recycle is called at most once
            // per bitmap here.
            Bitmap bmp = cache_image.get(entry.getKey());
            if( bmp != null && !bmp.isRecycled() )
                bmp.recycle();
        }
        cache_image.clear();
    }
}
//class ImageCache
// EOF
