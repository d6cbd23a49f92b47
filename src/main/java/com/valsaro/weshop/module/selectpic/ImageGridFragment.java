/*
 * Shows the images of one media-store bucket, or of all images, in a grid whose first cell opens
 * the camera, and lets the user toggle pictures into a selection list held by the host
 * SelectPicActivity. A CursorLoader query feeds ImageGridAdapter. Each cell click comes back
 * through onClick(SelectPicItem, ...), which edits the shared selection and then calls resumePics
 * to refresh the send or confirm controls. endPick ends the flow. When AppUtils.isImType holds it
 * returns one path as the result; otherwise it forwards the new picks to the filter screen, or
 * first to the crop screen when some are too narrow or too tall. onActivityResult resumes the flow
 * after the camera, crop and preview screens return.
 */
package com.valsaro.weshop.module.selectpic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.module.publish.C2CPicFilterActivity;
import com.valsaro.weshop.module.publish.C2CPicHandleActivity;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.Consts;
import com.valsaro.weshop.utils.ImageSelectionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ImageGridFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, SelectPicItem.OnGridClickListener {

    private GridView imageGridView;
    private String bucketId;
    private String bucketName;
    private String mFrom;
    /**
     * Loader id for the image query, and the only id that onCreateLoader and onLoadFinished act
     * on.
     */
    private static final int QUERY_IMAGE_LIST = 0;

    private TextView imagePreview;
    private Button imagePick;
    private ImageGridAdapter mAdapter;
    private CallBacks callBacks;

    /**
     * Request codes that onActivityResult switches on to tell which launched screen has returned.
     */
    private static final int REQUEST_CODE_CAMERA = 1001;
    private static final int REQUEST_CODE_PRE = 1002;
    private static final int REQUEST_CODE_CROP = 1003;

    /**
     * Implemented by the host activity when the host owns the confirm control; resumePics passes
     * it the label text and whether the control is enabled.
     */
    public static interface CallBacks {
        public void setText(String string, boolean enable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement CallBacks, or this cast throws ClassCastException. onDetach
        // clears the reference, so resumePics skips the host once the fragment is detached.
        callBacks = (CallBacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here. openGridFragment in ImageListFragment supplies bucket_id
        // and bucket_name, and tag_from selects the IM-type behaviour.
        bucketId = getArguments().getString("bucket_id");
        bucketName = getArguments().getString("bucket_name");
        mFrom = getArguments().getString("tag_from");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
        imageGridView = (GridView) view.findViewById(R.id.image_list);
        imagePreview = (TextView) view.findViewById(R.id.image_preview);
        imagePick = (Button) view.findViewById(R.id.image_pick);
        // The camera button is shown only when tag_from is exactly "im".
        if (!TextUtils.isEmpty(mFrom) && mFrom.equals("im")) {
            view.findViewById(R.id.image_camera).setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(bucketName);
        imagePreview.setOnClickListener(this);
        imagePick.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs before the first load so that the controls reflect any selection the host already
        // holds.
        resumePics();

        getLoaderManager().initLoader(QUERY_IMAGE_LIST, null, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBacks = null;
    }

    /**
     * Refreshes the action controls from the shared selection. In IM type it drives this
     * fragment's own preview and send buttons. Otherwise the host gets a label through CallBacks:
     * three picks give a label ending in "(3/9)" with the control enabled, and no picks give a
     * disabled control.
     */
    private void resumePics() {
        if (getTotalSelectPics().isEmpty()) {
            if (AppUtils.isImType(mFrom)) {
                imagePick.setEnabled(false);
                imagePick.setText("发送");
                imagePreview.setEnabled(false);
            } else if (callBacks != null) {
                callBacks.setText("确定", false);
            }
        } else {
            if (AppUtils.isImType(mFrom)) {
                imagePick.setEnabled(true);
                imagePreview.setEnabled(true);
                imagePick.setText("发送");
            } else if (callBacks != null) {
                callBacks.setText("确定(" + getTotalSelectPics().size() + "/9)", true);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == QUERY_IMAGE_LIST) {
            // Only the row id and the file path are read, in ImageGridAdapter.bindView.
            String[] projections = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
            // Filters rows by a string comparison on the file path. The single-bucket branch
            // prepends a bucket_id match, with the id bound as a selection argument.
            String selection = "_data>'/0'";

            // The all-images id is ImageListFragment's constant as a string. Both branches sort by
            // descending _ID, so the newest rows come first.
            if (String.valueOf(ImageListFragment.QUERY_ALL_IMAGE_LIST).equals(bucketId))
                return new HotfixCursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                        selection, null, MediaStore.Images.Media._ID + " DESC");
            else {
                selection = "bucket_id=? AND " + selection;
                return new HotfixCursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
                        selection, new String[] { bucketId }, MediaStore.Images.Media._ID + " DESC");
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == QUERY_IMAGE_LIST) {
            // The adapter is built around the first cursor. Later loads swap in the new cursor.
            if (mAdapter == null) {
                mAdapter = new ImageGridAdapter(this, getActivity(), data);
                imageGridView.setAdapter(mAdapter);
            } else {
                mAdapter.swapCursor(data);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Releases the cursor the loader is about to close, so the grid stops reading from it.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_preview:
                if (getTotalSelectPics().isEmpty()) {
                    AppUtils.showToast("您还没有选择图片");
                    imagePreview.setEnabled(false);
                } else {
                    // The preview screen receives only the first selected path. Its reply is
                    // handled under REQUEST_CODE_PRE.
                    Intent intent = new Intent(getActivity(), PicPreviewActivity.class);
                    intent.putExtra("tag_url", getTotalSelectPics().get(0));
                    if (!TextUtils.isEmpty(mFrom)) {
                        intent.putExtra("tag_from", mFrom);
                    }
                    startActivityForResult(intent, REQUEST_CODE_PRE);
                }
                break;
            case R.id.image_pick:
                endPick();
                break;
        }
    }

    /**
     * Also called straight after a camera capture, so the captured photo goes through the same
     * checks.
     */
    public void endPick() {
        if (this.getTotalSelectPics().isEmpty()) {
            AppUtils.showToast("您还没有选择图片");
            imagePick.setEnabled(false);
        } else {
            // Only the sizes are compared. When the selection is as large as the one the screen
            // opened with, the screen closes without setting a result.
            if (getTotalSelectPics().size() == getLastSelectPics().size()) {
                getActivity().finish();
                return;
            }
            // 去掉原来选中的
            if (AppUtils.isImType(mFrom)) {
                getActivity().setResult(getActivity().RESULT_OK, new Intent().putExtra("img_url", getTotalSelectPics().get(0)));
                getActivity().finish();
            } else {
                // Uses an explicit iterator so that earlier picks can be removed in place without
                // a ConcurrentModificationException. A new path needs cropping when it has no
                // entry in ImageSelectionManager's url map and isBitmapOverAspect reports it.
                List<String> picPaths = new ArrayList<String>();
                for (Iterator<String> iterator = getTotalSelectPics().iterator(); iterator.hasNext();) {
                    String path = iterator.next();
                    if (getLastSelectPics().contains(path)) {
                        iterator.remove();
                    } else if (!ImageSelectionManager.getInstance().getUrlMap().containsKey(path) && isBitmapOverAspect(path)) {
                        picPaths.add(path);
                    }
                }

                // Reuses the launching intent, so its incoming extras travel on to the next
                // screen.
                Intent intent = getActivity().getIntent();
                if (picPaths.isEmpty()) {
                    intent.setClass(getActivity(), C2CPicFilterActivity.class);
                    intent.putStringArrayListExtra("pic_path", (ArrayList<String>) getTotalSelectPics());
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    AppUtils.showToast("图片尺寸超出范围，请先裁剪哦~");
                    intent.setClass(getActivity(), C2CPicHandleActivity.class);
                    intent.putStringArrayListExtra("crop_path", (ArrayList<String>) picPaths);
                    intent.putExtra("gallery", true);
                    // The crop result comes back under REQUEST_CODE_CROP, which then forwards the
                    // remaining selection to the filter screen.
                    startActivityForResult(intent, REQUEST_CODE_CROP);

                }
            }
        }
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixels are loaded. Returns true
     * when either side is under half the other. For example, 400x1000 gives 0.4 and is flagged,
     * while 600x1000 gives 0.6 and 1.67 and is not.
     */
    private boolean isBitmapOverAspect(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        int width = op.outWidth;
        int height = op.outHeight;
        if (width / (float) height < 0.5 || height / (float) width < 0.5)
            return true;
        return false;
    }

    private boolean isSelectPicsFull() {
        // The limit is one picture in IM type and nine otherwise.
        return getTotalSelectPics().size() >= (AppUtils.isImType(mFrom) ? 1 : 9);
    }

    /**
     * Paths that were selected before this screen opened, held by the host. Any other host yields
     * a new empty list, so changes made to it are not kept.
     */
    final List<String> getLastSelectPics() {
        if (getActivity() instanceof SelectPicActivity) {
            return ((SelectPicActivity) getActivity()).mLastSelectPics;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * The live selection shared with the host and the adapter. As with getLastSelectPics, a host
     * other than SelectPicActivity yields a throwaway empty list.
     */
    final List<String> getTotalSelectPics() {
        if (getActivity() instanceof SelectPicActivity) {
            return ((SelectPicActivity) getActivity()).mTotalSelectPics;
        } else {
            return new ArrayList<String>();
        }
    }

    @Override
    public void onClick(final SelectPicItem item, final int position, long id, final String url) {
        // An empty url marks the camera cell at grid position 0.
        if (TextUtils.isEmpty(url)) {
            if (isSelectPicsFull()) {
                AppUtils.showToast("选择的图片数量超出了");
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name is stored on the application object so that onActivityResult can
                // rebuild the same path after the camera returns.
                WeShopApplication.getApp().cameraPhotoName = String.valueOf(System.currentTimeMillis());
                // Creates the photo directory before the camera is handed a file inside it.
                new File(Consts.PHOTO_DIR).mkdirs();
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(Consts.PHOTO_DIR, WeShopApplication.getApp().cameraPhotoName + ".jpg")));
                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        } else {
            // Toggles the path. A full selection refuses additions but still allows removals, and
            // a refused addition returns before resumePics.
            if (getTotalSelectPics().contains(url)) {
                getTotalSelectPics().remove(url);
                item.setSelectPic(false);
            } else {
                if (isSelectPicsFull()) {
                    AppUtils.showToast("选择的图片数量超出了");
                    return;
                } else {
                    getTotalSelectPics().add(url);
                    item.setSelectPic(true);
                }
            }
            resumePics();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("bucketId", bucketId);
        outState.putString("bucketName", bucketName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The camera wrote to this path through EXTRA_OUTPUT, so it joins the
                    // selection and endPick runs at once.
                    getTotalSelectPics().add(Consts.PHOTO_DIR + "/" + WeShopApplication.getApp().cameraPhotoName + ".jpg");
                    endPick();
                    break;
                case REQUEST_CODE_CROP:
                    // The crop screen has finished, so the whole remaining selection goes to the
                    // filter screen, with the incoming extras as on the path without crop.
                    Intent intent = getActivity().getIntent().setClass(getActivity(), C2CPicFilterActivity.class);
                    intent.putStringArrayListExtra("pic_path", (ArrayList<String>) getTotalSelectPics());
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case REQUEST_CODE_PRE:
                    // The preview screen returns the chosen path as tag_url, and it is passed back
                    // to the caller as img_url.
                    if (data != null && data.hasExtra("tag_url")) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("img_url", data.getStringExtra("tag_url"));
                        getActivity().setResult(activity.RESULT_OK, intent2);
                        getActivity().finish();
                    }
                default:
                    break;
            }
        }

    }

    /**
     * Cursor adapter that shifts every image down one cell to make room for the camera cell at
     * position 0.
     */
    static class ImageGridAdapter extends CursorAdapter {

        final ImageGridFragment fragment;

        public ImageGridAdapter(ImageGridFragment imageGridFragment, Context context, Cursor c) {
            super(context, c, false);
            fragment = imageGridFragment;

        }

        @Override
        public int getCount() {
            // Adds one cell for the camera, so even an empty cursor shows it.
            return super.getCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // A separate view type for position 0 means convertView here is only ever another
            // camera cell.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            if (position == 0) {
                view = convertView;
                if (view == null) {
                    view = newView(mContext, mCursor, parent);
                }
                ((SelectPicItem) view).setCamera();
            } else {
                // Binds cursor row position minus one: grid position 5 shows row 4.
                view = super.getView(position - 1, convertView, parent);
            }
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            SelectPicItem item = new SelectPicItem(context);
            item.setListener(fragment);
            return item;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            String url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            ((SelectPicItem) view).setData(cursor.getPosition(),id, url, fragment.getTotalSelectPics().contains(url), fragment
                    .getLastSelectPics().contains(url));
        }
    }
}
