/*
 * Handles the paste target by posting a PasteRunnable to the UI thread; readClipboard supplies the
 * clipboard text that the runnable hands to the page.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.ClipboardManager;

class PasteAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public PasteAction(WeShopSchemeHandler owner) {
		super(owner, "paste");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String callback = uri.getQueryParameter("callback");
		owner.activity.runOnUiThread(new PasteRunnable(this, callback));
	}
	
    /** 
     * 实现粘贴功能 
     * @param context 
     * @return 
     */  
    public String readClipboard(Context context) {  
      // 得到剪贴板管理器  
      ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);  
      CharSequence text = cmb.getText();
    // An empty clipboard yields an empty string, so callers never get null; surrounding whitespace
    // is trimmed.
    return text == null ? "" : text.toString().trim();  
    }

}
