/*
 * Downloads an update apk on a worker thread into the app's files folder and hands it to the
 * system package installer, reporting to a static list of callbacks. Every report goes through
 * each, which posts it to the main looper, so callbacks run on the main thread in posting order:
 * progress after each read, then onComplete before the installer starts, or onMessage on failure.
 */
package sdk.client.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class UpdateUtils {
    public interface UpdateCallback {
        void onProgress(long total, long progress);

        void onMessage(String error);

        void onComplete(String path);
    }

    /**
     * The copy-on-write list lets a callback register or unregister while each is looping over it,
     * without a ConcurrentModificationException.
     */
    private static final List<UpdateCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void register(UpdateCallback callback) {
        callbacks.add(callback);
    }

    public static void unregister(UpdateCallback callback) {
        callbacks.remove(callback);
    }

    // Calls every registered callback on the main thread.
    private static void each(Consumer<UpdateCallback> call) {
        main.post(() -> {
            for (UpdateCallback c : callbacks) call.accept(c);
        });
    }

    // Downloads the apk off the main thread into the app's files, then hands it to the system package installer.
    public static void installApk(final Context context, final String apkUrl) {
        // The application context outlives the caller; because it is not an activity, the
        // installer intent below needs FLAG_ACTIVITY_NEW_TASK.
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            File apk = new File(app.getFilesDir(), "update/update.apk");
            try {
                apk.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A 404 reaches callbacks through the catch below as "java.io.IOException:
                    // HTTP 404 for" followed by the url.
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + apkUrl);
                }
                // This is -1 when the server sends no length, and callbacks then receive -1 as
                // total.
                long total = connection.getContentLengthLong();
                long progress = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        progress += n;
                        final long done = progress;
                        // One post per read: 100 000 bytes read at most 8192 at a time give at
                        // least 13 progress reports.
                        each(c -> c.onProgress(total, done));
                    }
                }
                each(c -> c.onComplete(apk.getPath()));
                main.post(() -> app.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", apk),
                                "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION)));
            } catch (Exception e) {
                // Removes a partly written file, so a failed download leaves no apk behind.
                apk.delete();
                each(c -> c.onMessage(String.valueOf(e)));
            }
        }).start();
    }
}
