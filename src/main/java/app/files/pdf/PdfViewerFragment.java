/*
 * Shows every page of a PDF as images stacked in a vertical scroll. createContentView builds the
 * scroll view and the pages layout; onViewCreated then opens the document and renders each page at
 * screen width into its own bitmap, all at once on the calling thread. Any failure, including
 * running out of memory, appends a text view with the error message.
 */
package app.files.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.browser.common.base.BaseFragment;
import lib.ui.kit.bar.TitleBar;

/** Shows the pages of a PDF ("pdfPath": a file path or URI; "pdfName": its title). */
public class PdfViewerFragment extends BaseFragment {
    public LinearLayout pages;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scroll = new ScrollView(requireContext());
        pages = new LinearLayout(requireContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        return scroll;
    }

    @Override
    public void onSetupTitleBar(TitleBar titleBar) {
        String path = requireArguments().getString("pdfPath", "");
        // pdfName wins when present; otherwise the title is the last path segment, e.g.
        // "report.pdf" for "/sdcard/Download/report.pdf".
        titleBar.setTitle(requireArguments().getString("pdfName", Uri.parse(path).getLastPathSegment()));
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String path = requireArguments().getString("pdfPath", "");
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path));
        try (ParcelFileDescriptor fd = requireContext().getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // Each page is closed before the next opens, since PdfRenderer allows only one
                // open page at a time.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The height keeps the page's aspect ratio with integer division: width 1080
                    // and a 612 by 792 page give 1080*792/612 = 1397 pixels.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // A new bitmap is transparent; painting it white first gives pages that draw
                    // no background a paper colour.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(requireContext());
                    image.setImageBitmap(bitmap);
                    pages.addView(image);
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            TextView error = new TextView(requireContext());
            // String.valueOf shows "null" when the error has no message; pages rendered before the
            // failure stay above it.
            error.setText(String.valueOf(e.getMessage()));
            pages.addView(error);
        }
    }
}
