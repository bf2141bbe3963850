/*
 * Binds a list of inventory slots to rows that show an item icon, a display name, a count and
 * plus/minus buttons. The owner supplies the list through setInventorySlotList. getView looks up
 * each slot's icon and name in the static MaterialIcon and Material tables, using the type id and
 * durability as the key. The buttons change the displayed count. Through changeInventoryCount they
 * also write the new amount into the slot's stack and call MapToolsFrament.save with the activity.
 */
package com.renvanex.gamebox.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvanex.gamebox.R;
import com.renvanex.gamebox.module.tools.MapToolsFrament;
import com.renvanex.gamebox.pocketinveditor.InventorySlot;
import com.renvanex.gamebox.pocketinveditor.ItemStack;
import com.renvanex.gamebox.pocketinveditor.material.Material;
import com.renvanex.gamebox.pocketinveditor.material.MaterialKey;
import com.renvanex.gamebox.pocketinveditor.material.icon.MaterialIcon;

import java.util.List;

/*
* minecraft物品栏中物品列表的adapter
*/
public class InventoryAdapter extends BaseAdapter{
	
	private LayoutInflater mLayoutInflater;
	private Activity mContext;
	private List<InventorySlot> mList;
	
	public InventoryAdapter(Activity context){
		mContext=context;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only stores the reference and does not call notifyDataSetChanged, so the caller must refresh
	 * the list itself.
	 */
	public void setInventorySlotList(List<InventorySlot> l){
		mList=l;
	}
	
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Rows are recycled: child views are looked up once and cached in a ViewHolder tag, and
		// every field below is rebound on each call so a reused row shows no stale data.
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=mLayoutInflater.inflate(R.layout.inventory_items_layout,null);
			mHolder.mImageView=(ImageView) convertView.findViewById(R.id.inventory_imageview);
			mHolder.mNameTextView=(TextView) convertView.findViewById(R.id.inventory_name_textview);
			mHolder.mNumTextView=(TextView) convertView.findViewById(R.id.inventory_num_textview);
			mHolder.mAddButton=(Button) convertView.findViewById(R.id.inventory_add_btn);
			mHolder.mMinusButton=(Button) convertView.findViewById(R.id.inventory_minus_btn);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		final InventorySlot inventorySlot=mList.get(position);
		if(inventorySlot==null)
			return null;
		final ItemStack stack=inventorySlot.getContents();
		// The icon lookup tries the exact (type id, durability) key first, then falls back to
		// durability 0; for example, a stack of type 35 with durability 14 shows the 35/0 icon
		// when no 35/14 icon exists.
		MaterialIcon icon= MaterialIcon.icons.get(new MaterialKey(stack.getTypeId(),stack.getDurability()));
		if(icon==null)
			icon= MaterialIcon.icons.get(new MaterialKey(stack.getTypeId(),(short)0));
		if(icon!=null){
			// Dithering, anti-aliasing and bitmap filtering are turned off so the small icon is
			// scaled without smoothing and its pixels stay sharp.
			BitmapDrawable myDrawable=new BitmapDrawable(icon.bitmap);
			myDrawable.setDither(false);
			myDrawable.setAntiAlias(false);
			myDrawable.setFilterBitmap(false);
			mHolder.mImageView.setImageDrawable(myDrawable);
			mHolder.mImageView.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the icon's space, so names line up whether or not an icon was found.
			mHolder.mImageView.setVisibility(View.INVISIBLE);
		}
		// The name uses the same exact-then-durability-0 lookup; if the material table is not
		// loaded or has no entry, the numeric type id is shown instead.
		Material material = Material.materials == null ? null : Material.materials.get(new MaterialKey(stack.getTypeId(), stack.getDurability()));
		if (material == null && Material.materials != null)
			material = Material.materials.get(new MaterialKey(stack.getTypeId(), (short) 0));
		mHolder.mNameTextView.setText(material == null ? String.valueOf(stack.getTypeId()) : material.getName());
		mHolder.mNumTextView.setText(String.valueOf(stack.getAmount()));
		final ViewHolder holder=mHolder;
		// Listeners are set again on every bind because the row may be recycled, so each one must
		// capture this row's slot and holder.
		mHolder.mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current count is read back from the TextView, not from the stack, so the
				// displayed text is the source value; the count is kept within 1..255, so 255 plus
				// one gives 256 and the click is ignored.
				int num=Integer.parseInt(holder.mNumTextView.getText().toString());
				num++;
				if(num<=255){
					holder.mNumTextView.setText(String.valueOf(num));
					changeInventoryCount(inventorySlot,num);
				}
				
			}
		});
		mHolder.mMinusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int num=Integer.parseInt(holder.mNumTextView.getText().toString());
				num--;
				// Going below 1 is refused, so 1 minus one leaves both the text and the stack
				// unchanged.
				if(num>=1){
				holder.mNumTextView.setText(String.valueOf(num));
				changeInventoryCount(inventorySlot,num);
				}
			}
		});
		return convertView;
	}
	
	//更改物品栏中物品的数量
	public void changeInventoryCount(InventorySlot inventorySlot,int count){
		ItemStack stack=inventorySlot.getContents();
		stack.setAmount(count);
		MapToolsFrament.save(mContext);
	}

	private class ViewHolder{
		ImageView mImageView;
		TextView mNameTextView;
		TextView mNumTextView;
		Button mAddButton;
		Button mMinusButton;
	}
	
	
}
