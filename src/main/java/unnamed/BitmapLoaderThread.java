/*
 * Callers enqueue requests and then run this object on a new thread. run drains the queue while
 * running is set. It decodes each request outside the lock, then uploads under the caller's lock
 * through GlThread.upload, and finally posts one message to the handler. The queue is concurrent,
 * so enqueue may be called from another thread while a drain is in progress.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGLContext;
import android.os.Handler;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Loads queued thumbnails into their textures. A thumbnail path is a file path, or an http(s) URL
 * for the app's own videos; when it is null or empty, a frame of the video at videoPath is used.
 * Callers start a new Thread on this object after each enqueue; each upload happens under the
 * lock, in this object's own context, set up and torn down around it.
 */
public final class BitmapLoaderThread extends GlThread implements Runnable {

    /**
     * Requests are taken only while this is true.
     */
    public volatile boolean running;

    /**
     * Supplied by the caller; each upload runs only while holding it.
     */
    private Object lock;
    private Handler handler;
    private Context context;
    /**
     * Unbounded and non-blocking; poll returns null when it is empty, which ends run.
     */
    private ConcurrentLinkedQueue<ThumbnailRequest> queue;

    public BitmapLoaderThread(EGLContext sharedContext, Object lock, Handler handler, Context context) {
        super(sharedContext);
        this.lock = lock;
        this.handler = handler;
        this.context = context;
        queue = new ConcurrentLinkedQueue<>();
    }

    /**
     * Only queues the request; nothing loads until run is called on a thread.
     */
    public final void enqueue(String thumbnailPath, int textureId, String videoPath) {
        queue.add(new ThumbnailRequest(thumbnailPath, textureId, videoPath));
    }

    /**
     * Empties the queue, then sends 334027402 so the frame is drawn again. A thumbnail that cannot
     * be decoded is reported and skipped, leaving its texture as it was.
     */
    @Override
    public final void run() {
        ThumbnailRequest request;
        // Clearing running stops the drain before the next request; requests still queued stay
        // there for a later run.
        while (running && (request = queue.poll()) != null) {
            Bitmap bitmap = null;
            try {
                bitmap = decode(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                // The bitmap is decoded before the lock is taken, so slow network or file reads
                // never hold it.
                synchronized (lock) {
                    upload(request.textureId, bitmap);
                }
                // Recycled once the upload has returned; a request whose decode failed has no
                // bitmap to free.
                bitmap.recycle();
            }
        }
        // Sent once per run, whether or not any request was loaded.
        handler.sendMessage(handler.obtainMessage(334027402));
    }

    /**
     * Returns null when the image or the video frame cannot be decoded.
     */
    private Bitmap decode(ThumbnailRequest request) throws Exception {
        String path = request.thumbnailPath;
        if (path == null || path.isEmpty()) {
            // With no thumbnail path, getFrameAtTime with no time argument returns a
            // representative frame of the video.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, Uri.parse(request.videoPath));
            Bitmap frame = retriever.getFrameAtTime();
            retriever.release();
            return frame;
        }
        // Only these two prefixes, in lower case, count as URLs; anything else is read as a file
        // path.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            InputStream stream = new URL(path).openStream();
            Bitmap image = BitmapFactory.decodeStream(stream);
            stream.close();
            return image;
        }
        return BitmapFactory.decodeFile(path);
    }

    private static final class ThumbnailRequest {
        final String thumbnailPath;
        final int textureId;
        final String videoPath;

        ThumbnailRequest(String thumbnailPath, int textureId, String videoPath) {
            this.thumbnailPath = thumbnailPath;
            this.textureId = textureId;
            this.videoPath = videoPath;
        }
    }

}
