/*
 * GL-thread setup for playback analysis, queued by PlayStartupRunnable. It gives the renderer two
 * eye nodes that share the external texture and mesh but render into separate 512x512 frame
 * textures. It then uploads the mesh into two GPU buffers, builds and starts a ViewpointAnalyzer
 * over the two frames, and makes the renderer's EGL context current again. Any exception becomes
 * message 3983 on the renderer's handler instead of being thrown.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.GLES20;

import net.ralvomex.vr.PlayActivity;

final class PlayGlInitRunnable implements Runnable {

    final PlayStartupRunnable parent;

    PlayGlInitRunnable(PlayStartupRunnable parent) {
        this.parent = parent;
    }

    /**
     * Sets up the video texture nodes, mesh buffers and analyzer; queued on the GL thread.
     */
    @Override
    public void run() {
        SurfaceRenderer renderer = PlayActivity.getRenderer(parent.activity);
        VideoLayout videoParams = PlayActivity.getVideoParams(parent.activity);

        try {
            // Both eyes share meshBuffers and textureId; only their output textures differ.
            renderer.leftEye = new ExternalTextureNode(renderer.meshBuffers, renderer.textureId);
            renderer.rightEye = new ExternalTextureNode(renderer.meshBuffers, renderer.textureId);

            //create two 512x512 frame textures
            FrameTexture leftFrame = new FrameTexture(512, 512);
            FrameTexture rightFrame = new FrameTexture(512, 512);

            renderer.leftEye.outputs[0] = leftFrame;
            renderer.rightEye.outputs[0] = rightFrame;

            //send the mesh's vertex positions and indices to the GPU
            MeshBuffers meshBuffers = renderer.meshBuffers;

            // bufferIds[0] receives the vertex buffer and bufferIds[1] the index buffer.
            GLES20.glGenBuffers(2, meshBuffers.bufferIds, 0);

            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, meshBuffers.bufferIds[0]);
            // Two floats per grid point, so a 3-by-4 grid takes 2 * 3 * 4 * 4 = 96 bytes;
            // position(0) rewinds the buffer because GL reads from its current position.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 2 * meshBuffers.columns * meshBuffers.rows * Float.BYTES,
                    meshBuffers.vertices.position(0), GLES20.GL_STATIC_DRAW);
            // Unbinds so later GL calls do not write into this buffer by accident.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, meshBuffers.bufferIds[1]);
            // Six indices, two triangles, per grid cell: a 3-by-4 grid has 2 * 3 = 6 cells, giving
            // 36 indices and 144 bytes.
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER,
                    6 * (meshBuffers.columns - 1) * (meshBuffers.rows - 1) * Integer.BYTES,
                    meshBuffers.indices.position(0), GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

            // The frame textures are created after the mesh upload and before the eye nodes that
            // output to them are set up.
            leftFrame.create();
            rightFrame.create();

            renderer.leftEye.setup();
            renderer.rightEye.setup();

            //create the analysis renderer
            renderer.analyzer = new ViewpointAnalyzer(renderer.eglContext, videoParams,
                    renderer.handler, leftFrame, rightFrame, renderer.meshBuffers);
            ViewpointAnalyzer analyzer = renderer.analyzer;

            analyzer.prepare();

            analyzer.correlationTexture.create();

            analyzer.correlationFilter.setup();
            analyzer.averageFilter.setup();

            analyzer.begin();

            // After the analyzer's setup, the renderer's own display, surface and context are made
            // current again; a failure is thrown into the catch and reported like any other error.
            if (!EGL14.eglMakeCurrent(renderer.eglDisplay, renderer.eglSurface,
                    renderer.eglSurface, renderer.eglContext)) {
                throw new RuntimeException("Making the EGL context current failed.");
            }
        } catch (Exception e) {
            renderer.handler.sendMessage(renderer.handler.obtainMessage(3983, e));
        }
    }
}
