/*
 * Lazily makes one process-wide pool of three threads; further tasks wait in its queue and run, in
 * submission order, as threads free up.
 */
package cn.solvario.sdk.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads for downloads and other slow calls.
 */
public class DownloadExecutor {

	private static DownloadExecutor instance;

	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized DownloadExecutor getInstance() {
		if (instance == null) {
			instance = new DownloadExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
