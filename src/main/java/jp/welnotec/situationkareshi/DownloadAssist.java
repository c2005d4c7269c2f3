/*
 * Downloads a URL to a file on a worker thread while a non-cancelable spinner dialog is shown,
 * then handles the result on the thread that built the object. The constructor shows the dialog
 * and starts the thread, so the object must be a Context and must be built on a thread with a
 * Looper. On success the dialog closes and the given no-argument method is invoked on the object
 * by reflection. On network failure the file at the target path is deleted, a toast is shown, and
 * the optional error method is invoked.
 */
package jp.welnotec.situationkareshi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DownloadAssist implements Runnable {

	private ProgressDialog	progressDialog;
	private Context 		p_context;
	private Method 			p_method;
	private Method 			p_error_method;
	private Object 			p_object;
	private Resources 		p_res;
	private String 			p_srcURL;
	private String 			p_dstFile;


	public DownloadAssist( Object object, Method method, Resources res, String srcURL, String dstFile ){
		this.p_object 		= object;
		// The cast throws ClassCastException unless object is a Context, and the methods are
		// invoked with no arguments.
		this.p_context 		= (Context)object;
		this.p_res 			= res;
		this.p_srcURL 		= srcURL;
		this.p_dstFile 		= dstFile;
		this.p_method 		= method;
		this.p_error_method = null;	
		startDialog();
	}

	public DownloadAssist( Object object, Method method, Method error_method, Resources res, String srcURL, String dstFile ){
		this.p_object 		= object;
		this.p_context 		= (Context)object;
		this.p_res 			= res;
		this.p_srcURL 		= srcURL;
		this.p_dstFile 		= dstFile;
		this.p_method 		= method;
		this.p_error_method = error_method;	
		startDialog();
	}

	public void startDialog(){
		progressDialog = new ProgressDialog( p_context );
		progressDialog.setTitle( R.string.dl_connect );
		progressDialog.setMessage( p_res.getString( R.string.dl_downloading ) );
		progressDialog.setIndeterminate( false );
		progressDialog.setCancelable( false );
		progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		progressDialog.show();
		new Thread(this).start();
	}

	@Override
	public void run() {
		// The worker thread only posts 1 or 2, because the dialog and toast must be handled on the
		// handler's thread.
		if (download(p_srcURL,p_dstFile)) {//このメソッドがダウンロードしている所。DLできればtrue
			handler.sendEmptyMessage(1);//1をメッセージキューに送信
		}else{
			handler.sendEmptyMessage(2);//2をメッセージキューに送信。ダウンロードできないとここにくる
		}
	}

	/**
	 * Created by the field initializer with no explicit Looper, so it binds to the Looper of the
	 * constructing thread, where handleMessage then runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				error_progress();
				break;
			case 1:
				normal_progress();
				break;
			case 2:
				networkerror_progress();
				break;
			default:
				break;
			}
		}
	};

	private void error_progress(){
		A_File.deleteFile( new File(p_dstFile));
		Toast.makeText( p_context, R.string.dl_error, Toast.LENGTH_SHORT).show();
		progressDialog.dismiss();
	}

	private void normal_progress(){
		progressDialog.dismiss();
		try {
			// An exception from the callback arrives wrapped in InvocationTargetException and is
			// only printed.
			p_method.invoke(p_object);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	private void networkerror_progress(){
		// The target file is deleted so a partial download does not remain.
		A_File.deleteFile( new File(p_dstFile));
		Toast.makeText( p_context, R.string.dl_networkerror, Toast.LENGTH_SHORT).show();
		progressDialog.dismiss();
		// Only the six-argument constructor supplies an error method; otherwise failure ends after
		// the toast.
		if( p_error_method != null ){
			try {
				p_error_method.invoke(p_object);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	private boolean download(String url, String path) {//ダウロード
		A_WebClient	web	= new A_WebClient();
		return web.get( url, path );//getメソッドでダウンロード。dlできればtrue,できなければfalse
	}
}
