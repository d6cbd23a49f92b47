/*
 * Reads the clipboard on the UI thread and passes its text as a single-quoted argument to the
 * page's callback.
 */
package com.valsaro.weshop.utils.scheme;

class PasteRunnable implements Runnable {

	final PasteAction owner;
	final String callback;
	
	PasteRunnable(PasteAction owner, String callback) {
		this.owner = owner;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// e.g. paste(data)
		if (!SchemeAction.isCallbackName(callback)) {
			return;
		}
		// Backslashes are escaped first so the escapes added for quotes and line breaks are not
		// doubled; a'b becomes a\'b.
		String data = owner.readClipboard(owner.owner.activity)
				.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r"); 
		owner.owner.webView.loadUrl(String.format("javascript:%s('%s')", callback, data));
	}

}
