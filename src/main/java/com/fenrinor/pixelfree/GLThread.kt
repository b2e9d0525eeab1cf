/*
 * Runs engine work on its own HandlerThread. attachGlContext starts the thread, initialises the
 * engine there and blocks until that is done. After that, runOnGlThread posts each task so that it
 * first binds the engine's context and then runs. processBuffer calls the engine directly on the
 * caller's thread, and destroyGlContext quits the thread before destroying the engine.
 */
package com.fenrinor.pixelfree

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import kotlin.jvm.internal.Ref
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import unnamed.PixelFreeEngine

class GLThread {
    private var handlerThread = HandlerThread("handlerThread")
    /**
     * Built on first use from the thread's looper, so it should only be touched after
     * attachGlContext has started the thread.
     */
    private val mWorkHandler: Handler by lazy {
        Handler(handlerThread.looper)
    }

    fun attachGlContext() {
        Log.d("[PixelFree]", "attachGLContext: ")
        handlerThread.start()
        PixelFreeEngine.beginAttach()
        val latch = CountDownLatch(1)
        mWorkHandler.post {
            PixelFreeEngine.initOnGlThread()
            releaseEngine()
            latch.countDown()
        }
        // Block until the work thread has finished its setup
        latch.await()
    }

    fun getHandlerThread(): HandlerThread {
        return handlerThread
    }

    fun getWorkHandler(): Handler {
        return mWorkHandler
    }

    fun processBuffer(frameWidth: Int, frameHeight: Int, rotation: Int, buffer: ByteBuffer): Int {
        return PixelFreeEngine.processBuffer(frameWidth, frameHeight, rotation, buffer)
    }

    fun destroyGlContext() {
        Log.d("[PixelFree]", "opengl: --- start")
        handlerThread.quit()
        PixelFreeEngine.destroy()
        Log.d("[PixelFree]", "opengl: ---- ok ")
    }

    fun releaseEngine() {
        PixelFreeEngine.bindContext()
    }

    // Without waiting, the result is not yet set when this returns
    fun<T> runOnGlThread(wait: Boolean = false, run: () -> T): T {
        val result = Ref.ObjectRef<T>()
        val latch = CountDownLatch(1)
        mWorkHandler.post {
            releaseEngine()
            result.element = run()
            if (wait) latch.countDown()
        }
        // Blocks until run has returned; calling this with wait true from the handler thread
        // itself would block its own queue.
        if (wait) latch.await()
        return result.element
    }
}
