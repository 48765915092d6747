package com.lanvilio.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages inside the app's WebView. A link to a PDF, which the WebView cannot show, is
 * handed to a PDF viewer app instead.
 */
public class PdfLinkingWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Lower-cased so ".PDF" also matches. A URL with a query after ".pdf" does not match and
		// stays in the WebView.
		if (url.toLowerCase().endsWith(".pdf")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "application/pdf");
			view.getContext().startActivity(intent);
			return true;
		}
		// false lets the WebView load every other URL itself.
		return false;
	}
}
