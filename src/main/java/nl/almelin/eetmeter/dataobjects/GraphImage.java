/*
 * Wraps a graph image as an Android Bitmap.
 */
package nl.almelin.eetmeter.dataobjects;

import android.graphics.Bitmap;

public class GraphImage extends DataObject
{
	public Bitmap image;
}
