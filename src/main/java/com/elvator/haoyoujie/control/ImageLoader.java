/*
 * Exposes one AsyncImageLoader2, built at class load, through a shared static field.
 */
package com.elvator.haoyoujie.control;

import com.elvator.haoyoujied.util.AsyncImageLoader2;

public class ImageLoader {
	public static AsyncImageLoader2 loader = new AsyncImageLoader2();

}
