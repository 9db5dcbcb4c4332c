package org.pribenia.android.task;

/**
 * The worker of an AsyncLoader: runs doInBackground on the shared pool, keeps what it returns or
 * throws, and hands both to onPostExecute on the loader's handler thread, clearing running first.
 */
final class LoaderWorker implements Runnable {

	final AsyncLoader loader;

	LoaderWorker(AsyncLoader loader) {
		this.loader = loader;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		Object result = null;
		Exception exception = null;
		try {
			result = loader.doInBackground(loader.params);
		} catch (Exception e) {
			exception = e;
		}
		final Object data = result;
		final Exception e = exception;
		loader.result = data;
		loader.exception = e;
		loader.handler.post(new Runnable() {
			@Override
			public void run() {
				loader.running = false;
				loader.onPostExecute(data, e);
			}
		});
	}
}
