/*
 * Each slot is a frame of four stacked children whose visibility follows one State value, and it
 * reports taps to one listener. The nested holder owns a list of slots, installs its click handler
 * on each and moves them between states. A picked picture goes through uploadImage and startUpload
 * to Uploading. The ImageUploader callback then moves the slot to Done or back to Ready, and
 * clearSlot shifts later pictures up. After each change, layoutSlots works out again which free
 * slot is Ready, and save and restore carry the done slots across a recreation of the screen.
 */
package com.valsaro.weshop.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsaro.weshop.module.common.DisplayImageActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.ImageUploader;
import com.valsaro.weshop.utils.UploadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One picture slot of a row of uploads: empty and waiting for a picture (Ready, a "+"), sending
 * its picture (Uploading, with a progress wheel), or holding an uploaded picture (Done, with a
 * delete mark). Hidden slots are not shown. {@link UploadImageViewHolder} runs a row of them.
 */
public class UploadImageView extends FrameLayout {

    /**
     * Hidden keeps the slot's space but draws nothing. Uploading and Done both show the picture
     * and the delete mark.
     */
    public enum State {
        Hidden, Ready, Uploading, Done
    }

    /** Taps on a slot: on its picture, or on its delete mark. */
    public interface OnClickListener {
        void onImageClick(UploadImageView view);

        void onDeleteClick(UploadImageView view);
    }

    private final ImageView mImage;
    private final TextView mAddMark;
    private final TextView mDeleteMark;
    private final ProgressBar mProgress;
    private State mState = State.Hidden;
    private OnClickListener mListener;
    /** The picture on this device (path or content uri) and its address after the upload. */
    String source;
    String url;
    /**
     * The upload running for this slot, if any. The holder releases it before starting another
     * upload or clearing the slot.
     */
    ImageUploader uploader;

    public UploadImageView(Context context) {
        this(context, null);
    }

