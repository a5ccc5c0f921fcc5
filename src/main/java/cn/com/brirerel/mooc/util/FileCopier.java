/*
 * Moves a file in the background: the copy runs on HjMainActivity's thread pool, the callback
 * hears success or the IOException on that pool thread, and the source is deleted only after a
 * full copy.
 */
package cn.com.brirerel.mooc.util;

import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main_update.HjMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

	public static void copyFileAsync(final File src,final File target, final ResultCallback listener){
		HjMainActivity.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				InputStream in = null;
				OutputStream out = null;
				boolean copied = false;
				try {
					in = new FileInputStream(src);
					// FileOutputStream truncates an existing target; a missing directory raises an
					// IOException that is passed to onError.
					out = new FileOutputStream(target);

					int size = 1024;
					byte[] buffer = new byte[size];
					int no = -1;
					while ((no = in.read(buffer)) != -1) {
						out.write(buffer, 0, no);
					}
					copied = true;
					// Success is reported before the streams close, so a failure while closing is
					// only printed.
					if(listener != null)
						listener.onSuccess(null);
				} catch (IOException e) {
					e.printStackTrace();
					if(listener != null)
						listener.onError(e);
				} finally {
					try {
						if (out != null) { //一定记得关闭。
							out.close();
						}
						if (in != null) { //一定记得关闭。
							in.close();
						}
					} catch(Exception e){
						e.printStackTrace();
					}
					// 复制完成后删除源文件
					if(copied && src.exists())
						src.delete();
				}
			}
		});
	}
}
