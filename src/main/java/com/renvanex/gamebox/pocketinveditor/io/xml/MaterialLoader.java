package com.renvanex.gamebox.pocketinveditor.io.xml;

import android.content.res.XmlResourceParser;

import com.renvanex.gamebox.pocketinveditor.material.Material;
import com.renvanex.gamebox.pocketinveditor.material.MaterialKey;
import com.renvanex.gamebox.util.LogManager;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads <item id="" damage="" name=""/> entries of item_data.xml into Material.materials. The map
 * is published before parsing, so a second start sees it and does not load again.
 */
public class MaterialLoader implements Runnable {

	private XmlResourceParser mParser;

	public MaterialLoader(XmlResourceParser parser) {
		mParser = parser;
	}

	@Override
	public void run() {
		Map<MaterialKey, Material> materials = new ConcurrentHashMap<MaterialKey, Material>();
		Material.materials = materials;
		try {
			for (int type = mParser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = mParser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(mParser.getName())) {
					short id = (short) mParser.getAttributeIntValue(null, "id", 0);
					short damage = (short) mParser.getAttributeIntValue(null, "damage", 0);
					materials.put(new MaterialKey(id, damage), new Material(mParser.getAttributeValue(null, "name")));
				}
			}
		} catch (Exception e) {
			LogManager.e("load item_data: " + e);
		} finally {
			mParser.close();
		}
	}
}
