/*
 * Static helpers for the app's storage and bitmap handling. The paths are built under a root
 * captured once when the class loads, and files are copied, saved and deleted there. Images are
 * decoded from resources, files or descriptors with sampling chosen from their size. Loaded images
 * are bound to views through ImageLoader.loader or a passed AsyncImageLoader2, falling back to a
 * default resource. Cached images are keyed by the string MD5Util.getEncryptStringBy32 gives for
 * the URL, so the save, read and delete calls find the same file.
 */
package com.elvator.haoyoujied.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvator.haoyoujie.control.ImageLoader;
import com.elvator.haoyoujied.util.AsyncImageLoader2.ImageCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/**
 * 文件操作辅助类
 * 
 */
public class FileUtils {
	/**
	 * 根目录路径
	 */
	public static String INTERNAL_ROOT;

	/**
	 * 初始化INTERNAL_ROOT值
	 */
	static {
		// 判断sdcard是否存在。
		boolean sdCardExist =  Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		// INTERNAL_ROOT is set only here, at class load; if storage was not mounted then, it stays
		// null, and every path getter below appends it unchecked, so StringBuilder writes the text
		// "null" in its place.
		if (sdCardExist) {
			INTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
		}

	}

	/**
	 * 判断sdcard是否存在。
	 * 
	 * @return
	 */
	public static boolean isSDcardExist() {
		// Checks the storage state at the moment of the call, so the result can differ from the
		// state the static block saw.
		boolean sdCardExist =  Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		return sdCardExist;
	}

	/**
	 * 获取应用使用的目录
	 * 
	 * @return
	 */
	public static String getAppDir() {
		StringBuilder builder = new StringBuilder();
		// The path is INTERNAL_ROOT joined with the app folder by File.separator; the log, image,
		// icon and upload getters repeat this prefix and add their own parts.
		builder.append(INTERNAL_ROOT);
		builder.append(File.separator);
		builder.append("haoyoujie");
		return builder.toString();
	}

	/**
	 * 获取日志文件目录
	 * 
	 * @return
	 */
	public static String getLogDir() {
		StringBuilder builder = new StringBuilder();
		builder.append(INTERNAL_ROOT);
		builder.append(File.separator);
		builder.append("haoyoujie");
		builder.append(File.separator);
		builder.append("log");
		return builder.toString();
	}

	/**
	 * Copies a caller's stream to a file in 1024-byte chunks; the target's parent directory must
	 * already exist, unlike the path overload below.
	 */
	public static void copyTo(InputStream in, String destFilePath) {
		try {
			FileOutputStream out = new FileOutputStream(destFilePath);
			byte data[] = new byte[1024];
			int count;

			try {
				while ((count = in.read(data, 0, data.length)) != -1) {
					out.write(data, 0, count);
				}

				out.flush();
			} finally {
				// Closing here also closes the caller's stream, so it cannot be read again after
				// this call.
				in.close();
				out.close();
			}
		} catch (Exception e) {
			// Errors are only logged, never thrown, so a caller cannot tell a failed or partial
			// copy from a good one.
			Log.e(e.getMessage());
		}
	}

	/**
	 * 把文件拷贝到指定的路径。 调用前请先判断sdcard是否存在。
	 * 
	 * @param fromFilePath
	 *            原文件所在路径
	 * @param destFilePath
	 *            目标文件路径
	 */
	public static void copyTo(String fromFilePath, String destFilePath) {
		try {
			FileInputStream in = new FileInputStream(new File(fromFilePath));
			File destFile = new File(destFilePath);

			String parentPath = destFile.getParent();
			File parentFile = new File(parentPath);
			// Creates missing parent directories first, because FileOutputStream fails when the
			// folder is absent.
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}

			if (!destFile.exists()) {
				destFile.createNewFile();
			}

			FileOutputStream out = new FileOutputStream(destFilePath);
			byte data[] = new byte[1024];
			int count;

			try {
				while ((count = in.read(data, 0, data.length)) != -1) {
					out.write(data, 0, count);
				}

				out.flush();
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
		}
	}

