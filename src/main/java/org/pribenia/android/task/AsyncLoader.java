package org.pribenia.android.task;

import android.os.Handler;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pribenia.weibo.sina.SinaWeiboApiException;

/**
 * AsyncLoader异步加载器类,execute方法用于执行异步操作,doInBackground方法中返回操作完毕的
 * 结果,之后由onPostExecute方法根据结果更新UI.
 * 
 * @param <Params>
 *            异步操作的时候使用的参数
 * @param <Result>
 *            doInBackground返回的结果类型,等同于onPostExecute的input参数
 */
public class AsyncLoader<Params, Result> {
	// 所有的加载器使用一个执行的线程池
	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	// 执行后台任务的Runnable
	private Runnable worker = new LoaderWorker(this);
	// 执行异步操作要用到的参数
	Params[] params;
	// 事件处理器
	Handler handler = new Handler();
	// 结果,异常
	Result result;
	Exception exception;
	// 正在运行中标记
	public boolean running = false;

	/**
	 * 在后台线程池中执行,耗时的操作都应该在这里完成
	 * 
	 * @param params
	 *            执行任务的时候使用的参数
	 * @return 返回执行任务产生的结果数据,或者为空
	 */
	@SuppressWarnings("unchecked")
	protected Result doInBackground(Params... params) throws IOException,
			SinaWeiboApiException {
		// The default does no work and returns null.
		return null;
	}

	/**
	 * 在doInBackground方法执行之后调用,作用就是根据结果data更新ui
	 * 
	 * @param data
	 *            doInBackground方法的返回值
	 * @param e
	 *            异步操作过程中监听到的异常
	 */
	@SuppressWarnings("unchecked")
	public void onPostExecute(Result data, Exception e) {
	}

	/**
	 * 执行异步加载器
	 * 
	 * @param params
	 *            参数,可以传递到doInBackground方法中
	 */
	@SuppressWarnings("unchecked")
	public final void execute(Params... params) {
		exception = null;
		running = true;
		// Parameters are kept on the instance, not per call, so a second execute overwrites them.
		this.params = params;
		// All loaders share one pool of two threads, so at most two background tasks run at the
		// same time.
		executor.execute(worker);
	}
}
