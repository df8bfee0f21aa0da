// Firebase Storage replacement: copies an object from the bucket folder into a file in a runnable
// posted on the main looper, so the listeners chained after getFile are in place. It reports
// progress per chunk, then success; a missing object fails and writes no file.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileDownloadTask {
    public static class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    FileDownloadTask(File source, File destination) {
        // The copy runs on the main thread rather than in the background as in the SDK, and
        // listeners added after it ran are never called, while a finished Task still calls late
        // listeners.
        new Handler(Looper.getMainLooper()).post(() -> copy(source, destination));
    }

    public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    private void copy(File source, File destination) {
        if (!source.isFile()) {
            // Fails with a plain Exception, whereas the SDK reports a missing object as a
            // StorageException.
            fail(new Exception("Object does not exist at location."));
            return;
        }
        long total = source.length();
        long done = 0;
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[16384];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                done += n;
                for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
                    listener.onProgress(new TaskSnapshot(done, total));
                }
            }
        } catch (IOException e) {
            fail(e);
            return;
        }
        for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
            listener.onSuccess(new TaskSnapshot(done, total));
        }
    }

    private void fail(Exception e) {
        for (OnFailureListener listener : failureListeners) {
            listener.onFailure(e);
        }
    }
}
