/*
 * Renders text labels into GL textures away from the render thread. Requests queue up, and each is
 * drawn into one reused bitmap and uploaded. Afterwards a handler message prompts a redraw.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.EGLContext;
import android.os.Handler;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Draws queued texts, white and centred on a clear square of textureSize pixels, into their
 * textures. Callers start a new Thread on this object after each enqueue, so several threads may
 * run it at once; each request is drawn and uploaded under the lock, in this object's own context,
 * which is set up and torn down around it.
 */
public final class TextTextureThread extends GlThread implements Runnable {

    /**
     * Read by the constructor, so set it before creating a loader.
     */
    public static int textureSize = 512;

    /**
     * Held around each erase, draw and upload, so concurrent runs of this object never interleave
     * on the one bitmap, canvas and paint.
     */
    private Object lock;
    private Handler handler;
    /**
     * A concurrent queue, so enqueue can add while several run calls poll. Each request is
     * returned by exactly one poll.
     */
    private ConcurrentLinkedQueue<TextRequest> queue;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;

    public TextTextureThread(EGLContext sharedContext, Object lock, Handler handler) {
        super(sharedContext);
        this.lock = lock;
        this.handler = handler;
        queue = new ConcurrentLinkedQueue<>();
        bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public final void enqueue(TextRequest request) {
        queue.add(request);
    }

    /**
     * Empties the queue, then sends 334027402 so the frame is drawn again.
     */
    @Override
    public final void run() {
        TextRequest request;
        while ((request = queue.poll()) != null) {
            synchronized (lock) {
                // The same bitmap serves every request, so it is cleared first or the previous
                // text would show through.
                bitmap.eraseColor(Color.TRANSPARENT);
                paint.setTextSize(request.size);
                // The baseline goes half the glyph height below the centre, so the text is
                // centred vertically too.
                float y = textureSize / 2f - (paint.ascent() + paint.descent()) / 2f;
                canvas.drawText(request.text, textureSize / 2f, y, paint);
                // The bitmap is uploaded while the lock is still held, so another run cannot erase
                // it before the upload.
                upload(request.textureId, bitmap);
            }
        }
        // One message per run, sent after the queue is empty, even if this run drew nothing.
        handler.sendMessage(handler.obtainMessage(334027402));
    }

}
