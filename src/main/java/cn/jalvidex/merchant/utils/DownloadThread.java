/*
 * Downloads a URL into a file on its own thread and reports to a Handler: progress while copying,
 * then a final result. cancel() may be called from any thread. The flag is volatile and is checked
 * before each read, so copying stops within one buffer. A cancelled or failed download deletes the
 * partial file before -1 is sent.
 */
package cn.jalvidex.merchant.utils;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程：what 0 为进度（百分比字符串），what 1 为下载完成，-1 为失败或取消
 */
public class DownloadThread extends Thread {

	private final String url;
	private final File file;
	private final Handler handler;
	private volatile boolean cancelled = false;

	public DownloadThread(String url, File file, Handler handler) {
		this.url = url;
		this.file = file;
		this.handler = handler;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		boolean done = false;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				long total = connection.getContentLengthLong();
				long count = 0;
				int lastPercent = -1;
				byte[] buffer = new byte[8192];
				int length;
				while (!cancelled && (length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					count += length;
					// When the content length is unknown (-1), progress stays at 0. For example,
					// 50000 of 200000 bytes gives 25. A message is posted only when the whole
					// percent changes.
					int percent = total > 0 ? (int) (count * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.obtainMessage(0, String.valueOf(percent)).sendToTarget();
					}
				}
				// Reaching the end of the stream counts as success only if cancel() did not end
				// the loop.
				done = !cancelled;
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			done = false;
		}
		if (!done) {
			file.delete();
		}
		handler.sendEmptyMessage(done ? 1 : -1);
	}
}
