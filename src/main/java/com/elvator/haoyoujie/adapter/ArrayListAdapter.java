/*
 * Base for list and grid adapters backed by a List: subclasses write getView, while count and item
 * lookups read mList. The image helpers tag an ImageView with its URL, ask the shared loader for a
 * cached bitmap, and show it or a default image at once. When the loader calls back, the view is
 * found again by that tag, so a recycled row now tagged with another URL is left alone.
 * setImageSrc and the first setBackground search mListView in their callbacks, so it must be set
 * before images arrive; the other two search the view passed in.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvator.haoyoujie.control.ImageLoader;
import com.elvator.haoyoujied.util.AsyncImageLoader2;
import com.elvator.haoyoujied.util.RoundPicture;

import java.util.ArrayList;
import java.util.List;

/**
 * listView基础类,包括图片加载显示
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	
	protected Context mContext;
	
	/**
	 * Set by the three- or four-argument constructor or by setListView.
	 */
	protected View mListView;
	
	/**
	 * Stays null with the one-argument constructor; getCount then gives 0 and getItem null, while
	 * addMoreData needs it non-null.
	 */
	protected List<T> mList;
	
	protected String keyword;
	
	/**
	 * Read once when the adapter is built; if ImageLoader.loader is null at that moment, every
	 * image helper does nothing and leaves the view untouched.
	 */
	protected AsyncImageLoader2 loader=ImageLoader.loader;

	public ArrayListAdapter(Context context) {
		this.mContext = context;
	}
	
	public ArrayListAdapter(List<T> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}
	
	public ArrayListAdapter(List<T> list, Context context,View view) {
		this.mList = list;
		this.mContext = context;
		this.mListView = view;
	}
	
	public ArrayListAdapter(List<T> list, Context context,View view, String kw) {
		this.mList = list;
		this.mContext = context;
		this.mListView = view;
		this.keyword = kw;
	}
	
	/**
	 * Appends in place, so any caller holding the same List sees the new items as well.
	 */
	public void addMoreData(List<T> moreStatus) {
		mList.addAll(moreStatus);
		notifyDataSetChanged();
	}
	
	protected void setImageSrc(ImageView v, final String imgUrl,int defaultImg) {
		if ( loader != null ) {
			// The tag records which URL this view wants now; a view later retagged by recycling no
			// longer matches in the callback below.
			v.setTag(imgUrl);
			Bitmap cachedImage = loader.loadBitmap(mContext,imgUrl,v,new AsyncImageLoader2.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
					ImageView iv = (ImageView)mListView.findViewWithTag(imageUrl);
					if (imageDrawable != null && iv != null) {
						// Corners are rounded with radius 12, the same as on the cached path
						// below.
						Bitmap b = RoundPicture.getRoundedCornerBitmap(imageDrawable, 12.0f);
						iv.setImageBitmap(b);
					}
				}
			});
			
			if ( cachedImage != null ) {
				Bitmap b = RoundPicture.getRoundedCornerBitmap(cachedImage, 12.0f);
				v.setImageBitmap(b);
			}
			else {
				// With no cached bitmap, the default resource is decoded and shown until the
				// callback delivers the real image.
				Bitmap b = BitmapFactory.decodeResource(mContext.getResources(),defaultImg);
				v.setImageBitmap(b);
			}
		}
	}
	
	/**
	 * Same flow as setImageSrc, but the bitmap becomes the view's background without rounding, and
	 * the fallback is set as background too.
	 */
	protected void setBackground(ImageView v, final String imgUrl,int defaultImg) {
		if ( loader != null ) {
			v.setTag(imgUrl);
			Bitmap cachedImage = loader.loadBitmap(mContext,imgUrl,v,new AsyncImageLoader2.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
					ImageView iv = (ImageView)mListView.findViewWithTag(imageUrl);
					if (imageDrawable != null && iv != null) {
						BitmapDrawable draw=new BitmapDrawable(imageDrawable);
						iv.setBackgroundDrawable(draw);
					}
				}
			});
			
			if ( cachedImage != null ) {
				BitmapDrawable draw=new BitmapDrawable(cachedImage);
				v.setBackgroundDrawable(draw);
			}
			else {
				v.setBackgroundResource(defaultImg);
			}
		}
	}
	
	/**
	 * Searches the given ListView rather than mListView and sets the image content, so it does not
	 * depend on mListView being set.
	 */
	protected void setBackground(ImageView v, final String imgUrl,int defaultImg, final ListView lv) {
		if ( loader != null ) {
			v.setTag(imgUrl);
			Bitmap cachedImage = loader.loadBitmap(mContext,imgUrl,v,new AsyncImageLoader2.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
					ImageView im = (ImageView)lv.findViewWithTag(imageUrl);
					if (imageDrawable != null && im != null) {
						im.setImageDrawable(new BitmapDrawable(imageDrawable));
					}
				}
			});
			
			if ( cachedImage != null ) {
				v.setImageDrawable(new BitmapDrawable(cachedImage));
			}
			else {
				v.setImageResource(defaultImg);
			}
		}
	}
	
	/**
	 * GridView form of the previous method, with the same lookup by tag and the same image-content
	 * fallback.
	 */
	protected void setBackground(ImageView v, final String imgUrl,int defaultImg, final GridView gv) {
		if ( loader != null ) {
			v.setTag(imgUrl);
			Bitmap cachedImage = loader.loadBitmap(mContext,imgUrl,v,new AsyncImageLoader2.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, ImageView imageView, String imageUrl) {
					ImageView im = (ImageView)gv.findViewWithTag(imageUrl);
					if (imageDrawable != null && im != null) {
						im.setImageDrawable(new BitmapDrawable(imageDrawable));
					}
				}
			});
			
			if ( cachedImage != null ) {
				v.setImageDrawable(new BitmapDrawable(cachedImage));
			}
			else {
				v.setImageResource(defaultImg);
			}
		}
	}
	
	
	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the given list reference rather than copying it, then refreshes the rows.
	 */
	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	public List<T> getList() {
		return mList;
	}
	
	/**
	 * Copies the array in order into a new ArrayList and hands it to setList, so one notification
	 * is sent; a null array throws.
	 */
	public void setList(T[] list) {
	    ArrayList<T> arrayList = new ArrayList<T>(list.length);
	    for ( T t : list ) {
	    	arrayList.add(t);
	    }
		setList(arrayList);
	}
	
	public View getListView() {
		return mListView;
	}

	public void setListView(View listView) {
		this.mListView = listView;
	}
}