	/**
	 * Decodes a raw resource at its full stored size; returns null if decoding fails or runs out
	 * of memory.
	 */
	public static Bitmap getResBitmap(Context context, int resId) {
		InputStream inputStream = context.getResources().openRawResource(resId);
		Bitmap bitmap = null;

		// 设置Bitmap内存分配的模式
		Options opts = new Options();
		opts.inDither = false;
		// With inScaled false, no density scaling is applied, so the bitmap keeps the resource's
		// pixel size.
		opts.inScaled = false;
		opts.inSampleSize = 1;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Config.ARGB_8888;

		if (inputStream != null) {
			try {
				bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
			} catch (OutOfMemoryError e) {
				Log.e(e.getMessage());
			} catch (Exception e) {
				Log.e(e.getMessage());
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Log.e(e.getMessage());
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * Decodes in two passes: a bounds-only pass fills outWidth and outHeight, then a full decode
	 * uses the sample size derived from them and the requested size.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathName,
			int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		FileInputStream inputs = null;

		try {
			Options options = new Options();
			// With inJustDecodeBounds set, the first decode allocates no pixels and only reports
			// dimensions.
			options.inJustDecodeBounds = true;

			File file = new File(pathName);

			try {
				inputs = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				Log.e(e1.getMessage());
			}

			BitmapFactory.decodeStream(inputs, null, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			Log.e("Sample Image:" + options.inSampleSize);
			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			// The pixel decode uses the descriptor of the same stream that was opened for the
			// bounds pass, which read from it: it starts again at the file's start.
			inputs.getChannel().position(0);
			bitmap = BitmapFactory.decodeFileDescriptor(inputs.getFD(), null,
					options);
		} catch (Throwable e) {
			Log.e(e.getMessage());
			System.runFinalization();
			System.gc();
		} finally {
			if (inputs != null) {
				try {
					inputs.close();
				} catch (IOException e) {
					Log.e(e.getMessage());
				}
			}
		}

		return bitmap;
	}

	/**
	 * Picks a sample size from both the shorter side and the file length, taking whichever calls
	 * for more reduction, and decodes with it.
	 */
	public static Bitmap decodeSimpleBitmap(String pathName) {
		File file = new File(pathName);
		int widthHeight[] = getImgWidthAndHeight(pathName);

		int rawMin = 0; // 最小尺寸

		if (widthHeight[0] < widthHeight[1]) {
			rawMin = widthHeight[0];
		} else {
			rawMin = widthHeight[1];
		}

		// 需要的最小尺寸
		double destMin = 1280.0;
		double fileLenMAX = 512.0; // 最大（K）

		// Example: a 3000x4000 image of 2097152 bytes gives rawMin 3000, sizeSample 3000/1280 =
		// 2.34375, and lenSample sqrt(2097152/524288) = 2.
		double sizeSample = rawMin / destMin;
		double lenSample = Math.sqrt(file.length() / (fileLenMAX * 1024));

		Log.e("sizeSample = " + sizeSample + ", lenSample = " + lenSample);

		double inSampleSizeTemp;
		// The larger of the two ratios wins; in the example, sizeSample 2.34375 is kept.
		if (sizeSample <= lenSample) {
			inSampleSizeTemp = lenSample;
		} else {
			inSampleSizeTemp = sizeSample;
		}

		Options options = new Options();
		// Adding 1.5 then truncating keeps the size at least 1: 2.34375 becomes 3, while a small
		// file with both ratios below 0.5 gets 1.
		options.inSampleSize = (int) (inSampleSizeTemp + 1.5);
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeFile(pathName, options);
		} catch (OutOfMemoryError e) {
			Log.e(e.getMessage());
			System.gc();

			// After an OutOfMemoryError, one retry follows a collection request, with the same
			// options; a second failure is logged and null is returned.
			try {
				bitmap = BitmapFactory.decodeFile(pathName, options);
				System.gc();
			} catch (Throwable error) {
				Log.e(error.getMessage());
				System.gc();
			}
		} catch (Throwable e) {
			Log.e(e.getMessage());
			System.gc();
		} finally {
			System.gc();
		}

		return bitmap;
	}

	/**
	 * Returns a whole sample factor from the bounds already stored in options, so it must run
	 * after a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// If neither side exceeds its requested size, the factor stays 1.
		if (height > reqHeight || width > reqWidth) {
			// The shorter side sets the factor: 4000x3000 with 800x600 requested gives
			// round(3000/600) = 5; 3000x4000 with 600x800 gives round(3000/600) = 5 too.
			if (width > height) {
				// Rounding can yield 0, e.g. height 100 against reqHeight 600; BitmapFactory
				// treats values below 1 as 1.
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/**
	 * 加载本地图片
	 * 
	 * @param filePath
	 * @param sampleSize
	 * @return
	 */
	public static Bitmap getLocalBitmap(String filePath, int sampleSize) {
		Bitmap bitmap = null;

		// 设置Bitmap内存分配的模式
		Options opts = new Options();
		opts.inDither = false;
		opts.inScaled = false;
		opts.inSampleSize = sampleSize;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig = Config.ARGB_8888;

		FileInputStream inputs = null;
		File file = new File(filePath);

		try {
			inputs = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			Log.e(e1.getMessage());
		}

		// inputs stays null when the file was not found, and the decode is skipped, so the result
		// is null.
		if (inputs != null) {
			try {
				bitmap = BitmapFactory.decodeFileDescriptor(inputs.getFD(),
						null, opts);
			} catch (IOException e) {
				Log.e(e.getMessage());
			} catch (OutOfMemoryError e) {
				Log.e(e.getMessage());
			} finally {
				if (inputs != null) {
					try {
						inputs.close();
					} catch (IOException e) {
						Log.e(e.getMessage());
					}
				}
			}
		}

		return bitmap;
	}

	

	/**
	 * 从SDCard下读取图片
	 */
	public static Bitmap getSDCardImageBitmapByUrl(Context context,
			String imgUrl) {
		Bitmap bitmap = null;

		if (imgUrl != null) {
			// The file name is the same string saveImageBitmapToSDCard and delImageToSDCard use
			// for this URL.
			String imgName = MD5Util.getEncryptStringBy32(imgUrl);

			// 目标文件
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(getImagesDir());
				builder.append(File.separator);
				builder.append(imgName);
				bitmap = FileUtils
						.getLocalBitmap(builder.toString(), 1);
			} catch (Exception ex) {
				Log.e(ex.toString());
			}
		}

		return bitmap;
	}

	/**
	 * 获取保存图片的目录
	 * 
	 * @return
	 */
	public static String getImagesDir() {
		StringBuilder builder = new StringBuilder();
		builder.append(INTERNAL_ROOT);
		builder.append(File.separator);
		builder.append("haoyoujie");
		builder.append(File.separator);
		builder.append("image");
		return builder.toString();
	}

	/**
	 * 获取本地保存图标的路径
	 * 
	 * @return
	 */
	public static String getIconDir() {
		StringBuilder builder = new StringBuilder();
		builder.append(INTERNAL_ROOT);
		builder.append(File.separator);
		builder.append("haoyoujie");
		builder.append(File.separator);
		builder.append("icon");
		return builder.toString();
	}

	/**
	 * 获取上传图片时的缓存图片路径
	 * 
	 * @return
	 */
	public static String getUploadImage() {
		StringBuilder builder = new StringBuilder();
		builder.append(INTERNAL_ROOT);
		builder.append(File.separator);
		builder.append("haoyoujie");
		builder.append(File.separator);
		builder.append("upload");
		builder.append(File.separator);
		builder.append("image");
		return builder.toString();
	}

	/**
	 * 将图片保存到SDCard，文件名为图片地址的MD5值
	 */
	public static void saveImageBitmapToSDCard(Context context, String imgUrl,
			Bitmap bmpObj) {
		if (isSDcardExist()) {
			String imgName = MD5Util.getEncryptStringBy32(imgUrl);
			String fullName = getImagesDir() + File.separator + imgName;

			File dir = new File(getImagesDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			try {
				File file = new File(fullName);
				if (!file.exists()) {
					// 压缩图片
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 80 has no effect; the whole image is
					// compressed in memory before the file is opened.
					boolean compressFlag = bmpObj.compress(
							Bitmap.CompressFormat.PNG, 80, baos);
					// The file is only opened and written when compression succeeds, so a failed
					// compress leaves no empty file.
					if (compressFlag) {
						OutputStream outStream = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(
								outStream);
						byte[] buffer = baos.toByteArray();
						bos.write(buffer);
						bos.flush();
						bos.close();
					}
				}
			} catch (IOException ex) {
				Log.e(ex.toString());
			}
		}
	}

	/**
	 * 删除SDCard中保存的图片
	 */
	public static void delImageToSDCard(Context context, String imgUrl) {
		// Does nothing when storage is not mounted or no cached file exists for the URL.
		if (isSDcardExist()) {
			String imgName = MD5Util.getEncryptStringBy32(imgUrl);
			String fullName = getImagesDir() + File.separator + imgName;

			File file = new File(fullName);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 加载图片并且显示到ImageView上
	 */
	public static void setImage(final Context context, String imgUrl,
			ImageView imageView, AsyncImageLoader2 imageLoader, int res,
			final ListView listView) {
		// Tagging the view with its URL lets the callback find, through findViewWithTag, the row
		// that still shows this URL, rather than the view captured at request time.
		imageView.setTag(imgUrl);

		Bitmap bitmap = imageLoader.loadBitmap(context, imgUrl, imageView,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							ImageView imageView, String imageUrl) {
						// A null lookup means no row in the list carries this URL's tag any more,
						// and the bitmap is dropped.
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);

						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(new BitmapDrawable(
									imageDrawable));
						}
					}
				});

		if (bitmap == null) {
			imageView.setImageResource(res);
		} else {
			imageView.setImageDrawable(new BitmapDrawable(bitmap));
		}
	}

