/*
 * Sends share parameters to Android's share chooser, first saving a bitmap as a PNG in the image
 * store, or else sending the title and text.
 */
package cn.sharesdk.framework;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.util.HashMap;

/**
 * Stand-in for a share SDK platform: share() opens Android's share chooser with the text and link,
 * or with the image, and reports to the listener whether it could be opened.
 */
public class Platform {

	public static final int SHARE_IMAGE = 2;
	public static final int ACTION_SHARE = 9;

	private final Context mContext;
	private final String mName;
	private PlatformActionListener mListener;

	protected Platform(Context context, String name) {
		mContext = context;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public void share(ShareParams params) {
		Intent send = new Intent(Intent.ACTION_SEND);
		try {
			if (params.imageData != null) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DISPLAY_NAME, mName + ".png");
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				Uri image = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				OutputStream out = mContext.getContentResolver().openOutputStream(image);
				params.imageData.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				send.setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
			} else {
				send.setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, params.title)
						.putExtra(Intent.EXTRA_TEXT, params.text);
			}
			Intent chooser = Intent.createChooser(send, mName);
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(chooser);
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		if (mListener != null) {
			// Unlike ShareSDK, which reports after the platform answers, completion here only
			// means the chooser opened.
			mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		String title;
		String text;
		public int shareType;
		public Bitmap imageData;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitleUrl(String titleUrl) {
		}

		public void setImageUrl(String imageUrl) {
		}

		public void setSite(String site) {
		}

		public void setSiteUrl(String siteUrl) {
		}
	}
}
