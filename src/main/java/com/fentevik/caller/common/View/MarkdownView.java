/*
 * A WebView that shows a markdown file from the assets as HTML, styled by a CSS file from the
 * assets (the licence screen uses it).
 */
package com.fentevik.caller.common.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import org.apache.commons.io.IOUtils;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadMarkdownFromAssets(String markdownAsset, String cssAsset) {
        String markdown;
        String css;
        try {
            markdown = readAsset(markdownAsset);
            css = readAsset(cssAsset);
        } catch (IOException e) {
            Log.e("MarkdownView", "cannot read asset", e);
            return;
        }
        String body = HtmlRenderer.builder().build().render(Parser.builder().build().parse(markdown));
        String html = "<html><head><meta charset=\"utf-8\"><style>" + css + "</style></head><body>"
                + body + "</body></html>";
        loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
    }

    private String readAsset(String name) throws IOException {
        try (InputStream in = getContext().getAssets().open(name)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }
}
