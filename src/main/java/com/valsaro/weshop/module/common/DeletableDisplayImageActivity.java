/*
 * Adds a delete button to the image viewer. Tapping it asks for confirmation, then removes the
 * current page's image from mImages and records its path. Deleting the last image finishes the
 * activity; otherwise the pager adapter is told the data changed. finish posts the recorded paths
 * on EventBus so subscribers learn which images were removed.
 */
package com.valsaro.weshop.module.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.valsaro.weshop.R;
import com.valsaro.weshop.event.StringListHolder;
import com.valsaro.weshop.views.CustomImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DeletableDisplayImageActivity extends DisplayImageActivity implements View.OnClickListener {
    private CustomImageView imgDelete;
    ArrayList<String> mDeletedImages;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.imgDelete = (CustomImageView) findViewById(R.id.ig_delete);
        this.imgDelete.setVisibility(View.VISIBLE);
        this.imgDelete.setOnClickListener(this);
        this.mDeletedImages = new ArrayList();
    }

       public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clear_tab_title);
        builder.setMessage(R.string.delete_tip);
        builder.setNegativeButton(R.string.btn_cancel, null);
        builder.setPositiveButton(R.string.btn_positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The path is read before remove, because remove shifts later entries down by one
                // index.
                int index = DeletableDisplayImageActivity.this.mViewPager.getCurrentItem();
                String deletePath = DeletableDisplayImageActivity.this.mImages.get(index);
                DeletableDisplayImageActivity.this.mDeletedImages.add(deletePath);
                DeletableDisplayImageActivity.this.mImages.remove(index);
                if (DeletableDisplayImageActivity.this.mImages.isEmpty()) {
                    DeletableDisplayImageActivity.this.finish();
                } else {
                    DeletableDisplayImageActivity.this.mViewPager.getAdapter().notifyDataSetChanged();
                }
            }
        });
        builder.show();
    }

    /**
     * Runs on every path through finish, including the default back-key handling, and posts even
     * when nothing was deleted, in which case items is an empty list.
     */
    public void finish() {
        StringListHolder listHolder = new StringListHolder();
        listHolder.items = this.mDeletedImages;
        EventBus.getDefault().post(listHolder);
        super.finish();
    }
}
