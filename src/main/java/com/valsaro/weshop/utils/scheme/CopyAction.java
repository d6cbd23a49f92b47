/*
 * Handles the copy target by putting the data parameter on the clipboard, then reporting 1 through
 * CopySuccessRunnable or 0 through CopyFailRunnable on the UI thread.
 */
package com.valsaro.weshop.utils.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.ClipboardManager;

class CopyAction extends SchemeAction {

	final WeShopSchemeHandler owner;

	public CopyAction(WeShopSchemeHandler owner) {
		super(owner, "copy");
		this.owner = owner;
	}

	@Override
	public void handle(Uri uri) {
		String data = uri.getQueryParameter("data");
		String callback = uri.getQueryParameter("callback");
		// Any exception from copyText, including one raised for a missing data parameter, leads to
		// the fail callback instead of propagating.
		try {
			copyText(data, owner.activity);
			owner.activity.runOnUiThread(new CopySuccessRunnable(this, callback));
        } catch (Exception e) {
        	owner.activity.runOnUiThread(new CopyFailRunnable(this, callback));
		}
	}
	
    /** 
     * 实现文本复制功能 
     * @param content 
     */  
    public void copyText(String content, Context context) {  
      //得到剪贴板管理器  
      ClipboardManager cmb = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
	// Whitespace at both ends is trimmed before the text is stored.
	cmb.setText(content.trim());
    } 
}
