/*
 * Routes clicks on an upload image slot by the slot's state. A ready slot opens the image source
 * dialog, a done slot opens a preview, and hidden or uploading slots ignore the tap. Delete
 * removes a done image or cancels an upload in progress.
 */
package com.valsaro.weshop.views;

import android.app.Activity;

import com.valsaro.weshop.utils.BeiBeiLog;
import com.valsaro.weshop.views.UploadImageView.OnClickListener;
import com.valsaro.weshop.views.UploadImageView.State;
import com.valsaro.weshop.views.UploadImageView.UploadImageViewHolder;

class UploadImageViewClickHandler implements OnClickListener {
    final UploadImageViewHolder holder;

    UploadImageViewClickHandler(UploadImageViewHolder onwer) {
        holder = onwer;
    }

    @Override
    public void onImageClick(UploadImageView view) {
        switch (view.getState()) {
            case Hidden:
            case Uploading:
                break;
            case Ready:
                // The slot is identified by its index in holder.images; the cast requires the
                // view's context to be an Activity.
                holder.showImageSourceDialog(holder.images.indexOf(view), (Activity) view.getContext());
                break;
            case Done:
                holder.previewImage(holder.images.indexOf(view), (Activity) view.getContext());
                break;
            default:
                // Unexpected states throw only when BeiBeiLog.DEBUG is set; otherwise they are
                // ignored.
                if (BeiBeiLog.DEBUG) {
                    throw new RuntimeException("invalid state");
                }
        }
    }

    @Override
    public void onDeleteClick(UploadImageView view) {
        final State state = view.getState();
        if (state == State.Done) {
            holder.removeImage(view);
        } else if (state == State.Uploading) {
            holder.cancelUpload(view);
        }
    }
}