	public static void setBackground(Context context, final ImageView v,
			String imgUrl, int defaultImg, final View parent) {
		if (ImageLoader.loader != null) {
			v.setTag(imgUrl);
			Bitmap bitmap = ImageLoader.loader.loadBitmap(context, imgUrl, v,
					new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							ImageView iv = (ImageView) parent
									.findViewWithTag(imageUrl);

							if (imageDrawable != null && iv != null) {
								BitmapDrawable draw = new BitmapDrawable(
										imageDrawable);
								iv.setBackgroundDrawable(draw);
							}
						}
					});

			if (bitmap != null) {
				BitmapDrawable draw = new BitmapDrawable(bitmap);
				v.setBackgroundDrawable(draw);
			} else {
				v.setBackgroundResource(defaultImg);
			}
		}
	}

	public static void setImageSrc(Context context, final ImageView v,
			String imgUrl, int defaultImg, final View parent, final int round) {
		if (ImageLoader.loader != null) {
			v.setTag(imgUrl);
			Bitmap bitmap = ImageLoader.loader.loadBitmap(context, imgUrl, v,
					new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							ImageView iv = (ImageView) parent
									.findViewWithTag(imageUrl);

							// The round radius is applied to both the immediate and the delivered
							// bitmap; the default image is not rounded.
							if (imageDrawable != null && iv != null) {
								Bitmap b = RoundPicture
										.getRoundedCornerBitmap(imageDrawable,
												round);
								iv.setImageBitmap(b);
							}
						}
					});

			if (bitmap != null) {
				Bitmap b = RoundPicture.getRoundedCornerBitmap(bitmap, round);
				v.setImageBitmap(b);
			} else {
				Bitmap b = BitmapFactory.decodeResource(context.getResources(),
						defaultImg);
				v.setImageBitmap(b);
			}
		}
	}

	public static void setBackground(Context context, final View v,
			String imgUrl, int defaultImg) {
		if (ImageLoader.loader != null) {
			Bitmap bitmap = ImageLoader.loader.loadBitmap(context, imgUrl, v,
					new AsyncImageLoader2.ImageCallback2() {
						public void imageLoaded(Bitmap imageDrawable,
								View imageView, String imageUrl) {
							if (imageDrawable != null) {
								BitmapDrawable draw = new BitmapDrawable(
										imageDrawable);
								imageView.setBackgroundDrawable(draw);
							}
						}
					});

			if (bitmap != null) {
				BitmapDrawable draw = new BitmapDrawable(bitmap);
				v.setBackgroundDrawable(draw);
			} else {
				v.setBackgroundResource(defaultImg);
			}
		}
	}

	/**
	 * Same flow as setImageSrc but with a fixed corner radius of 12.0f and no tag lookup; the
	 * callback sets the view passed back to it.
	 */
	public static void setSrc(Context context, final ImageView v,
			String imgUrl, int defaultImg) {
		if (ImageLoader.loader != null) {
			Bitmap bitmap = ImageLoader.loader.loadBitmap(context, imgUrl, v,
					new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								Bitmap b = RoundPicture
										.getRoundedCornerBitmap(imageDrawable,
												12.0f);
								imageView.setImageBitmap(b);
							}
						}
					});

			if (bitmap != null) {
				Bitmap b = RoundPicture.getRoundedCornerBitmap(bitmap, 12.0f);
				v.setImageBitmap(b);
			} else {
				Bitmap b = BitmapFactory.decodeResource(context.getResources(),
						defaultImg);
				v.setImageBitmap(b);
			}
		}
	}

	/**
	 * Shows the loaded bitmap unchanged, with no rounding, and uses the default resource when
	 * nothing is ready yet.
	 */
	public static void setNoRoundSrc(Context context, final ImageView v,
			String imgUrl, int defaultImg) {
		if (ImageLoader.loader != null) {
			Bitmap bitmap = ImageLoader.loader.loadBitmap(context, imgUrl, v,
					new ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								ImageView imageView, String imageUrl) {
							if (imageDrawable != null) {
								imageView.setImageBitmap(imageDrawable);
							}
						}
					});

			if (bitmap != null) {
				v.setImageBitmap(bitmap);
			} else {
				v.setImageResource(defaultImg);
			}
		}
	}

	public static void setImage(final Context context, String imgUrl,
			ImageView imageView, AsyncImageLoader2 imageLoader, int res,
			final GridView gridview) {
		imageView.setTag(imgUrl);

		Bitmap bitmap = imageLoader.loadBitmap(context, imgUrl, imageView,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							ImageView imageView, String imageUrl) {
						ImageView imageViewByTag = (ImageView) gridview
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {
							imageViewByTag.setImageDrawable(new BitmapDrawable(
									imageDrawable));
						}
					}
				});

		if (bitmap == null) {
			imageView.setImageResource(res);
		} else {
			imageView.setImageDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * 直接加载图片显示到ImageView
	 * 
	 * @param context
	 * @param imgUrl
	 * @param imageView
	 * @param imageLoader
	 * @param res
	 */
	public static void setImage(final Context context, String imgUrl,
			final ImageView imageView, AsyncImageLoader2 imageLoader, int res) {
		// No tag is set here; the callback writes to the view handed back by the loader.
		Bitmap bitmap = imageLoader.loadBitmap(context, imgUrl, imageView,
				new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							ImageView imageView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(new BitmapDrawable(
									imageDrawable));
						}
					}
				});

		if (bitmap == null) {
			imageView.setImageResource(res);
		} else {
			imageView.setImageDrawable(new BitmapDrawable(bitmap));
		}
	}

	/**
	 * 加载本地图片
	 * 
	 * @param context
	 * @param imgUrl
	 * @param imageView
	 * @param res
	 * @param maxWidth
	 * @param maxHeight
	 */
	public static void setLocalImage(final Context context, String imgUrl,
			final ImageView imageView, int res, int maxWidth, int maxHeight) {
		// maxWidth and maxHeight are passed to loadLocalBitmap, which bounds the bitmap it returns
		// or delivers.
		Bitmap bitmap = ImageLoader.loader.loadLocalBitmap(context, imgUrl,
				imageView, new ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							ImageView imageView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
				}, maxWidth, maxHeight);

		if (bitmap == null) {
			imageView.setImageResource(res);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 删除指定的路径所有文件以及文件夹
	 * 
	 * @param path
	 *            文件夹或者文件
	 */
	public static boolean delAllFile(String path) {
		// Returns false when the path is missing or is a plain file, and true after walking a
		// directory, whatever the single deletes return.
		boolean flag = false;
		File file = new File(path);

		if (!file.exists()) {
			return flag;
		}

		if (!file.isDirectory()) {
			return flag;
		}

		String[] tempList = file.list();
		File temp = null;

		for (int i = 0; i < tempList.length; i++) {
			// Avoids doubling the separator when the path already ends with one.
			if (path.endsWith(File.separator)) {
				temp = new File(path + tempList[i]);
			} else {
				temp = new File(path + File.separator + tempList[i]);
			}

			if (temp.isFile()) {
				temp.delete();
			}

			if (temp.isDirectory()) {
				// Subfolders are emptied first and then removed, since File.delete only removes
				// empty directories; delFolder clears the folder once more before deleting it.
				delAllFile(path + File.separator + tempList[i]);// 先删除文件夹里面的文件
				delFolder(path + File.separator + tempList[i]);// 再删除空文件夹
			}
		}

		flag = true;
		return flag;
	}

	/**
	 * 删除文件夹
	 * 
	 * @param folderPath
	 *            文件夹位置
	 */
	public static void delFolder(String folderPath) {
		try {
			// The folder's contents must go first, because the final delete only succeeds on an
			// empty directory.
			delAllFile(folderPath); // 删除完里面所有内容
			String filePath = folderPath;
			filePath = filePath.toString();
			File myFilePath = new File(filePath);
			myFilePath.delete(); // 删除空文件夹

		} catch (Exception ex) {
			Log.e(ex.toString());
		}
	}

	/**
	 * 获取图片的宽度和高度
	 * 
	 * @param pathName
	 * @return
	 */
	public static int[] getImgWidthAndHeight(String pathName) {
		FileInputStream inputs = null;

		try {
			inputs = new FileInputStream(pathName);
		} catch (FileNotFoundException e1) {
			Log.e(e1.getMessage());
		}

		Options options = new Options();
		options.inJustDecodeBounds = true;
		// A missing file leaves inputs null, and the pair then holds whatever the Options fields
		// contain after the failed decode.
		BitmapFactory.decodeStream(inputs, null, options);
		int[] widthHeight = { options.outWidth, options.outHeight };
		if (inputs != null) {
			try {
				inputs.close();
			} catch (IOException e) {
				Log.e(e.getMessage());
			}
		}
		return widthHeight;
	}

	/**
	 * 将不超过指定宽度或者高度
	 * 
	 * @param bitmap
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		// 得到图片的宽，高
		int originWidth = bitmap.getWidth();
		int originHeight = bitmap.getHeight();

		// Scales down only the longer side, to its limit, keeping the aspect ratio; when nothing
		// is scaled, the same Bitmap instance is returned.
		if (originWidth >= maxWidth || originHeight >= maxHeight) {
			int newWidth = originWidth;
			int newHeight = originHeight;
			//宽大于高的情况
			if (newWidth > newHeight) {
				if (newWidth > maxWidth) {
					newWidth = maxWidth;
					double proportion = (originWidth * 1.0) / (maxWidth * 1.0);
					newHeight = (int) Math.floor((originHeight / proportion));
					bitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
							newHeight, false);
				}
			} else {
				if (newHeight > maxHeight) {
					newHeight = maxHeight;
					double proportion = (originHeight * 1.0)
							/ (maxHeight * 1.0);
					newWidth = (int) Math.floor((newWidth / proportion));
					bitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
							newHeight, false);
				}
			}
		}

		return bitmap;
	}

	/**
	 * 保存Bitmap对象
	 * 
	 * @param bmp
	 * @param picName
	 * @param quality
	 * @return
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String picName, int quality) {
		CompressFormat format = Bitmap.CompressFormat.JPEG;
		boolean result = false;
		OutputStream stream = null;
		try {
			File file = new File(picName);
			String parentPath = file.getParent();
			File dir = new File(parentPath);
			// Parent directories and the file are created first, so a new path works without setup
			// by the caller.
			if (!dir.exists()) {
				dir.mkdirs();
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			stream = new FileOutputStream(file);
			result = bmp.compress(format, quality, stream);
			stream.flush();
		} catch (FileNotFoundException e) {
			Log.e(e.getMessage());
		} catch (IOException e) {
			Log.e(e.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 获取临时目录
	 * 
	 * @return
	 */
	public static String getTmpDir() {
		// Unlike the chat and save getters, this one creates the directory if it is missing.
		String tmpDir = getAppDir() + File.separator + "tmp";
		File dirFile = new File(tmpDir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		return tmpDir;
	}

	/**
	 * 获取会话图片存储目录
	 * 
	 * @return
	 */
	public static String getChatImgDir() {
		String tmpDir = getAppDir() + File.separator + "upload"
				+ File.separator + "chat" + File.separator + "img";
		return tmpDir;
	}

	/**
	 * 获取会话语音存储目录
	 * 
	 * @return
	 */
	public static String getChatSoundDir() {
		String tmpDir = getAppDir() + File.separator + "upload"
				+ File.separator + "chat" + File.separator + "sound";
		return tmpDir;
	}
	
	/**
	 * 获取保存图片的目录
	 * 
	 * @return
	 */
	public static String getSaveImgDir() {
		String tmpDir = getAppDir() + File.separator + "save";
		return tmpDir;
	}
	
	public static String getFileName(){
		// SS is milliseconds padded to two digits, so 5 ms prints as 05 and 123 ms as 123; two
		// calls in the same millisecond give the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SS");
		String fileName = sdf.format(new Timestamp(System.currentTimeMillis()));
		return fileName;
	}
}
