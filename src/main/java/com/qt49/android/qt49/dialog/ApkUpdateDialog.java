/*
 * Update dialog that shows the release text and then either closes ("later") or downloads and
 * installs a new APK ("now"). On "now" it hides itself, shows a horizontal progress dialog and
 * starts ApkDownloadTask, which streams apkUrl into a file while reporting a running byte total.
 * On success it fires a VIEW intent with the package-archive MIME type so the installer opens; on
 * failure it shows this dialog again. apkUrl and updateContent are set only by the four-argument
 * constructor. mProgressDialog is created in onClick before the task starts, and the task depends
 * on it.
 */
package com.qt49.android.qt49.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qt49.android.qt49.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApkUpdateDialog extends Dialog implements View.OnClickListener
{
	private TextView updateJust;

	private TextView updateLater;

	private TextView mUpdateContent;

	private ProgressDialog mProgressDialog;

	private String apkUrl;

	private String updateContent;

	private Context mContext;

	public ApkUpdateDialog(Context context)
	{
		super(context);
		mContext = context;
	}

	public ApkUpdateDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
	}

	/**
	 * Delegates to the themed constructor, then stores the download URL and the text to display.
	 */
	public ApkUpdateDialog(Context context, int theme, String apkUrl, String updateContent)
	{
		this(context, theme);
		this.apkUrl = apkUrl;
		this.updateContent = updateContent;
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apk_update_layout);

		init();
	}

	private void init()
	{
		updateLater = (TextView) findViewById(R.id.update_be_later);
		updateJust = (TextView) findViewById(R.id.update_just);
		mUpdateContent = (TextView) findViewById(R.id.update_content);

		// A blank or null updateContent keeps whatever text the layout already defines.
		if (StringUtils.isNotBlank(updateContent))
		{
			mUpdateContent.setText(updateContent);
		}

		updateLater.setOnClickListener(this);
		updateJust.setOnClickListener(this);
	}

	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.update_be_later:
				cancel();
				break;
			case R.id.update_just:
				// A new progress dialog is built on each "now" click. hide rather than dismiss
				// keeps this dialog's instance, so onPostExecute can show it again after a failed
				// download.
				mProgressDialog = new ProgressDialog(getContext());
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				hide();
				mProgressDialog.show();
				ApkDownloadTask apkDownloadTask = new ApkDownloadTask();
				// Not cancelable, so the user cannot dismiss the progress dialog while the
				// download runs.
				mProgressDialog.setCancelable(false);

				int sdk = Build.VERSION.SDK_INT;
				if (sdk >= 11)
				{
					apkDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				else
				{
					apkDownloadTask.execute();
				}
				break;
			default:
				break;
		}
	}

	private class ApkDownloadTask extends AsyncTask<Void, Integer, File>
	{
		/**
		 * Content-Length from the response; it serves as the progress maximum and must be positive
		 * for the download to proceed.
		 */
		private long fileSize;

		protected File doInBackground(Void... params)
		{
			HttpClient httpClient = null;

			try
			{
				httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(apkUrl);
				HttpResponse response = httpClient.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				// Only HTTP 200 continues, and any other status returns null, which re-shows the
				// update dialog.
				if (HttpURLConnection.HTTP_OK == statusCode)
				{
					fileSize = response.getEntity().getContentLength();
					int len = 0;
					byte[] buff = new byte[1024];
					InputStream stream = response.getEntity().getContent();

					// getContentLength is negative when the server sends no length, so an unsized
					// or empty response also returns null.
					if (stream != null && fileSize > 0)
					{
						// The app's own folder, where other apps can't replace the file before it is installed.
						File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "qt49.apk");
						OutputStream out = new FileOutputStream(file);

						try
						{
							// The copy runs in 1024-byte chunks, and each progress value is the
							// previous progress plus the chunk length. For example, two full reads
							// and a final 500-byte read give 1024, 2048, then 2548.
							while ((len = stream.read(buff)) != -1)
							{
								out.write(buff, 0, len);
								onProgressUpdate(new Integer[]
								{ Integer.valueOf(mProgressDialog.getProgress() + len) });
							}
							out.flush();
						}
						finally
						{
							// The output is closed even if a write throws; the exception then
							// reaches the catch below and the result is null.
							out.close();
						}

						stream.close();

						return file;
					}
					else
					{
						return null;
					}
				}
				else
				{
					return null;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				return null;
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();

			}
		}

		protected void onProgressUpdate(Integer[] values)
		{
			super.onProgressUpdate(values);
			// The maximum is reapplied from fileSize on every update, cast to int to match the
			// dialog's API.
			mProgressDialog.setMax((int) fileSize);
			mProgressDialog.setProgress(values[0].intValue());
		}

		protected void onPostExecute(File result)
		{
			super.onPostExecute(result);
			// The progress dialog closes first in both outcomes, before either installing or
			// re-showing.
			mProgressDialog.dismiss();

			if (result != null)
			{
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse("file://" + result.toString()),
						"application/vnd.android.package-archive");
				Log.v("sss", (getContext() == null) + " ");
				Log.v("TAG", mContext.toString());
				mContext.startActivity(intent);
			}
			else
			{
				// A failed download brings the update dialog back, to try again or later.
				show();
			}
		}
	}
}
