/*
 * Stand-in for the PDF viewer library (com.github.barteksc.pdfviewer), which no registry serves
 * in a form that runs on this machine: a small working viewer on Android's PdfRenderer. Pages
 * are laid out one after another (down, or across with swipeHorizontal) at the view's width and
 * drawn while they are near the visible part; a double tap toggles a 2x zoom. The document
 * information and outline come from PdfStructure. When PdfRenderer cannot open the file, the
 * pages are laid out blank from the file's page tree and each one is reported to the
 * OnPageErrorListener.
 *
 * Only the members the app calls: fromFile(...).defaultPage(...).enableSwipe(...)
 * .swipeHorizontal(...).enableDoubletap(...).onLoad(...).onPageError(...).load(),
 * getDocumentMeta(), getTableOfContents().
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFView extends RelativeLayout {

    private static final String TAG = PDFView.class.getSimpleName();
    private static final float ZOOMED = 2f;
    /** Used for a page whose shape is unknown: an A4 sheet, height over width. */
    private static final float DEFAULT_RATIO = 1.4142f;
    /** Largest bitmap drawn for one page, in pixels; bigger pages are drawn smaller and stretched. */
    private static final int MAX_PAGE_PIXELS = 8 * 1024 * 1024;

    private final LockableScrollView verticalScroll;
    private final LockableHorizontalScrollView horizontalScroll;
    private final LinearLayout pagesLayout;
    private final GestureDetector gestureDetector;

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private final List<ImageView> pageViews = new ArrayList<>();
    private float[] pageRatios = new float[0];
    private boolean[] drawn = new boolean[0];
    private PdfDocument.Meta meta;
    private List<PdfDocument.Bookmark> tableOfContents = Collections.emptyList();
    private OnPageErrorListener onPageErrorListener;
    private boolean swipeHorizontal;
    private boolean doubletapEnabled = true;
    private float zoom = 1f;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        verticalScroll = new LockableScrollView(context);
        verticalScroll.setFillViewport(true);
        horizontalScroll = new LockableHorizontalScrollView(context);
        horizontalScroll.setFillViewport(true);
        pagesLayout = new LinearLayout(context);
        pagesLayout.setOrientation(LinearLayout.VERTICAL);
        horizontalScroll.addView(pagesLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        verticalScroll.addView(horizontalScroll, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(verticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleZoom(e.getX(), e.getY());
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The document information of the loaded file; null before a document is loaded. */
    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    /** The outline of the loaded file; empty when it has none. */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return tableOfContents;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (doubletapEnabled && pageViews.size() > 0) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !pageViews.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    layoutPages();
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        closeDocument();
        super.onDetachedFromWindow();
    }

    /**
     * This runs synchronously on the calling thread, so onLoad fires before load() returns; the
     * library decodes in a background task and calls onLoad later.
     */
    private void load(Configurator config) {
        closeDocument();
        swipeHorizontal = config.swipeHorizontal;
        doubletapEnabled = config.enableDoubletap;
        onPageErrorListener = config.onPageErrorListener;
        verticalScroll.locked = !config.enableSwipe;
        horizontalScroll.locked = !config.enableSwipe;
        pagesLayout.setOrientation(swipeHorizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        zoom = 1f;

        PdfStructure structure = null;
        try {
            structure = PdfStructure.read(config.file);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot read the document structure of " + config.file, e);
        }
        // When the structure cannot be read, this gives a Meta of nulls even if the file never
        // opened; the library's getDocumentMeta answers null for a document that did not open.
        meta = structure != null ? structure.meta
                : new PdfDocument.Meta(null, null, null, null, null, null, null, null);
        tableOfContents = structure != null ? structure.bookmarks : Collections.<PdfDocument.Bookmark>emptyList();

        int pageCount = 0;
        try {
            descriptor = ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageCount = renderer.getPageCount();
            pageRatios = new float[pageCount];
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                pageRatios[i] = page.getWidth() > 0 ? page.getHeight() / (float) page.getWidth() : 0f;
                page.close();
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.e(TAG, "PdfRenderer cannot open " + config.file, e);
            closeDocument();
        }
        if (renderer != null && pageCount == 0 && structure != null && !structure.pages.isEmpty()) {
            // A file with pages opened as empty: PdfRenderer did not really read it.
            Log.e(TAG, "PdfRenderer found no pages in " + config.file);
            closeDocument();
        }
        if (renderer == null) {
            pageCount = structure != null ? structure.pages.size() : 0;
            pageRatios = new float[pageCount];
            for (int i = 0; i < pageCount; i++) {
                pageRatios[i] = structure.pageRatios.get(i);
            }
        }
        for (int i = 0; i < pageRatios.length; i++) {
            if (pageRatios[i] <= 0f) {
                pageRatios[i] = DEFAULT_RATIO;
            }
        }

        pageViews.clear();
        pagesLayout.removeAllViews();
        drawn = new boolean[pageCount];
        for (int i = 0; i < pageCount; i++) {
            ImageView pageView = new ImageView(getContext());
            pageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pageView.setBackgroundColor(Color.WHITE);
            pageViews.add(pageView);
            pagesLayout.addView(pageView);
        }
        layoutPages();
        final int defaultPage = Math.max(0, Math.min(pageCount - 1, config.defaultPage));
        post(new Runnable() {
            @Override
            public void run() {
                jumpTo(defaultPage);
            }
        });
        // When the document does not open, the library calls its error listener and never onLoad;
        // here every page goes to OnPageErrorListener and onLoad still gets the page count.
        if (renderer == null) {
            for (int i = 0; i < pageCount; i++) {
                reportPageError(i, new IOException("page " + i + " cannot be drawn: the document did not open"));
            }
        }
        if (config.onLoadCompleteListener != null) {
            config.onLoadCompleteListener.loadComplete(pageCount);
        }
    }

    private int viewportWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    private int viewportHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return height > 0 ? height : getResources().getDisplayMetrics().heightPixels;
    }

    /** Sizes every page for the current width and zoom, then draws the ones in view. */
    private void layoutPages() {
        int pageWidth = Math.round(viewportWidth() * zoom);
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView pageView = pageViews.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pageWidth,
                    Math.round(pageWidth * pageRatios[i]));
            pageView.setLayoutParams(params);
            release(i);
        }
        pagesLayout.requestLayout();
        pagesLayout.post(new Runnable() {
            @Override
            public void run() {
                drawPagesInView();
            }
        });
    }

    private void jumpTo(int page) {
        if (page < 0 || page >= pageViews.size()) {
            return;
        }
        View pageView = pageViews.get(page);
        if (swipeHorizontal) {
            horizontalScroll.scrollTo(pageView.getLeft(), 0);
        } else {
            verticalScroll.scrollTo(0, pageView.getTop());
        }
        drawPagesInView();
    }

    /** Draws pages within one screen of the visible part and drops the others' bitmaps. */
    private void drawPagesInView() {
        if (renderer == null) {
            return;
        }
        int left = horizontalScroll.getScrollX() - viewportWidth();
        int right = horizontalScroll.getScrollX() + 2 * viewportWidth();
        int top = verticalScroll.getScrollY() - viewportHeight();
        int bottom = verticalScroll.getScrollY() + 2 * viewportHeight();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView pageView = pageViews.get(i);
            ViewGroup.LayoutParams params = pageView.getLayoutParams();
            int viewLeft = pageView.getLeft();
            int viewTop = pageView.getTop();
            int viewRight = viewLeft + params.width;
            int viewBottom = viewTop + params.height;
            boolean near = viewRight >= left && viewLeft <= right && viewBottom >= top && viewTop <= bottom;
            if (near && !drawn[i]) {
                draw(i, params.width, params.height);
            } else if (!near && drawn[i]) {
                release(i);
            }
        }
    }

    /**
     * Pages render on the UI thread here; the library renders them on a background thread.
     */
    private void draw(int index, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        double shrink = Math.sqrt(Math.min(1.0, MAX_PAGE_PIXELS / ((double) width * height)));
        int bitmapWidth = Math.max(1, (int) (width * shrink));
        int bitmapHeight = Math.max(1, (int) (height * shrink));
        Bitmap bitmap = null;
        PdfRenderer.Page page = null;
        try {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page = renderer.openPage(index);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageViews.get(index).setImageBitmap(bitmap);
            drawn[index] = true;
        } catch (RuntimeException | LinkageError e) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            reportPageError(index, e);
        } finally {
            if (page != null) {
                page.close();
            }
        }
    }

    private void release(int index) {
        if (index >= drawn.length || !drawn[index]) {
            return;
        }
        ImageView pageView = pageViews.get(index);
        pageView.setImageDrawable(null);
        drawn[index] = false;
    }

    private void reportPageError(int page, Throwable t) {
        if (onPageErrorListener != null) {
            onPageErrorListener.onPageError(page, t);
        } else {
            Log.e(TAG, "cannot draw page " + page, t);
        }
    }

    /** Switches between the fitted width and 2x, keeping the tapped point under the finger. */
    private void toggleZoom(float x, float y) {
        // This toggles between 1x and 2x; the library's double tap steps to its mid zoom (1.75 by
        // default), then its max zoom (3 by default), then back.
        float target = zoom > 1f ? 1f : ZOOMED;
        final float factor = target / zoom;
        final float contentX = horizontalScroll.getScrollX() + x;
        final float contentY = verticalScroll.getScrollY() + y;
        final float touchX = x;
        final float touchY = y;
        zoom = target;
        layoutPages();
        post(new Runnable() {
            @Override
            public void run() {
                horizontalScroll.scrollTo(Math.round(contentX * factor - touchX), 0);
                verticalScroll.scrollTo(0, Math.round(contentY * factor - touchY));
                drawPagesInView();
            }
        });
    }

    private void closeDocument() {
        for (int i = 0; i < drawn.length && i < pageViews.size(); i++) {
            release(i);
        }
        if (renderer != null) {
            try {
                renderer.close();
            } catch (RuntimeException | LinkageError e) {
                Log.w(TAG, "closing PdfRenderer failed", e);
            }
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the file failed", e);
            }
            descriptor = null;
        }
    }

    /** Settings for one document, applied by load(). */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageErrorListener onPageErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener onPageErrorListener) {
            this.onPageErrorListener = onPageErrorListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    /** A ScrollView that ignores the user's drags while locked. */
    private final class LockableScrollView extends ScrollView {
        boolean locked;

        LockableScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !locked && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return !locked && super.onTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            drawPagesInView();
        }
    }

    /** A HorizontalScrollView that ignores the user's drags while locked. */
    private final class LockableHorizontalScrollView extends HorizontalScrollView {
        boolean locked;

        LockableHorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return !locked && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return !locked && super.onTouchEvent(ev);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            drawPagesInView();
        }
    }
}
