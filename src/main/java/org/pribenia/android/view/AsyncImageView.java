/*
 * Shows a remote image in an ImageView. It looks first in a static in-memory LRU cache keyed by
 * url; on a miss it queues a loader task on a shared three-thread pool. Images are decoded with
 * sample sizes and pixel formats chosen to save memory, and stored as files under the external
 * cache directory. Instance flags set by the load variants (useNetwork, cacheEnabled, keepBytes,
 * progressBar) steer how download and loadFromDisk behave, and they stay set for later loads. For
 * .gif urls without decoded frames, onDraw overlays a badge or a download percentage.
 */
package org.pribenia.android.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import com.gif.decoder.core.FrameDecoder;
import org.pribenia.android.DensityUtil;
import org.pribenia.lightwb.AttrIds;

/**
 * 异步加载ImageView
 */
public class AsyncImageView extends ImageView {
	// 虚拟机可用的最大内存,单位KB
	private static int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
	// 定义内存缓存的大小
	private static int cacheSize = maxMemoryKb / 16;
	// 内存缓存
	protected static android.support.v4.util.LruCache<String, BitmapDrawable> memoryCache = new BitmapLruCache(cacheSize);
	// 真正的下载线程,为所有的AsyncImageView公用
	static ExecutorService threadPool;
	// 这里忽略了透明度
	private static BitmapFactory.Options rgb565Options;
	// 加载完成的图片
	Bitmap loadedBitmap;
	// 淡入动画
	ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.0F, 1.0F);
	// 根据传入的url,执行异步加载的任务
	private Runnable fileLoader = new DownloadTask(this);
	// 用来绘制加载进度的画笔
	private Paint paint = new Paint();
	/**
	 * This is the size of the badge drawn by onDraw, converted from dip to pixels. The field
	 * initializer runs after super(), so getContext() is already set.
	 */
	int indicatorWidth = DensityUtil.dip2px(getContext(), 23.0F);
	int indicatorHeight = DensityUtil.dip2px(getContext(), 8.0F);
	Rect indicatorRect = new Rect(0, 0, indicatorWidth, indicatorHeight);

	// 服务器图片的地址
	protected String url;
	// 图片的缓存路径
	String cachePath;
	//标示当前的AsyncImageView是否在加载中，默认设置为false
	protected boolean isLoading = false;
	// 为true时不检查图片尺寸,直接从缓存文件创建Drawable
	private boolean useNetwork = false;
	// 如果当前AsyncImageView正在显示一个大图片,会设置这个进度条
	ProgressBar progressBar;
	// 磁盘缓存子目录名，类似的缓存加载器各自保持各自的缓存
	private String diskDirName = "";
	// SD卡上的图片缓存目录
	private File cacheDir;
	// FrameDecoder用来帮助AsyncImageView加载gif
	FrameDecoder gifMovie;
	// 总下载的字节
	protected float totalBytes = 0;
	// 已经下载了的字节数
	float downloadedBytes = 0;
	// 监听图片加载完成的事件,回调图片的宽高
	OnImageLoadedListener onImageLoaded;
	/**
	 * 图片的类型
	 * 0：普通网络加载图片
	 * 1：后台线程加载图片
	 */
	protected int imageType = 0;
	/**
	 * 图片加载状态
	 * 0：图片已经加载完成或者已被回收
	 * 1：图片正在加载
	 */
	protected int status = 0;
	// 代表图片是否已经被回收掉了
	protected boolean recycled = false;
	// true表明启用内存缓存的功能,false就不启用缓存
	protected boolean cacheEnabled = true;
	// 是否保存图片的原始数据,默认情况下不保存
	protected boolean keepBytes = false;
	// 保存图片的二进制数据
	protected byte[] imageBytes;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view.
	 */
	Handler handler = new Handler();

	static {
		// The static block runs once, so the pool and the RGB_565 options are shared by all views.
		// The cast works because newFixedThreadPool returns a ThreadPoolExecutor, which lets the
		// thread factory be replaced.
		ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(3);
		executor.setThreadFactory(new ImageThreadFactory());
		threadPool = executor;
		
		// 初始化复用的options
		rgb565Options = get565Opts();
	}

	/**
	 * diskDirName stays "", so files are cached directly under lightwb.
	 */
	public AsyncImageView(Context context) {
		super(context);
		// cacheDir is set only when external storage is mounted; load() refuses to load anything
		// while it is null.
		ensureDiskDir();
		fadeAnimator.setDuration(300);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In edit mode, the attribute lookup, the disk directory and the fade duration are all
		// skipped, so cacheDir stays null.
		if (!this.isInEditMode()) {
			// 开始就要获取缓存路径信息
			TypedArray attributes = context.getTheme()
					.obtainStyledAttributes(attrs, AttrIds.AsyncImageView, 0, 0);
			// Index 0 of the AttrIds.AsyncImageView set names the cache subdirectory; getString
			// returns null if the attribute is absent.
			diskDirName = attributes.getString(0);
			attributes.recycle();
			ensureDiskDir();
			fadeAnimator.setDuration(300);
		}
	}

	/**
	 * Unlike the two-argument constructor, this one reads attributes and touches storage even in
	 * edit mode.
	 */
	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray attributes = context.getTheme()
				.obtainStyledAttributes(attrs, AttrIds.AsyncImageView, 0, 0);
		diskDirName = attributes.getString(0);
		attributes.recycle();
		ensureDiskDir();
		fadeAnimator.setDuration(300);
	}

	/**
	 * 根据图片的尺寸计算解码时使用的缩放比例,图片越大缩放得越多
	 * 
	 * @param in
	 *            图片数据的输入流
	 * @return 解码图片时使用的Options
	 */
	public static BitmapFactory.Options getSampleOptions(InputStream in) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Only the header is read, but the stream is consumed; that is why loadFromDisk opens the
		// file a second time for the real decode. If decoding fails, outWidth and outHeight are
		// -1, so size is 0 and the first branch is taken.
		BitmapFactory.decodeStream(in, null, opts);
		int width = opts.outWidth;
		int height = opts.outHeight;
		// 按ARGB_8888估算的图片大小,单位MB
		int size = width * height * 4 / 1048576;
		if (size < 200) {
			opts.inSampleSize = 1;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inJustDecodeBounds = false;
		} else {
			opts.inSampleSize = 2;
			// Example: 10000x8000 gives 320,000,000 / 1048576 = 305 MB. The sample size starts at
			// 2, the loop doubles it to 4 and halves the dimensions to 5000x4000, and the new
			// estimate of 76 MB stops the loop. A 4000x3000 image gives 45 MB and keeps sample 1
			// with RGB_565.
			for (; size > 200; size = width * height * 4 / 1048576) {
				opts.inSampleSize *= 2;
				width /= 2;
				height /= 2;
			}
			opts.inJustDecodeBounds = false;
		}
		return opts;
	}

	/**
	 * 把图片数据写到缓存文件中
	 */
	void writeCacheFile(byte[] bytes) throws IOException {
		// Any existing file at cachePath is overwritten. The stream is closed even if write
		// throws, and the IOException reaches the caller.
		try (BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(cachePath))) {
			out.write(bytes);
			out.flush();
		}
	}

	private Drawable getCachedDrawable() {
		// A null url is answered with null here because LruCache rejects null keys.
		return (url != null ? memoryCache.get(url) : null);
	}

	/**
	 * 磁盘上的路径不存在的话,就主动创建一个路径,可能并没有SD卡或者是用户手动删除了缓存
	 * 
	 * @return 目前的可用机身的SD缓存路径
	 */
	private File ensureDiskDir() {
		// Returns null and leaves cacheDir unchanged when external storage isn't mounted.
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 缓存在SD卡中的getExternalCacheDir路径下的disDirName目录
			file = new File(getContext().getExternalCacheDir()
					+ File.separator + "lightwb" + File.separator + diskDirName);
			if (!file.exists()) {
				file.mkdirs();
			}
			// 创建防止图片显示在图库的标记文件
			String mediaBlock = Environment.getExternalStorageDirectory()
					.getPath() + File.separator + "lightwb" + File.separator;
			// The .nomedia marker goes in lightwb under the storage root, not in the cache
			// directory made above; a failure to create it is only logged.
			File noMediaFile = new File(mediaBlock + ".nomedia");
			if (!noMediaFile.exists()) {
				noMediaFile.getParentFile().mkdirs();
				try {
					noMediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A later setDiskDir call reruns this method, so later loads use the new subdirectory.
			cacheDir = file;
		}
		return file;
	}

	/**
	 * 在本地已经发现了之前缓存的文件,便可以使用该方法来读取数据,如果cachePath文件不存在,
	 * 那么这个方法的返回值就会是空.
	 * 
	 * @return 如果文件存在,读取的字节数组,否则返回null
	 */
	final byte[] readCacheFile() {
		// Reads the whole file through a 10 KB buffer. Any exception, including a missing file, is
		// logged and yields null.
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(
					cachePath));
			byte[] buffer = new byte[10240];
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			while (true) {
				int read = in.read(buffer);
				if (read == -1) {
					break;
				}
				bo.write(buffer, 0, read);
			}
			bo.close();
			in.close();
			return bo.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 仅仅用来从本地缓存文件中读取文件的时候才用到,作用就是减少内存消耗,可以存储更多的图片
	 * 
	 * @return 从本地缓存文件读取图片的时候使用的Options
	 */
	public final static BitmapFactory.Options get565Opts() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4, which halves the bitmap's memory.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return opts;
	}

	/**
	 * 根据url指定的服务器连接,下载对应的图片,并写入缓存文件
	 * 
	 * @return 从网络上下载的图片,或者空
	 */
	protected Drawable download() {
		HttpURLConnection connection = null;
		// Within this class, only load's memory-cache hit and recycle() set status back to 0.
		status = 1;
		Bitmap bitmap;
		try {
			if (url != null) {
				URL downloadURL = new URL(url);
				
				// 防止多线程的时候url,cachePath的值有误
				String currentUrl = url;
				// Everything after this point uses these copies, so if load() switches the url
				// mid-download, the bytes are still stored and cached under the url that was
				// requested.
				String currentCachePath = cachePath;
				connection = (HttpURLConnection) downloadURL.openConnection();
				// A timeout on connect (8 s) or read (15 s) ends in the SocketTimeoutException
				// branch and returns null.
				connection.setConnectTimeout(8 * 1000);
				// read也设置ReadTimeout
				connection.setReadTimeout(15 * 1000);
				BufferedInputStream in = new BufferedInputStream(
						connection.getInputStream());
				
				// 计算图片的大小,没有Content-Length时保持原值
				String contentLength = connection.getHeaderField("Content-Length");
				if (contentLength != null) {
					totalBytes = Integer.parseInt(contentLength);
				}

				byte[] buffer = new byte[2048];
				int read = 0;
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				while (true) {
					read = in.read(buffer);
					// 如果读取完毕
					if (read == -1) {
						break;
					}
					bo.write(buffer, 0, read);
					// 有进度条时更新下载进度
					if (progressBar != null) {
						// downloadedBytes counts the bytes received so far. One progress task is
						// posted to the UI thread per chunk, up to 2 KB each.
						downloadedBytes = bo.size();
						post(new ProgressUpdateTask(this));
					}
				}
				// 数据已经加载完了
				in.close();
				byte[] buf = bo.toByteArray();
				// 如果需要,保存图片的原始数据
				if (keepBytes) {
					// imageBytes keeps the whole download for getBytes and savePic.
					imageBytes = buf;
				}

				bo.close();
				if (!useNetwork) {
					// Views in network mode skip the dimension check.
					setLayerTypeFor(buf);
				}
				// 保证同一时间只有一个线程解码并写入缓存文件
				synchronized (AsyncImageView.class) {
					// The lock is AsyncImageView.class, which loadFromDisk's network branch also
					// takes, so decoding and file writes are serialized across all views.
					bitmap = BitmapFactory.decodeByteArray(buf, 0, buf.length,
							rgb565Options);

					// 把图片数据写到磁盘上去
					try (BufferedOutputStream out = new BufferedOutputStream(
							new FileOutputStream(currentCachePath))) {
						// The full download is written even when decoding returned null, so the
						// disk file always holds the raw bytes.
						out.write(buf);
					}
				}

				BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
				connection.disconnect();
				if (cacheEnabled) {
					// The entry is keyed by the captured url, so a later load() of that url finds
					// it.
					memoryCache.put(currentUrl, drawable);
				}

				return drawable;
			}
			return null;
		} catch (MalformedURLException e) {
			// Every failure returns null. Malformed urls, timeouts and null pointers are silent;
			// other IOExceptions are logged.
			return null;
		} catch (SocketTimeoutException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NullPointerException e) {
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	public final void loadNetwork(String imageUrl) {
		// Nothing in this class sets useNetwork back, so every later load on this view also skips
		// the size checks. loadFromDisk then builds its drawable with Drawable.createFromStream.
		useNetwork = true;
		load(imageUrl);
	}

	public final void loadWithProgress(String imageUrl, ProgressBar indicator) {
		load(imageUrl);
		// progressBar is assigned after load(), so a memory-cache hit inside load() sees the
		// previous value. download() reads the field as data arrives.
		progressBar = indicator;
		isLoading = false;
	}

	/**
	 * 从缓存文件中读取图片
	 * 
	 * @return 读取到的图片,或者空
	 */
	protected Drawable loadFromDisk() {
		// The url is captured at entry so the cache entry matches the file being read, even if
		// load() changes url meanwhile.
		String currentUrl = url;
		try {
			Drawable drawable;
			if (!useNetwork) {
				// 先读取图片尺寸,计算缩放比例
				BufferedInputStream boundsIn = new BufferedInputStream(
						new FileInputStream(cachePath));
				// The sample options come from a first pass over the file. For large images they
				// shrink the decoded bitmap; smaller ones get RGB_565.
				BitmapFactory.Options opts = getSampleOptions(boundsIn);
				boundsIn.close();
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(cachePath));
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] buffer = new byte[20480];
				while (true) {
					int read = in.read(buffer, 0, 20480);
					if (read == -1) {
						break;
					}
					bo.write(buffer, 0, read);
				}
				byte[] buf = bo.toByteArray();
				bo.close();
				in.close();
				// The dimension check uses the full-size dimensions from the bytes, not the
				// sampled ones.
				setLayerTypeFor(buf);
				Bitmap bitmap = BitmapFactory.decodeByteArray(buf, 0,
						buf.length, opts);
				drawable = new BitmapDrawable(null, bitmap);
				if (keepBytes) {
					imageBytes = buf;
				}
			} else {
				// This is the same lock download() takes, so this read cannot overlap a decode and
				// file write.
				synchronized (AsyncImageView.class) {
					try (InputStream in = new BufferedInputStream(new FileInputStream(cachePath))) {
						drawable = Drawable.createFromStream(in, "ff.jpg");
					}
				}
			}
			if (cacheEnabled) {
				memoryCache.put(currentUrl, (BitmapDrawable) drawable);
			}
			return drawable;
		} catch (FileNotFoundException e) {
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// FileNotFoundException is swallowed without logging; every failure path returns null.
		return null;
	}
	
	/**
	 * The shown image is cleared only when the url changes, so reloading the same url keeps it.
	 * imageUrl must not be null.
	 */
	public final void load(String imageUrl) {
		// isLoading is cleared on each call, and loadStaticImage sets it to true afterwards.
		isLoading = false;

		if (url != null) {
			if (!url.equals(imageUrl)) {
				setImageDrawable(null);
			}
		}
		url = imageUrl;

		// 由于根据url生成的路径会有各种各样特殊的字符,这里统一去掉
		cachePath = cacheDir + "/" + url.replace("/", "").replace(":", "");

		// Without a cache directory nothing is loaded, not even from the memory cache, and a toast
		// is shown instead.
		if (cacheDir != null) {
			
			if (cacheEnabled && getCachedDrawable() != null) {
				// The cache is queried a second time, and the null check below covers an entry
				// evicted between the two calls.
				final Drawable targetDrawable = getCachedDrawable();
				if (targetDrawable != null) {
					// A hit completes synchronously: status returns to 0, and the listener
					// receives the bitmap's pixel size.
					status = 0;
					setImageDrawable(targetDrawable);
					if (onImageLoaded != null) {
						// 回调图片宽高
						onImageLoaded
								.onImageLoaded(
										(
												(BitmapDrawable) targetDrawable)
												.getBitmap()
												.getWidth(),
										((BitmapDrawable) targetDrawable)
												.getBitmap()
												.getHeight());
					}

					// 隐藏进度条
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			} else {
				
				// On a miss, this view's one reusable fileLoader task is queued on the shared
				// pool.
				threadPool.execute(fileLoader);
			}

		} else {
			Toast.makeText(getContext(), "找不到SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The other flags are set after load(), so that call still uses the earlier cacheEnabled; they
	 * stay in effect for later loads. keepBytes comes first, so that this load keeps its bytes.
	 */
	public final void loadUncached(String imageUrl, ProgressBar indicator) {
		keepBytes = true;
		load(imageUrl);
		// Nothing in this class sets cacheEnabled back to true, so from now on this view neither
		// reads nor fills the memory cache.
		cacheEnabled = false;
		progressBar = indicator;
		isLoading = false;
	}
	
	/**
	 * 标记图片已被回收
	 */
	public final void recycle() {
		// Only flags change; the bitmap is not recycled here, and System.gc() is just a hint.
		recycled = true;
		status = 0;
		System.gc();
	}
	
	public final void loadInBackground(String imageUrl) {
		recycled = false;
		// This marks a background load. The memory cache and the shared pool are bypassed, and a
		// new thread runs the GifPlayRunnable.
		imageType = 1;
		status = 1;

		url = imageUrl;
		cachePath = cacheDir + "/" + url.replace("/", "").replace(":", "");
		
		Thread thread = new Thread(new GifPlayRunnable(this, imageUrl));
		thread.start();
	}

	/**
	 * A url ending in ".gif" is ignored and nothing is loaded. Like loadUncached, the flags but
	 * keepBytes apply after load().
	 */
	public final void loadStaticImage(String imageUrl, ProgressBar indicator) {
		// 如果不是gif
		if (!imageUrl.matches(".*\\.gif$")) {
			// The .gif check is case-sensitive, so a url ending in ".GIF" still loads here.
			keepBytes = true;
			load(imageUrl);
			cacheEnabled = false;
			progressBar = indicator;
			isLoading = true;
		}
	}

	public byte[] getBytes() {
		return imageBytes;
	}

	public String getFileName() {
		return cachePath;
	}

	public int getImageType() {
		return imageType;
	}

	public OnImageLoadedListener getOnImageLoaded() {
		return onImageLoaded;
	}

	public int getStatus() {
		return status;
	}

	public String getDiskDir() {
		return diskDirName;
	}

	public FrameDecoder getGifMovie() {
		return gifMovie;
	}

	/**
	 * 对gif图片额外绘制GIF标记或者下载进度
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Both branches draw the image; the badge is added only when no decoded frames exist.
		if (gifMovie != null && gifMovie.getFrameCount() != 0) {
			super.onDraw(canvas);
		} else {
			super.onDraw(canvas);
			// url是gif的时候才显示GIF标记
			if (url != null && url.matches(".*\\.gif$")) {

				// 绘制GIF标记
				paint.setColor(Color.BLUE);
				canvas.drawRect(indicatorRect, paint);
				// 绘制字符
				paint.setColor(Color.WHITE);
				// The text size equals the badge height, and drawing at y = indicatorHeight puts
				// the baseline on the badge's bottom edge.
				paint.setTextSize(indicatorHeight);
				// 如果下载的字节数不为0且总字节数已知,就显示百分比,否则显示GIF
				if(downloadedBytes != 0 && totalBytes > 0){
					// Example: 30,000 bytes downloaded of 120,000 gives (int)(0.25 * 100), so
					// "25%" is drawn.
					canvas.drawText((int) ((downloadedBytes / totalBytes) * 100) + "%", 0, indicatorHeight, paint);
				} else {
					canvas.drawText("GIF", 0, indicatorHeight, paint);
				}
			}
		}
	}

	/**
	 * The bytes can be written only once, because they are cleared afterwards and later calls
	 * return false. out is closed here, so that the file holds all the bytes.
	 */
	public boolean savePic(BufferedOutputStream out) {
		boolean ret = false;
		try {
			if (imageBytes != null) {
				out.write(imageBytes);
				imageBytes = null;
				ret = true;
			}
			// The stream is closed even when there were no bytes. If write throws, close is
			// skipped and false is returned.
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 读取图片的宽高,宽或高超过4000时在UI线程中做相应的处理
	 */
	public void setLayerTypeFor(byte[] buf) {
		// Only the bounds are decoded, so no pixels are allocated.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(buf, 0, buf.length, opt);
		// Example: a 1200x4500 image exceeds 4000 in height, so the task is posted to the UI
		// thread; a 4000x4000 image is not.
		if (opt.outHeight > 4000 || opt.outWidth > 4000) {
			post(new SoftwareLayerRunnable(this));
		}
	}

	public void setOnImageLoaded(OnImageLoadedListener onImageLoaded) {
		this.onImageLoaded = onImageLoaded;
	}

	public void setDiskDir(String diskDir) {
		// The same name does nothing. A new name updates cacheDir only while storage is mounted,
		// and cachePath follows at the next load.
		if (!diskDir.equals(this.diskDirName)) {
			this.diskDirName = diskDir;
			ensureDiskDir();
		}
	}

	public void setGifMovie(FrameDecoder gifMovie) {
		this.gifMovie = gifMovie;
	}
}
