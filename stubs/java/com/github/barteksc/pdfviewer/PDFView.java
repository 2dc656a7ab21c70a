// Stand-in for AndroidPdfViewer (com.github.barteksc, not served by Maven Central): only the members the app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Shows every page of a PDF, one under the other, in a vertical scroll view (PdfRenderer). */
public class PDFView extends ScrollView {
    /**
     * Ignored in this stub, which always scrolls; in AndroidPdfViewer this turns swiping between
     * pages on or off.
     */
    private final LinearLayout pages;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages);
    }

    public Configurator fromAsset(String name) {
        return new Configurator(name);
    }

    public class Configurator {
        private final String asset;
        private int defaultPage;

        Configurator(String asset) { this.asset = asset; }

        public Configurator enableSwipe(boolean enable) { return this; }

        /**
         * Ignored here; AndroidPdfViewer uses it to turn double-tap zoom on or off.
         */
        public Configurator enableDoubletap(boolean enable) { return this; }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }

        /**
         * Renders every page at once on the calling thread, while AndroidPdfViewer decodes pages
         * in the background.
         */
        public void load() {
            pages.removeAllViews();
            try {
                File file = new File(getContext().getCacheDir(), asset);
                try (InputStream in = getContext().getAssets().open(asset); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                int width = getResources().getDisplayMetrics().widthPixels;
                try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
                    for (int i = 0; i < renderer.getPageCount(); i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            ImageView view = new ImageView(getContext());
                            view.setAdjustViewBounds(true);
                            view.setImageBitmap(bitmap);
                            pages.addView(view);
                        }
                    }
                }
                final int page = defaultPage;
                post(() -> { if (page < pages.getChildCount()) scrollTo(0, pages.getChildAt(page).getTop()); });
            } catch (Exception | LinkageError e) {
                e.printStackTrace();
            }
        }
    }
}
