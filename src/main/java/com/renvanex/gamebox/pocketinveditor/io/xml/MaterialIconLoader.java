package com.renvanex.gamebox.pocketinveditor.io.xml;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.pocketinveditor.material.MaterialKey;
import com.renvanex.gamebox.pocketinveditor.material.icon.MaterialIcon;
import com.renvanex.gamebox.util.LogManager;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads <icon id="" damage="" drawable=""/> entries of item_icon.xml and decodes each drawable into
 * MaterialIcon.icons.
 */
public class MaterialIconLoader implements Runnable {

	private Context mContext;

	public MaterialIconLoader(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	public void run() {
		XmlResourceParser parser = mContext.getResources().getXml(R.xml.item_icon);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "icon".equals(parser.getName())) {
					short id = (short) parser.getAttributeIntValue(null, "id", 0);
					short damage = (short) parser.getAttributeIntValue(null, "damage", 0);
					int drawable = mContext.getResources().getIdentifier(parser.getAttributeValue(null, "drawable"),
							"drawable", mContext.getPackageName());
					MaterialIcon.icons.put(new MaterialKey(id, damage),
							new MaterialIcon(BitmapFactory.decodeResource(mContext.getResources(), drawable)));
				}
			}
		} catch (Exception e) {
			LogManager.e("load item_icon: " + e);
		} finally {
			parser.close();
		}
	}
}
