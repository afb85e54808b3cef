/*
 * Runs file deletion on a single shared pool of DeleteWorker threads, sized by the share of free
 * memory. prepare stops old workers, recalculates the size, clears the counters and starts new
 * workers, and each worker reports its deleted count through onComplete. The run ends through
 * terminate in two cases: all workers have reported after reset asked for a finish, or
 * monitorThreads finds no worker alive. terminate stops the workers, zeroes the counters and hands
 * the count to SecureDeleteQueue.reset.
 */
package com.bratavio.sdk.securedelete;

import android.app.ActivityManager;
import android.content.Context;

import com.bratavio.lib.logging.LogHelper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * this thread pool takes care of number of threads used to delete files
 * 
 */
class FileDeleterThreadPool implements CompletionCallback, WipeCallback2
{

	private ArrayList<DeleteWorker> threads = new ArrayList<DeleteWorker>();
	/**
	 * Number of workers in the current run; onComplete ends the run when finishedCount reaches it.
	 */
	private int threadCount = 0;
	private int finishedCount = 0;
	/**
	 * Set by reset; until then, all workers completing does not end the run.
	 */
	private boolean finishRequested = false;
	private int totalDeleted = 0;
	private static FileDeleterThreadPool instance = null; 

	private FileDeleterThreadPool()
	{
	}

	/**
	 * Lazily creates one shared pool, so every caller reports into the same counters.
	 */
	static FileDeleterThreadPool getInstance()
	{
		if(instance == null)
			instance = new FileDeleterThreadPool();
		return instance;
	}

	private int calculateThreadCount(Context ctx)
	{
		RandomAccessFile reader = null;
		int p = 0;
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		ActivityManager act = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
		act.getMemoryInfo(outInfo);

		long avail = outInfo.availMem;
		avail = avail/(1024*1024);
		try
		{
			// The first /proc/meminfo line, such as 'MemTotal: 3903532 kB', is cut at ' kB' and
			// its last space-separated token is parsed, giving 3903532 kB, or 3812 MB after
			// dividing by 1024.
			reader = new RandomAccessFile("/proc/meminfo", "r");
			String str = reader.readLine();
			String str1 = str.split(" kB")[0];
			String str2[] = str1.split(" ");
			p = Integer.parseInt(str2[str2.length-1]);
			p = Math.round(p/1024);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					LogHelper.logException("Secure Delete", 5, " ", e);
				}
			}
		}
		// share of available memory in total memory (MB) decides the thread count
		int percentage = Math.round(avail)*100/p;
		// p is reused as the thread count: 2 up to 24 percent free, 3 up to 35, 4 up to 45 and 5
		// above that. For example, 1500 MB free of 3812 MB gives 39 percent and 4 threads.
		p = 2;
		if(percentage > 24 && percentage <= 35)
			p = 3;
		else if(percentage > 35 && percentage <= 45)
			p = 4;
		else if(percentage > 45)
			p = 5;
		return p;
	}

	private void registerThreads(Context ctx)
	{
		int tcnt = threadCount;
		LogHelper.log("Secure Delete", 3, "registerThreads : enters :"+tcnt);
		while(tcnt > 0)
		{
			// Workers get ids from threadCount down to 1, with this pool as their completion
			// callback.
			threads.add(new DeleteWorker(tcnt, this,ctx));
			tcnt--;
		}
	}

	private void startThreads()
	{
		for(DeleteWorker t : threads)
		{
			t.start();
		}
	}

	private void terminate(int deleteCount)
	{
		try
		{
			LogHelper.log("Secure Delete", 3,  "Terminate delete.");
			for(DeleteWorker t : threads)
			{
				t.requestStop();
			}
			threads.clear();
			finishedCount = 0;
			threadCount = 0;
			SecureDeleteQueue.getInstance().reset(deleteCount);
		}
		catch (Exception e)
		{
			LogHelper.log("Secure Delete", 5, "Terminate delete Failed.");
		}
	}

	@Override
	public synchronized void prepare(Context ctx)
	{
		LogHelper.log("Secure Delete", 3, "FileDeleterThreadPool : initialize ");
		for(DeleteWorker t : threads)
		{
			t.requestStop();
		}
		threads.clear();
		threadCount = calculateThreadCount(ctx);
		finishedCount = 0;
		totalDeleted = 0;
		finishRequested = false;
		// Counters are reset before the workers start, so early onComplete calls count toward this
		// run.
		startDelete(ctx);
	}


	/*
	 * terminates the pool once no worker thread is alive
	 */
	synchronized void monitorThreads()
	{
		boolean allDone = true;
		if(threads != null && !threads.isEmpty())
		{
			for(DeleteWorker t : threads)
			{
				if(t.isAlive())
				{
					allDone = false;
					break;
				}
			}

			if(allDone)
			{
				LogHelper.log("Secure Delete", 3, " monitorThreads terminate  .........");
				// No live worker remains, so the run ends with -1 as the count rather than
				// totalDeleted.
				terminate(-1);
			}
			else
			{
				LogHelper.log("Secure Delete", 1, " monitorThreads return due to live thread ");
			}
		}
		else
		{
			LogHelper.log("Secure Delete", 3, " monitorThreads terminate  .........");
			terminate(-1);
		}
	}

	public void startDelete(Context ctx)
	{
		LogHelper.log("Secure Delete", 3, "FileDeleterThreadPool : start delete process ");
		registerThreads(ctx);
		startThreads();
	}

	@Override
	public void reset(){
		finishRequested = true;
	}

	@Override
	public synchronized void onComplete(int deleted)
	{
		totalDeleted += deleted;
		finishedCount++;
		LogHelper.log("Secure Delete", 1, "finishThread : "+finishedCount+" : "+threadCount);
		if(finishedCount == threadCount && finishRequested)
		{
			terminate(totalDeleted);
		}
	}

}
