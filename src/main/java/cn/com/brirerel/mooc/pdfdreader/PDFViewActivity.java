/*
 * Opens a local PDF read-only with PdfRenderer and lists its pages in a ListView, rendering each
 * page into a fresh bitmap when the list asks for it. createIntent packs the path and an optional
 * Material, and onCreate reads them back and sets the toolbar title. If opening fails, the list
 * gets no adapter, so its empty view shows the failure text. The renderer and the descriptor stay
 * open for the activity's whole life and are closed in onDestroy.
 */
package cn.com.brirerel.mooc.pdfdreader;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.model.Material;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF file on this device, its pages one under another at the screen's width.
 */
@TargetApi(21)
public class PDFViewActivity extends Activity {

    /**
     * Both are set only when opening succeeds. PageAdapter reads renderer, and onDestroy closes
     * both, renderer first.
     */
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;

    public static Intent createIntent(Context context, Material material, String path) {
        Intent intent = new Intent(context, PDFViewActivity.class);
        intent.putExtra("pdf_path", path);
        if (material != null) {
            intent.putExtra("pdf_material", material);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        String path = getIntent().getStringExtra("pdf_path");
        Material material = (Material) getIntent().getSerializableExtra("pdf_material");
        TextView titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView pageList = (ListView) findViewById(R.id.lv_pdf_pages);
        TextView emptyView = (TextView) findViewById(R.id.tv_pdf_empty);
        pageList.setEmptyView(emptyView);

        // The title prefers the material's name, then the file name from the path. With neither,
        // it keeps the layout's own text.
        if (material != null && !TextUtils.isEmpty(material.name)) {
            titleView.setText(material.name);
        } else if (!TextUtils.isEmpty(path)) {
            titleView.setText(new File(path).getName());
        }
        try {
            // An empty path goes through the same catch as a failed open, so the empty view shows
            // the open-failed text for both cases.
            if (TextUtils.isEmpty(path)) {
                throw new IOException("no file");
            }
            descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            pageList.setAdapter(new PageAdapter());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            emptyView.setText(R.string.str_pdf_open_failed);
        }
    }

    @Override
    protected void onDestroy() {
        if (renderer != null) {
            renderer.close();
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return renderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled ImageView when the list passes one back, but a new bitmap is still
            // rendered on every call.
            ImageView pageView = (ImageView) convertView;
            if (pageView == null) {
                pageView = new ImageView(PDFViewActivity.this);
                pageView.setAdjustViewBounds(true);
                pageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // PdfRenderer allows only one open page at a time, so each page is closed right after
            // it is rendered.
            PdfRenderer.Page page = renderer.openPage(position);
            int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
            // The height keeps the page's aspect ratio at the screen width. For example, a 595x842
            // page on a 1080-pixel screen gives 1080*842/595 = 1528 with integer division. The
            // Math.max guards keep both sides at least 1 even for a zero-size page.
            int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Pages with transparent areas would otherwise render onto a transparent, not white,
            // background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pageView.setImageBitmap(bitmap);
            return pageView;
        }
    }
}
