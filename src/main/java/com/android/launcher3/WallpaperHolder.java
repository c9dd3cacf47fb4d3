/*
 * Holds what the launcher needs about one wallpaper: its original size, a blurred and rescaled
 * copy for static wallpapers, and for live wallpapers only the WallpaperInfo. The static
 * constructor also records a signature made from three pixels of a small cropped thumbnail.
 * isStaticWallpaperChanged recomputes that signature for a new bitmap to detect a change, while
 * live wallpapers are compared by package name. The blurred bitmap is scaled to the screen height
 * capped at 1600, and mScale relates that height to the original height.
 */
package com.android.launcher3;

import android.app.WallpaperInfo;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.launcher3.ImageUtils.ScalingLogic;

/**
 *壁纸holder
 */
public class WallpaperHolder {
	
	/**壁纸相关变量标记**/
	Bitmap       mBlurWallpaper;  //模糊壁纸
	/**
	 * newHeight divided by the original height; for example, a 1920 screen and a 2400-high
	 * original give 1600/2400 ≈ 0.667.
	 */
	float        mScale;          //缩放比例
	int          mOriginWidth;    //壁纸原始宽   
	int          mOriginHeight;   //壁纸原始高
	boolean      mShortAndWide;   //长方形壁纸的其中一种
	boolean      mShortAndNarrow; //长方形壁纸的其中一种
	WallpaperInfo mWallpaperInfo; //壁纸信息   
	/**
	 * Three pixel values joined by commas. Only the static constructor sets it, so it is null for
	 * live holders.
	 */
	String mSign;     //壁纸的标签

	public WallpaperHolder(Context context, Bitmap originWallpaper,
			int screenWidth, int screenHeight) {
		
		// Side of the square thumbnail, capped at 100: 1080x1920 gives 100, while a 60x40 image
		// gives 40.
		int max = Math.min(Math.min(originWallpaper.getWidth() ,
				originWallpaper.getHeight()), 100);
		Bitmap thumbnail = ImageUtils.createScaledBitmap(originWallpaper, max, max,
				ScalingLogic.CROP);
		mSign = getWallpaperSign(thumbnail);
		mOriginWidth = originWallpaper.getWidth();
		mOriginHeight = originWallpaper.getHeight();
		Bitmap blurWallpaper;
		//长方形壁纸的加虑，例如一些下载的图片设置壁纸的情况
		if(mOriginHeight < screenHeight){
			if(mOriginWidth > screenHeight){
				int width;
				mShortAndWide = true;
				//壁纸的裁剪处理
				width = Utilities.getScaleX(screenWidth,
						screenHeight, mOriginHeight); //以屏幕高为高的实际长
				// Shrinks only: an original 1000 high gives 0.64, while one 500 high gives 1.0, so
				// small images are never enlarged.
				float scale = (float) Math.min(640, mOriginHeight)/ (float)mOriginHeight;
				//屏幕的大小下的壁纸
				blurWallpaper = ImageUtils.createScaledBitmap(
						originWallpaper, (int) (width * scale),
						(int) ((float) mOriginHeight * scale),
						ScalingLogic.CROP);
			}else{
				mShortAndNarrow = true;
				float scale = (float) Math.min(640, mOriginHeight)//按比例缩放，高不超过640
						/ (float) mOriginHeight;
				blurWallpaper = ImageUtils.createScaledBitmapByWidth(originWallpaper,
						(int) (mOriginWidth * scale), ScalingLogic.FIT);
			}
		}else{
			float scale = (float) Math.min(640, mOriginHeight)
					/ (float) mOriginHeight;
			blurWallpaper = ImageUtils.createScaledBitmapByWidth(originWallpaper,
					(int) (mOriginWidth * scale), ScalingLogic.FIT);
		}
		// Blurs the reduced bitmap before it is scaled to the screen height.
		blurWallpaper = ImageUtils.fastblur(context, blurWallpaper, 8);
		//模糊壁纸的高不超过1600
		int newHeight = Math.min(1600, screenHeight);
		// Uses the original height, not the blurred bitmap's height, so mScale maps original
		// coordinates onto the final blurred bitmap.
		mScale = (float) newHeight / (float) mOriginHeight;
		this.mBlurWallpaper = ImageUtils.createScaledBitmapByHeight(blurWallpaper,
				newHeight, ScalingLogic.CROP);
	}

	/** 
	 * 构造方法，用在动态壁纸的情况
	 * @param bitmap
	 * @param wallpaperInfo
	 */
	public WallpaperHolder(Bitmap bitmap, WallpaperInfo wallpaperInfo) {
		// Leaves mBlurWallpaper, mScale and mSign unset, so they stay null or 0 for live
		// wallpapers.
		this.mOriginWidth = bitmap.getWidth();
		this.mOriginHeight = bitmap.getHeight();
		this.mWallpaperInfo = wallpaperInfo;
	}
	
	public Bitmap getBlurWallpaper() {
		return mBlurWallpaper;
	}

	public float getScale() {
		return mScale;
	}

	public int getOriginWidth() {
		return mOriginWidth;
	}

	public int getOriginHeight() {
		return mOriginHeight;
	}
	/**
	 * 静态是否变化
	 * @param wallpaper
	 */
	public boolean isStaticWallpaperChanged(Bitmap wallpaper){
		boolean changed = false;
		try {
			int max = Math.min(Math.min(wallpaper.getWidth() ,
					wallpaper.getHeight()), 100);
			Bitmap thumbnail = ImageUtils.createScaledBitmap(wallpaper, max, max,
					ScalingLogic.CROP);
			// Any failure here, such as a null mSign, is caught and reported as unchanged.
			changed =  !mSign.equals(getWallpaperSign(thumbnail));
		} catch (Exception e) {
			
		}
		return changed;
	}
	/**
	 * 是否为动态壁纸 
	 */
	public boolean isLiveWallpaper(){
		return mWallpaperInfo != null;
	}
	/**
	 * 动态壁纸是否变化
	 * @param wallpaperInfo
	 */
	public boolean isLiveWallpaperChanged(WallpaperInfo wallpaperInfo){
		boolean changed = true;
		// Only the package name is compared, so a different wallpaper from the same package counts
		// as unchanged.
		if(mWallpaperInfo.getPackageName().equals(wallpaperInfo.getPackageName())){
			changed = false;
		}
		return changed;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("wallpaperHolder@").append(hashCode());
		sb.append("{");
		
		sb.append("mOriginWidth=");
		sb.append(mOriginWidth);
		
		sb.append("|");
		sb.append("mOriginHeight=");
		sb.append(mOriginHeight);
		
		sb.append("|");
		sb.append("liveWallpaper=");
		sb.append(isLiveWallpaper());
		
		sb.append("|");
		sb.append("liveWallpaperPackage=");
		sb.append(mWallpaperInfo == null ? "" : mWallpaperInfo.getPackageName());
		
		
		sb.append("}");
		return sb.toString();
	}
	/**
	 * 静态壁纸签名
	 */
	public static String getWallpaperSign(Bitmap wallpaper){
		// Samples the top-left, centre and bottom-right pixels; a 100x100 thumbnail uses (0,0),
		// (50,50) and (99,99). Two images that agree at these three points get the same signature.
		StringBuffer buffer = new StringBuffer();
		int width = wallpaper.getWidth();
		int height = wallpaper.getHeight();
		buffer.append(wallpaper.getPixel(0, 0));
		buffer.append(',');
		buffer.append(wallpaper.getPixel(width / 2, height / 2));
		buffer.append(',');
		buffer.append(wallpaper.getPixel(width - 1, height - 1));
		return buffer.toString();
	}
	
}
