/*
 * Runs doInBackground on a single worker thread and hands its string to onPostExecute through a
 * Handler. Subclasses must override both methods, since the base versions throw.
 */
package com.app.lib.util;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncStringTask { 
	/**
	 * The Handler is created without a Looper argument, so it binds to the constructing thread's
	 * Looper and onPostExecute runs on that thread.
	 */
	private final Handler handler = new Handler();
	private ExecutorService executor;	
	private Activity activity;

	public AsyncStringTask(Activity activity){
		this.activity = activity;
	}

	protected String doInBackground(){
		throw new NullPointerException();
	}

	protected void onPostExecute(String res){
		throw new NullPointerException();
	}

	public void execute2(){
		// A call is ignored while an earlier run's executor is still set, and the worker clears it
		// when it finishes.
		if(executor == null){
			executor = Executors.newSingleThreadExecutor();
			executor.execute(new Runnable(){
					@Override
					public void run() {
						// Each run hands on its own result, so a run started before this
						// callback ran cannot replace it.
						final String result = doInBackground();

						handler.post(new Runnable(){
								@Override
								public void run() {
									onPostExecute(result);
								}
							});

						AsyncStringTask.this.executor.shutdown();
						AsyncStringTask.this.executor = null;
					}
				});
		}
	}
}
