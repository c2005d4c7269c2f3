/*
 * Builds AndEngine sprites at position 0,0 from images under assets/gfx/. Each image gets an atlas
 * sized to that image by decoding only its bounds, and its region is placed at the atlas origin
 * and loaded. Plain and button sprites share regions cached by file name, so each such image is
 * uploaded once. Animated sprites get a fresh atlas on every call.
 */
package jp.welnotec.situationkareshi;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;

/**
 * Sprites from the images in assets/gfx/, each image loaded into an atlas of its own size (a sheet
 * is cut into tiles).
 */
public class ResourceUtil {
	private final SimpleBaseGameActivity activity;
	/**
	 * One region per file name, filled by getTextureRegion and never cleared.
	 */
	final HashMap<String, TextureRegion> regions = new HashMap<>();

	public ResourceUtil(SimpleBaseGameActivity activity) {
		this.activity = activity;
		// The base path is static on the factory, so it applies to every later createFromAsset
		// call; atlasFor adds the same "gfx/" prefix itself, and the two must stay equal.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
	}

	public Sprite getSprite(String fileName) {
		return new Sprite(0, 0, getTextureRegion(fileName), activity.getVertexBufferObjectManager());
	}

	public ButtonSprite getButtonSprite(String normalFileName, String pressedFileName) {
		return new ButtonSprite(0, 0, getTextureRegion(normalFileName), getTextureRegion(pressedFileName),
				activity.getVertexBufferObjectManager());
	}

	public AnimatedSprite getAnimatedSprite(String fileName, int column, int row) {
		BitmapTextureAtlas atlas = atlasFor(fileName);
		// The atlas is cut into column by row equal tiles: a 256×64 sheet with column 4 and row 1
		// gives four 64×64 tiles.
		TiledTextureRegion sheet = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(atlas, activity, fileName, 0, 0, column, row);
		// Not cached, so repeated calls for one sheet upload another atlas each time.
		atlas.load();
		return new AnimatedSprite(0, 0, sheet, activity.getVertexBufferObjectManager());
	}

	private TextureRegion getTextureRegion(String fileName) {
		TextureRegion region = regions.get(fileName);
		if (region == null) {
			BitmapTextureAtlas atlas = atlasFor(fileName);
			// At offset 0,0 in an atlas of the image's own size, the region fills the whole atlas.
			region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, activity, fileName, 0, 0);
			atlas.load();
			regions.put(fileName, region);
		}
		return region;
	}

	/** An atlas just the size of the image. */
	private BitmapTextureAtlas atlasFor(String fileName) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read; no bitmap is returned, but outWidth and outHeight are filled.
		options.inJustDecodeBounds = true;
		try (InputStream in = activity.getAssets().open("gfx/" + fileName)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// A missing asset becomes an unchecked exception at sprite creation.
			throw new IllegalArgumentException("no image gfx/" + fileName, e);
		}
		return new BitmapTextureAtlas(activity.getTextureManager(), options.outWidth, options.outHeight);
	}
}