    public UploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.rgb(0xf5, 0xf5, 0xf5));
        frame.setStroke(1, Color.rgb(0xdd, 0xdd, 0xdd));
        setBackgroundDrawable(frame);

        // Children are added bottom to top, so the delete mark, added last, sits above the picture
        // and takes its own taps.
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mAddMark = new TextView(context);
        mAddMark.setText("+");
        mAddMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mAddMark.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        mAddMark.setGravity(Gravity.CENTER);
        addView(mAddMark, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgress = new ProgressBar(context);
        int progressSize = AppUtils.dpToPx(context, 24);
        addView(mProgress, new LayoutParams(progressSize, progressSize, Gravity.CENTER));

        mDeleteMark = new TextView(context);
        mDeleteMark.setText("×");
        mDeleteMark.setTextColor(Color.WHITE);
        mDeleteMark.setGravity(Gravity.CENTER);
        mDeleteMark.setBackgroundColor(0x99000000);
        int markSize = AppUtils.dpToPx(context, 16);
        addView(mDeleteMark, new LayoutParams(markSize, markSize, Gravity.TOP | Gravity.RIGHT));

        // Set through super so that a tap anywhere on the slot reports a picture tap to mListener.
        // The delete mark has its own listener, so taps on it report deletes instead.
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onImageClick(UploadImageView.this);
                }
            }
        });
        mDeleteMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteClick(UploadImageView.this);
                }
            }
        });
        setState(State.Hidden);
    }

    public void setOnUploadClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        // INVISIBLE rather than GONE, so a hidden slot still holds its place in the row.
        setVisibility(state == State.Hidden ? View.INVISIBLE : View.VISIBLE);
        mAddMark.setVisibility(state == State.Ready ? View.VISIBLE : View.GONE);
        mImage.setVisibility(state == State.Uploading || state == State.Done ? View.VISIBLE : View.GONE);
        mProgress.setVisibility(state == State.Uploading ? View.VISIBLE : View.GONE);
        mDeleteMark.setVisibility(state == State.Uploading || state == State.Done ? View.VISIBLE : View.GONE);
        // Empty slots drop their picture, so a slot filled again later never shows the old one
        // first.
        if (state == State.Hidden || state == State.Ready) {
            mImage.setImageDrawable(null);
        }
    }

    /** Shows the picture from this device or from its uploaded address. */
    void showPicture() {
        // A local source wins over the address. A value with a scheme is passed as it is, and a
        // plain path such as /sdcard/a.jpg becomes a file uri for ImageLoader. With neither set,
        // nothing is loaded and the ImageView keeps what it had.
        String uri = !TextUtils.isEmpty(source)
                ? (source.contains("://") ? source : Uri.fromFile(new File(source)).toString())
                : url;
        if (!TextUtils.isEmpty(uri)) {
            ImageLoader.getInstance().displayImage(uri, mImage);
        }
    }

    /**
     * Runs a row of upload slots: the first free slot is Ready, the ones after it Hidden. A
     * picture chosen for a slot is uploaded at once; getImages gives the addresses of the done
     * ones, in slot order.
     * <p>
     * Request codes pack the holder's ownerId, the kind of result (1 camera, 2 gallery, 3 checked
     * picture) and the slot index, so that one screen can tell its slots' results apart.
     */
    public static class UploadImageViewHolder {

        /**
         * Packed into request codes by buildRequestCode, which keeps only its low 8 bits.
         */
        public int ownerId;
        public final List<UploadImageView> images = new ArrayList<UploadImageView>();
        /**
         * layoutSlots sets this to the Ready slot and leaves it as it was when every slot is busy.
         */
        private int mCurrentIndex;
        private final UploadImageViewClickHandler mClickHandler = new UploadImageViewClickHandler(this);

        public UploadImageViewHolder() {
        }

        public UploadImageViewHolder(int ownerId) {
            this.ownerId = ownerId;
        }

        /**
         * Bits 8 to 15 hold the owner, bits 4 to 7 the kind and bits 0 to 3 the slot, so at most
         * 16 slots and 16 kinds fit; larger values are masked. Example: owner 2, kind 1 and slot 3
         * give 512 + 16 + 3 = 531, and the three getters below read 2, 1 and 3 back from it.
         */
        public static int buildRequestCode(int holderIndex, int type, int index) {
            return ((holderIndex & 0xff) << 8) | ((type & 0xf) << 4) | (index & 0xf);
        }

        public static int getHolderIndex(int requestCode) {
            return (requestCode >> 8) & 0xff;
        }

        public static int getRequestType(int requestCode) {
            return (requestCode >> 4) & 0xf;
        }

        public static int getIndex(int requestCode) {
            return requestCode & 0xf;
        }

        public void addImageView(UploadImageView view) {
            images.add(view);
            view.setOnUploadClickListener(mClickHandler);
            view.setState(State.Hidden);
        }

        public UploadImageView getImageView(int index) {
            // An out-of-range index, including one read from another holder's request code, gives
            // null.
            return index >= 0 && index < images.size() ? images.get(index) : null;
        }

        /** The slot that takes the next picture. */
        public void setCurrentIndex(int index) {
            mCurrentIndex = index;
        }

        public int getCurrentIndex() {
            return mCurrentIndex;
        }

        /** The uploaded addresses, in slot order. */
        public ArrayList<String> getImages() {
            ArrayList<String> list = new ArrayList<String>();
            for (UploadImageView view : images) {
                // Uploading slots, and done slots without an address, are left out, so the list
                // can be shorter than the row.
                if (view.getState() == State.Done && view.url != null) {
                    list.add(view.url);
                }
            }
            return list;
        }

        /**
         * The dialog's listener is given the holder, the activity and the slot index, so the
         * choice made can be tied back to this slot.
         */
        void showImageSourceDialog(int index, Activity activity) {
            new AlertDialog.Builder(activity)
                    .setItems(new String[]{"拍照", "从相册选择"},
                            new UploadImageViewDialogListener(this, activity, index))
                    .show();
        }

        void previewImage(int index, Activity activity) {
            ArrayList<String> urls = new ArrayList<String>();
            // Only done slots are previewed, so the tapped slot's position is counted among them.
            // Example: slots Done, Uploading, Done and a tap on index 2 give two addresses and
            // index 1. If the tapped slot is not done, the preview opens at the first picture.
            int shown = 0;
            for (int i = 0; i < images.size(); i++) {
                UploadImageView view = images.get(i);
                if (view.getState() == State.Done) {
                    if (i == index) {
                        shown = urls.size();
                    }
                    urls.add(view.url);
                }
            }
            Intent intent = new Intent(activity, DisplayImageActivity.class);
            intent.putExtra("index", shown);
            intent.putStringArrayListExtra("images", urls);
            activity.startActivity(intent);
        }

        /**
         * Uploads the picture of a camera (kind 1) or checked picture (kind 3) result into the
         * slot that the request code names.
         */
        public void uploadImage(int requestCode, Intent data) {
            final UploadImageView view = getImageView(getIndex(requestCode));
            if (view == null) {
                return;
            }
            String source;
            boolean isUri;
            // Kind 1 reads the fixed camera output file and ignores the intent's data.
            if (getRequestType(requestCode) == 1) {
                File taken = new File(Consts.IMAGE_DIR, "upload.jpg");
                // Renamed with the current time so that the next photo cannot overwrite this
                // slot's file. If the rename fails, the fixed file itself is used.
                File kept = new File(Consts.IMAGE_DIR, "upload_" + System.currentTimeMillis() + ".jpg");
                source = (taken.renameTo(kept) ? kept : taken).getAbsolutePath();
                isUri = false;
            } else if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                // Every other kind needs a data uri. A file uri is turned into its path; any other
                // scheme is kept as a uri string and flagged as such for the uploader.
                isUri = !"file".equals(uri.getScheme());
                source = isUri ? uri.toString() : uri.getPath();
            } else {
                // Without data, the slot is left unchanged.
                return;
            }
            startUpload(view, source, isUri);
        }

        private void startUpload(final UploadImageView view, String source, boolean isUri) {
            // A picture that replaces one still uploading stops the earlier upload first.
            if (view.uploader != null) {
                view.uploader.release();
            }
            view.source = source;
            view.url = null;
            // The slot shows the local picture at once while the upload runs.
            view.setState(State.Uploading);
            view.showPicture();
            view.uploader = new ImageUploader(view.getContext(), new UploadListener() {
                @Override
                public void onUploadSuccess(String filename, String uri) {
                    // A late answer for a slot that has since left Uploading is dropped.
                    if (view.getState() != State.Uploading) {
                        return;
                    }
                    // The address kept for getImages and the preview is the uploader's filename,
                    // not its uri.
                    view.url = filename;
                    view.setState(State.Done);
                    view.showPicture();
                    layoutSlots();
                }

                @Override
                public void onUploadFailed(String msg) {
                    if (view.getState() != State.Uploading) {
                        return;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        AppUtils.showToast(msg);
                    }
                    // The local picture is dropped so the slot is free again. layoutSlots then
                    // decides whether it stays Ready or is hidden behind an earlier free slot.
                    view.source = null;
                    view.setState(State.Ready);
                    layoutSlots();
                }
            });
            // Runs before the upload starts, so the slot after this one can already become Ready.
            layoutSlots();
            view.uploader.uploadImage(source, isUri);
        }

        void removeImage(UploadImageView view) {
            clearSlot(view);
        }

        void cancelUpload(UploadImageView view) {
            clearSlot(view);
        }

        private void clearSlot(UploadImageView view) {
            if (view.uploader != null) {
                view.uploader.release();
                view.uploader = null;
            }
            view.source = null;
            view.url = null;
            // the pictures after it move up one slot
            int index = images.indexOf(view);
            // Only done pictures move up. The shift stops at the first slot that is not Done, so
            // an upload in progress keeps its slot. Example: Done A, Done B, Done C, Ready with A
            // cleared gives B, C, Ready, Ready. A view not in the list gives index -1, and nothing
            // moves.
            for (int i = index; i >= 0 && i < images.size() - 1; i++) {
                UploadImageView from = images.get(i + 1);
                UploadImageView to = images.get(i);
                if (from.getState() == State.Done) {
                    to.source = from.source;
                    to.url = from.url;
                    to.setState(State.Done);
                    to.showPicture();
                    from.source = null;
                    from.url = null;
                    from.setState(State.Ready);
                } else {
                    break;
                }
            }
            // The cleared slot stays Done when a later picture moved into it; otherwise it becomes
            // free.
            if (view.getState() != State.Done || view.url == null) {
                view.setState(State.Ready);
            }
            layoutSlots();
        }

        /** The first free slot after the pictures is Ready, the rest Hidden. */
        private void layoutSlots() {
            // Done and Uploading slots are skipped. The first other slot becomes Ready wherever it
            // lies, and every later free slot is Hidden.
            boolean readyShown = false;
            for (int i = 0; i < images.size(); i++) {
                UploadImageView view = images.get(i);
                State state = view.getState();
                if (state == State.Done || state == State.Uploading) {
                    continue;
                }
                if (!readyShown) {
                    view.setState(State.Ready);
                    mCurrentIndex = i;
                    readyShown = true;
                } else {
                    view.setState(State.Hidden);
                }
            }
        }

        /** The done slots' pictures, to keep across a recreation of the screen. */
        public ArrayList<Parcelable> save() {
            ArrayList<Parcelable> list = new ArrayList<Parcelable>();
            for (UploadImageView view : images) {
                Bundle b = new Bundle();
                // An upload cannot resume after recreation, so Uploading is saved as Ready. Its
                // source and url are still written, but restore reads them only for Done.
                b.putString("state", view.getState() == State.Done ? State.Done.name() : State.Ready.name());
                b.putString("source", view.source);
                b.putString("url", view.url);
                list.add(b);
            }
            return list;
        }

        public void restore(ArrayList<Parcelable> list) {
            if (list == null) {
                return;
            }
            // Entries beyond the slots, and slots beyond the entries, are ignored. Each entry must
            // be a Bundle, as save writes them.
            for (int i = 0; i < list.size() && i < images.size(); i++) {
                Bundle b = (Bundle) list.get(i);
                UploadImageView view = images.get(i);
                if (State.Done.name().equals(b.getString("state"))) {
                    view.source = b.getString("source");
                    view.url = b.getString("url");
                    view.setState(State.Done);
                    view.showPicture();
                } else {
                    view.setState(State.Ready);
                }
            }
            // Done slots are restored by index, and then the single Ready slot is chosen again.
            layoutSlots();
        }

        /** Stops the uploads that are still running. */
        public void release() {
            // Source, address and state are left as they are; only the uploaders are stopped and
            // dropped.
            for (UploadImageView view : images) {
                if (view.uploader != null) {
                    view.uploader.release();
                    view.uploader = null;
                }
            }
        }
    }
}
