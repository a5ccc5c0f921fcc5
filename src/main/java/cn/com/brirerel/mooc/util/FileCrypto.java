/*
 * Reversibly scrambles files by adding one to each byte, either across the whole file or only its
 * first 1024 bytes, and tags scrambled files by appending the marker text at the end. encryptFile
 * pairs with decryptFile, which writes the restored bytes to a separate file and leaves the marker
 * out. encryptHead pairs with decryptHead, and both edit the file in place. hasMarker looks for
 * the trailing marker that appendMarker writes.
 */
package cn.com.brirerel.mooc.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileCrypto {
	/**
	 * Its length is subtracted from file sizes when decrypting, so it must match the value used
	 * when the file was tagged.
	 */
	public static String marker = "EXAMPLE_APP";
	// 解密算法
	public static String decryptFile(String in, String out) throws IOException {
		Log.d("FileEncryptAndDecrypt","解密开始 System.currentTimeMillis():"+ System.currentTimeMillis());
		File fromFile = new File(in);
		if(!fromFile.exists()) return null;

		File tofile = new File(out);
		if(!tofile.getParentFile().exists()) tofile.getParentFile().mkdirs();

		InputStream is = new FileInputStream(in);
		OutputStream os = null;
		try {
		os = new FileOutputStream(out);

		byte[] b = new byte[1024];
		byte[] db = new byte[1024];

		// Only the bytes before the marker are restored. Example: 2060 content bytes give mod 12
		// and f1 = 2 + 1 = 3 reads, and the last read is cut to 12 bytes so the marker is not
		// copied.
		long fileLength = fromFile.length() - marker.length();
		int mod = (int) (fileLength % 1024);
		int f1 = (int) (fileLength >> 10);
		if (mod != 0)
			f1++;

		for (int i = 1; i <= f1; i++) {
			int read = is.read(b);
			if (read > 0) {
				if (mod != 0 && (i == f1))
					read = mod; // 处理最后一段

				for (int j = 0; j < read; j++) {
					// Subtracting one and casting back undoes the +1 with wraparound: 127 encrypts
					// to (byte)128 = -128, and -128 - 1 = -129 casts back to 127.
					int ki = b[j] - 1;

					if (ki == 255)
						ki = 0;

					byte m = (byte) ki;
					db[j] = m;
				}
				os.write(db, 0, read);
			}
		}
		} finally {
			try {
				if (os != null) os.close();
			} finally {
				is.close();
			}
		}
		Log.d("FileEncryptAndDecrypt","解密完成 System.currentTimeMillis():"+ System.currentTimeMillis());
		return out;
	}

	//加密算法
	public static void encryptFile(String filename) throws IOException{
		Log.d("FileEncryptAndDecrypt","加密开始 System.currentTimeMillis():"+ System.currentTimeMillis());
		File fromFile=new File(filename);
		String outName = fromFile.getPath();
		if(!fromFile.exists()) return;
		// The scrambled copy goes to a file named abc in the same directory and is then swapped in
		// for the original.
		outName=outName.substring(0, outName.lastIndexOf(File.separator))+File.separator+"abc";
		System.out.println(outName);
		File tofile=new File(outName);
		InputStream in=new FileInputStream(filename);
		OutputStream out=null;
		try {
		out=new FileOutputStream(outName);


		int len=0;
		byte[] b=new byte[1024];
		byte[] db=new byte[1024];
		while((len=in.read(b))>0){
			for(int i=0;i<len;i++){
				int ki=b[i]+1;
				if(ki==255) ki=0;
				byte m=(byte) ki;
				db[i]=m;
			}
			out.write(db,0,len);
			out.flush();
		}

		} finally {
			try {
				in.close();
			} finally {
				if (out != null) out.close();
			}
		}

		// 删除源文件
		fromFile.delete();
		// 再将加密后的文件名改成源文件名
		tofile.renameTo(new File(filename));
		// The marker is appended to the renamed file, so hasMarker on the original path now
		// returns true.
		appendMarker(filename);
		Log.d("FileEncryptAndDecrypt","加密完成 System.currentTimeMillis():"+ System.currentTimeMillis());
	}

	// 对文件的头多少字节做加密
	public static void encryptHead(String filename) throws IOException{
		Log.d("FileEncryptAndDecrypt","加密开始 System.currentTimeMillis():"+ System.currentTimeMillis());
		File fromFile = new File(filename);
		if (!fromFile.exists()) return;

		InputStream in = new FileInputStream(filename);

		int len = 0;
		byte[] b = new byte[1024];
		byte[] db = new byte[1024];
		// A single read of at most 1024 bytes; the rest of the file stays as it was.
		len = in.read(b);
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				int ki = b[i] + 1;
				if (ki == 255)
					ki = 0;
				byte m = (byte) ki;
				db[i] = m;
			}
		}

		in.close();

		RandomAccessFile raf = new RandomAccessFile(fromFile, "rw");
		// 文件指针索引到文件开始处
		raf.seek(0);
		if (len > 0) raf.write(db, 0, len);

		raf.close();
		appendMarker(filename); // 源文件后面追加校验码
		Log.d("FileEncryptAndDecrypt","加密完成 System.currentTimeMillis():"+ System.currentTimeMillis());
	}

	// 对文件的头多少字节做解密
	public static void decryptHead(String filename){
		Log.d("FileEncryptAndDecrypt","解密开始 System.currentTimeMillis():"+ System.currentTimeMillis());
		File fromFile = new File(filename);
		if (!fromFile.exists()) return;

		try {
			InputStream in = new FileInputStream(filename);

			RandomAccessFile raf = new RandomAccessFile(fromFile, "rw");

			// Reads the marker plus the two bytes before it and writes those two bytes back at the
			// same position, then setLength drops the marker from the end.
			raf.seek(fromFile.length() - marker.length() - 2);
			byte[] lastone = new byte[marker.length() + 2];
			raf.read(lastone);

			raf.seek(fromFile.length() - marker.length() - 2);
			raf.write(lastone, 0, 2);
			raf.setLength(fromFile.length() - marker.length());

			int len = 0;
			byte[] b = new byte[1024];
			byte[] db = new byte[1024];
			// The head is reversed after the marker is removed, subtracting one from at most the
			// first 1024 bytes.
			len = in.read(b);
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					int ki = b[i] - 1;
					if (ki == 255)
						ki = 0;
					byte m = (byte) ki;
					db[i] = m;
				}
			}

			raf.seek(0);
			if (len > 0) raf.write(db, 0, len);

			in.close();
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("FileEncryptAndDecrypt","解密完成 System.currentTimeMillis():"+ System.currentTimeMillis());
	}

	// 在源文件后追加校验码
	public static void appendMarker(String fileName) {
		try {
			RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
			long length = raf.length();
			// 从最后一个位置写入
			raf.seek(length);
			// writeBytes keeps only the low byte of each character, so the marker is stored as one
			// byte per character.
			raf.writeBytes(marker);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 判断文件是否已经加密
	// 检查源文件末尾是否有校验码
	public static boolean hasMarker(String fileName) {
		boolean hasMarker = false;
		File f = new File(fileName);
		if (!f.exists())
			return false;

		StringBuffer buf = new StringBuffer();
		try {
			RandomAccessFile raf = new RandomAccessFile(fileName, "r");
			long length = raf.length();
			// 逐字节读取末尾校验码长度的内容到buf中

			int k = 0;
			// Reads the last marker.length() bytes one at a time in file order. A file shorter
			// than the marker makes the seek position negative, and the resulting IOException ends
			// in false.
			for (int i = marker.length(); i >= 1; i--) {
				raf.seek(length - i);
				k = raf.read();
				buf.append((char) k);
			}

			raf.close();

			if (buf.toString().equals(marker)) {
				hasMarker = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return hasMarker;
	}

}
