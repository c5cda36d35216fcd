package com.tormeria;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the URL given to execute() into the app cache and returns the absolute path of the
 * file, or null on any exception.
 */
public class DownloadFileAsync extends AsyncTask<String, String, String> {
    private Context context;
    private String url;
    private DownloadLitenner litenner;

    public interface DownloadLitenner {
        void onFilsh(String filePath);
    }

    public DownloadFileAsync(Context context, String url, DownloadLitenner litenner) {
        this.context = context;
        this.url = url;
        this.litenner = litenner;
    }

    public DownloadFileAsync(Context context, String url) {
        this(context, url, null);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... aurl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(aurl[0]).openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
            // Cached under the last path segment of the constructor's url
            File cacheFile = new File(this.context.getCacheDir(), this.url.substring(this.url.lastIndexOf("/") + 1));
            int lenghtOfFile = connection.getContentLength();
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
            InputStream input = connection.getInputStream();
            byte[] buffer = new byte[1024];
            long total = 0;
            while (true) {
                int count = input.read(buffer);
                if (count <= 0) {
                    fileOutputStream.close();
                    return cacheFile.getAbsolutePath();
                }
                total += count;
                // Percent of the reported content length, e.g. 1024 of 4096 bytes read gives "25".
                publishProgress("" + ((int) ((100 * total) / lenghtOfFile)));
                fileOutputStream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            // Any failure, including I/O and URL errors, ends here and the listener receives null.
            Log.e("反馈", String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

    @Override
    protected void onPostExecute(String strPath) {
        // The listener is optional and is called on the UI thread with the path or null.
        if (this.litenner != null) {
            this.litenner.onFilsh(strPath);
        }
    }
}
