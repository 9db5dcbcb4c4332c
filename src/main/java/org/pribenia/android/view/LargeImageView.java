package org.pribenia.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Zoomable view that prefers the "large" variant of the cached file.
 */
public final class LargeImageView extends ZoomImageView{
	ImageEventListener listener;
	public boolean loadFailed=false;
	public int position =0;
	public LargeImageView(Context context,int pos) {
		super(context);
		this.position=pos;
	}

	// Posts the large file's size and the loaded one's to the UI thread.
	static void postSizeNotification(LargeImageView view, float largeSize, float loadedSize) {
		view.uiHandler.post(new NotifySizeRunnable(view, largeSize, loadedSize));
	}

	Handler uiHandler= new Handler();
	@Override
	protected final Drawable download() {
		// Every download with a URL also starts sizeCheckRunnable on a new thread.
		Drawable d = super.download();
		if(url!=null){
			new Thread(sizeCheckRunnable).start();
		}
		return d;
	}
	
	@Override
	protected final Drawable loadFromDisk(){

		String url  = this.url;
		BitmapFactory.Options options;
		Bitmap bitmap;
		BitmapDrawable drawable = null;
		try {
			// The file is opened twice. The first stream goes only to getSampleOptions and is then
			// closed; the second reads all the bytes.
			BufferedInputStream	inputStream = new BufferedInputStream(
					new FileInputStream(cachePath.replace("bmiddle", "large")));
			options = getSampleOptions(inputStream);
			inputStream.close();
			BufferedInputStream	inputStream2 = new BufferedInputStream(
					new FileInputStream(cachePath.replace("bmiddle", "large")));
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] temp = new byte[20480];
					int count = 0;
					while ((count = inputStream2.read(temp, 0, temp.length)) != -1) {
						outputStream.write(temp, 0, count);
					}
					byte[] data = outputStream.toByteArray();
					outputStream.close();
					inputStream2.close();
					// The bytes are kept whole so setLayerTypeFor, decoding and imageBytes share one
					// read.
					setLayerTypeFor(data);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					drawable = new  BitmapDrawable(null,bitmap);
					if(keepBytes)
						imageBytes = data;
					if(cacheEnabled)
						memoryCache.put(url, drawable);
					// The checked notification goes to the handler's thread, and only when
					// isLoading is false.
					if(!isLoading)
						uiHandler.post(new NotifyCheckedRunnable(this,position));
					loadFailed =false;
					// Only after success does cachePath switch to the large path.
					cachePath = cachePath.replace("bmiddle", "large");
					return drawable;
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e){
					e.printStackTrace();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
		
		// Any caught failure sets loadFailed, posts a failure notice and falls back to the base
		// loader.
		loadFailed = true;
		uiHandler.post(new NotifyFailedRunnable(this,position));
		return super.loadFromDisk();
	}
	
	Runnable sizeCheckRunnable = new LargeSizeCheckRunnable(this);
	
	public final void setOnCheckedListener(ImageEventListener listener){
		this.listener=listener;
	}
}
