/*
 * Backs up a stream in 16 KB sections. upload counts the sections and starts a pre-upload; its
 * success brings a session id to onPreUploadResultReceived, which splits the stream and sends each
 * section in its own background task. Section replies arrive at onInfoReceived, which counts
 * successes down to one final outcome. upload stores the count, stream, password and token for
 * later callbacks, so it must run first and one instance serves one upload.
 */
package com.daltedex.net.operation;

import android.os.Message;

import com.daltedex.net.DaltedexHttpClient;
import com.daltedex.net.HttpChannel;
import com.daltedex.net.IChannel;
import com.daltedex.net.InfoHandler;
import com.daltedex.net.InfoListener;
import com.daltedex.net.NetAsyncTask;
import com.daltedex.net.NetProcess;
import com.daltedex.utilities.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import junit.framework.Assert;

public class Upload implements InfoListener, IPreUploadListener {
	private static final String TAG = "Upload";
	
	private IUploadListener uploadListener;
	private InfoHandler infoHandler = new InfoHandler(this);
	
	private static final int UPLOAD_LENGTH = 16 * 1024;
	/**
	 * Set from the file length, then decremented per successful section reply.
	 */
	private int sectionCount;
	private InputStream filestream;
	private String password;
	private String token;

	public Upload() {
		super();
	}
	
	public Upload(IUploadListener uploadListener) {
		this();
		this.uploadListener = uploadListener;
	}
	
	public void setUploadListener(IUploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	@Override
	public final void onInfoReceived(Message info) {
		// 每个分段成功都会回报一次，全部分段成功后才通知监听器
		if (info.what == IUploadListener.SUCCESS) {
			// Example: three sections give three SUCCESS messages; the first two return early at 2
			// and 1, the third reaches zero and notifies.
			--sectionCount;
			if (sectionCount != 0)
				return;
		}
		// If the listener's raw hook returns true, none of the specific callbacks below run.
		if (uploadListener != null && !uploadListener.onUploadResultReceived(info)) {
			switch (info.what) {
			case -1:
				// 处理过程中出现异常
				uploadListener.onUploadStopped((Exception) info.obj);
				break;
			case IUploadListener.SUCCESS:
				uploadListener.onUploadSucceeded();
				break;
			case IUploadListener.E_INVALID_SESSION:
			case IUploadListener.E_INTERNAL_ERROR:
			// Pre-upload failures share these values and arrive here too.
			case IUploadListener.E_PERSIST_FAILED:
				uploadListener.onUploadFailed(info.what);
				break;
			default:
				TLog.e(TLog.TYPE_ONLINEEVENT, TAG, String.format("what = %d, result = %s", info.what, info.obj));
				Assert.assertFalse("should not reached.", true);
			}
		}
	}
	
	/**
	 * 开始上传过程，根据文件长度得出section数量
	 */
	public final void upload(String dataType, InputStream filestream, long fileLength, String password, 
			String description, String token) {
		// Rounds up: 40000 bytes give 2 full sections plus one of 7232 bytes, so 3; zero bytes
		// give 0.
		sectionCount = (int)(fileLength / UPLOAD_LENGTH)
						+ (fileLength % UPLOAD_LENGTH == 0 ? 0 : 1);
		this.filestream = filestream;
		this.password = password;
		this.token = token;
		preUpload(dataType, sectionCount, password, description, token);
	}
	
	private void preUpload(String dataType, int sectionCount, String password, 
			String description, String token) {
		PreUpload preUpload = new PreUpload(this);
		preUpload.preUpload(dataType, sectionCount, password, description, token);
	}

	/**
	 * 开始分段上传
	 * 
	 * @param sessionId
	 * @param index 分段序号
	 * @param password
	 * @param data 分段数据
	 * @param token
	 */
	private void sectionUpload(String sessionId, int index, String password, byte[] data,
			String token) {
		// Each section gets its own channel but shares this handler, so its reply reaches
		// onInfoReceived.
		IChannel channel = new HttpChannel(new DaltedexHttpClient(infoHandler));
		UploadProcess uploadProcess = new UploadProcess(sessionId, index,
				password, data, token, channel, infoHandler);
		new NetAsyncTask().execute(new NetProcess[]{uploadProcess});
	}

	/**
	 * A non-success pre-upload result is passed on to the upload listener.
	 */
	@Override
	public void onPreUploadResultReceived(Message info) {
		//TODO 如何感知对方已经取消了上传？
		if (info.what == IUploadListener.SUCCESS) {
			// PreUploadProcess reports the session id string as obj.
			final String sessionId = (String) info.obj;
			try {
				// The whole stream is read into memory before any section is sent. A read failure
				// stops the upload and no section goes out.
				ArrayList<byte[]> fileParts = devideFile(filestream);
					// Sections are started one after another without waiting for replies; the list
					// index becomes the section index.
					for (int i = 0; i < fileParts.size(); ++i) {
						sectionUpload(sessionId, i, password, fileParts.get(i), token);
					}
			} catch (IOException e) {
				// 读文件失败
				e.printStackTrace();
				infoHandler.reportError(e);
			}
		} else {
			onInfoReceived(info);
		}
	}
	
	private ArrayList<byte[]> devideFile(InputStream filestream) throws IOException {
		ArrayList<byte[]> fileParts = new ArrayList<byte[]>();
		// Reads while the stream reports available bytes, taking at most 16384 per part, so only
		// the last part may be shorter.
		while (filestream.available() > 0) {
			byte[] filePart;
			if (filestream.available() > UPLOAD_LENGTH) {
				filePart = new byte[UPLOAD_LENGTH];
			} else {
				filePart = new byte[filestream.available()];
			}
			filestream.read(filePart);
			fileParts.add(filePart);
		}
		TLog.v(TLog.TYPE_ONLINEEVENT, TAG, String.format("fileParts: %d", fileParts.size()));
		// Fails if the stream yielded a different number of parts than upload computed from
		// fileLength.
		Assert.assertEquals(sectionCount, fileParts.size());
		return fileParts;
	}
}
