/*
 * Lists the media-store image buckets, led by an all-images row, each with a cover picture and an
 * image count, and hands the chosen bucket to the host SelectPicActivity. One loader, id -1,
 * fetches the distinct buckets for ImageBucketAdapter. As each row is rendered, loadBucketInfo
 * starts a further loader keyed by the row's cursor position, or Integer.MIN_VALUE for the
 * all-images row. That row's Holder waits in loadingTask until onLoadFinished fills in the cover
 * and count. Both a row click and the one-time jumpAlbum argument go through openGridFragment.
 */
package com.valsaro.weshop.module.selectpic;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class ImageListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The bucket-list loader id is -1, and the all-images loader id is Integer.MIN_VALUE, which
     * also serves as that row's bucket id string. Per-row ids are cursor positions of zero or
     * more, so none of them collide.
     */
    private static final int QUERY_IMAGE_BUCKET_LIST = -1;
    public static final int QUERY_ALL_IMAGE_LIST = Integer.MIN_VALUE;
    private ListView mListView;
    private ImageBucketAdapter mAdapter;
    /**
     * Row holders waiting for their per-bucket loader, keyed by loader id.
     */
    private HashMap<Integer, Holder> loadingTask = new HashMap<Integer, Holder>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(QUERY_IMAGE_BUCKET_LIST, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListView = (ListView) inflater.inflate(R.layout.fragment_image_list, container, false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // holder.id was set by bindView, or by getView for row 0.
                Holder holder = (Holder) view.getTag();
                openGridFragment(holder.id, holder.name.getText().toString());
            }
        });
        // Reattaches an adapter kept from an earlier view, so the list is not blank while the view
        // is rebuilt.
        if (mAdapter != null) {
            mListView.setAdapter(mAdapter);
        }
        return mListView;
    }

    final void loadBucketInfo(int position, Bundle bundle, Holder holder) {
        loadingTask.put(position, holder);
        // If a loader with this id already exists, initLoader reuses it and delivers its existing
        // data to onLoadFinished instead of starting a new query.
        getLoaderManager().initLoader(position, bundle, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == QUERY_IMAGE_BUCKET_LIST) {
            // The distinct query parameter asks the provider for one row per bucket. BUCKET_ID is
            // aliased to _id because CursorAdapter needs an _id column, which is why bindView
            // reads the bucket id from _ID.
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter("distinct", "true").build();
            String[] projections = { MediaStore.Images.Media.BUCKET_ID + " AS " + MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
            return new HotfixCursorLoader(getActivity(), uri, projections, null, null, null);
        } else if (args.containsKey("bucketId")) {
            String bucketId = args.getString("bucketId");
            String[] projections = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };

            String selection = "_data>'/0'";
            // Uses the same path filter as the grid but no sort order, so moveToLast takes the
            // cover from the last row in the provider's default order.
            if (String.valueOf(QUERY_ALL_IMAGE_LIST).equals(bucketId))
                return new HotfixCursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selection,
                        null, null);
            else {
                selection = MediaStore.Images.Media.BUCKET_ID + "=? AND " + selection;
                return new HotfixCursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections, selection,
                        new String[] { bucketId }, null);
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int id = loader.getId();
        if (id == QUERY_IMAGE_BUCKET_LIST) {
            if (mAdapter == null) {
                mAdapter = new ImageBucketAdapter(this, getActivity(), data);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.swapCursor(data);
            }
            // This call passes null, so a pending jump opens the all-images bucket.
            judgeAlbumId(null);
        } else {
            // Once removed, a later delivery for the same id updates nothing until the row binds
            // again.
            Holder holder = loadingTask.remove(id);
            // An empty bucket leaves the cover and the count unset.
            if (holder != null && data.moveToLast()) {
                try {
                    ImageLoader.getInstance().displayImage("file://" + data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA)),
                            holder.cover);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed cover display is logged and reported as an analytics event instead
                    // of ending the load.
                    MobclickAgent.onEvent(WeShopApplication.getApp(), "kImageLoadException", "imgeListfragment1" + e.getMessage());
                }
                holder.count.setText("(" + data.getCount() + ")");
            }
        }
    }

    private void judgeAlbumId(Cursor data) {
        if (getArguments() != null && getArguments().getBoolean("jumpAlbum", false)) {
            // The flag is cleared in the arguments so the jump happens only once, even when the
            // bucket loader delivers again.
            getArguments().putBoolean("jumpAlbum", false);
            if (data != null && data.getCount() > 0) {
                data.moveToFirst();
                openGridFragment(data.getString(0), data.getString(1));
            } else {
                openGridFragment(String.valueOf(ImageListFragment.QUERY_ALL_IMAGE_LIST), "全部图片");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
        if (id == QUERY_IMAGE_BUCKET_LIST) {
            if (mAdapter != null) {
                mAdapter.swapCursor(null);
            }
        } else {
            // Drops the waiting holder so that no reset loader is matched to it later.
            loadingTask.remove(id);
        }
    }

    final void openGridFragment(String bucketId, String bucketName) {
        Bundle bundle = new Bundle();
        bundle.putString("bucket_id", bucketId);
        bundle.putString("bucket_name", bucketName);
        // The last opened bucket is stored in preferences as well as passed on to the host.
        PreferenceUtils.setString(WeShopApplication.getApp(), "bucket_id", bucketId);
        PreferenceUtils.setString(WeShopApplication.getApp(), "bucket_name", bucketName);
        ((SelectPicActivity) getActivity()).openBucket(bundle);
    }

    static final class Holder {
        ImageView cover;
        TextView name;
        TextView count;
        String id;

    }

    /**
     * Bucket adapter with an extra all-images row at position 0, so every cursor row appears one
     * position lower.
     */
    static class ImageBucketAdapter extends CursorAdapter {

        final ImageListFragment fragment;

        public ImageBucketAdapter(ImageListFragment imageListFragment, Context context, Cursor c) {
            super(context, c, false);
            fragment = imageListFragment;
        }

        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Row 0 has no cursor row behind it.
            return position == 0 ? null : super.getItem(position - 1);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (position == 0) {
                if (view == null)
                    view = newView(mContext, mCursor, parent);
                Holder holder = (Holder) view.getTag();
                // The all-images row is filled in by hand, and every render of it calls
                // loadBucketInfo again with the Integer.MIN_VALUE id.
                holder.id = String.valueOf(ImageListFragment.QUERY_ALL_IMAGE_LIST);
                holder.name.setText("全部图片");
                holder.count.setText(null);
                Bundle bundle = new Bundle();
                bundle.putString("bucketId", holder.id);
                fragment.loadBucketInfo(ImageListFragment.QUERY_ALL_IMAGE_LIST, bundle, holder);
            } else
                view = super.getView(position - 1, view, parent);
            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_bucket, parent, false);
            Holder holder = new Holder();
            holder.cover = (ImageView) view.findViewById(R.id.bucket_cover);
            holder.name = (TextView) view.findViewById(R.id.bucket_name);
            holder.count = (TextView) view.findViewById(R.id.bucket_count);

            view.setTag(holder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            Holder holder = (Holder) view.getTag();
            holder.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            holder.name.setText(cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
            // The count is cleared until this row's loader reports.
            holder.count.setText(null);
            Bundle bundle = new Bundle();
            bundle.putString("bucketId", holder.id);
            // The loader id is the cursor row, so the third bucket row uses id 2.
            fragment.loadBucketInfo(cursor.getPosition(), bundle, holder);
        }
    }

}
