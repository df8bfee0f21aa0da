// Stand-in for android-pdf-viewer's PDFView: opens and reads the asset, then shows its name.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class PDFView extends View {
    private final Paint paint = new Paint();
    private String name;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(32);
    }

    public Configurator fromAsset(String name) {
        return new Configurator(name);
    }

    public void setSwipeEnabled(boolean enabled) {
        // The stand-in shows one page: there is nothing to swipe.
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (name != null) {
            canvas.drawText(name, 16, 48, paint);
        }
    }

    public class Configurator {
        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public void load() {
            // A missing asset throws here, on the calling thread. The library loads in the
            // background and reports failures to its error listener.
            try (InputStream in = getContext().getAssets().open(assetName)) {
                in.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            name = assetName;
            setContentDescription(assetName);
            invalidate();
        }
    }
}
