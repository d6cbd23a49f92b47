/*
 * Lists the categories under one parent id and lets the user either drill down or pick one. The
 * parent id comes from the fragment arguments in onCreate. onActivityCreated puts the empty view
 * into its fetching state and calls getData, which queues a C2CClassifyRequest and fills a
 * ClassifyAdapter on success. Tapping an entry marked as a parent asks the hosting
 * C2CClassifyActivity to switch to a fragment for that entry's id. Tapping any other entry ends
 * the activity with that entry as its result.
 */
package com.valsaro.weshop.module.publish;

import android.content.Intent;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.BaseFragment;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.ViewFinder;
import com.valsaro.weshop.views.EmptyView;

import java.util.List;

public class C2CClassifyFragment extends BaseFragment {

    ListView mListView;
    EmptyView mEmptyView;

    ClassifyAdapter mAdapter;
    /**
     * Parent id sent as pid; it is 0 when the fragment has no arguments or they hold no "id"
     * entry.
     */
    private long id;
    private C2CClassifyRequest mClassifyRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getArguments() != null ? getArguments().getLong("id", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_c2c_classify, container, false);
        mListView = (ListView) v.findViewById(R.id.lv_classify);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                C2CClassify classify = mAdapter.getItem(position);
                // mIsParent is compared with the string "1", so any other value, null included,
                // counts as a leaf. A parent's mId string is parsed to a long here, so a
                // non-numeric id would throw NumberFormatException.
                if ("1".equals(classify.mIsParent)) {
                    ((C2CClassifyActivity) getActivity()).switchFragment(Long.parseLong(classify.mId), classify.mName);

                } else {
                    // A leaf goes back to the caller as JSON under the "classify" extra with
                    // RESULT_OK, so the caller has to parse it back into a C2CClassify with Gson.
                    Intent intent = new Intent();
                    intent.putExtra("classify", WeShopApplication.getGson().toJson(classify));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        });
        mEmptyView = (EmptyView) v.findViewById(R.id.ev);
        // The list shows the empty view while it has no adapter or no items, which is how the
        // fetching and failed states become visible.
        mListView.setEmptyView(mEmptyView);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mEmptyView.resetAsFetching();
        getData();
    }

    final void getData() {
        // A request that is still running is left alone, so repeated retries or calls don't queue
        // duplicates; a finished or absent request is replaced with a new one.
        if (mClassifyRequest != null && !mClassifyRequest.isFinished) {
            return;
        }
        mClassifyRequest = new C2CClassifyRequest(id);
        mClassifyRequest.setRequestListener(new ApiRequestListener<C2CClassifyResult>() {

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(C2CClassifyResult result) {
                // A reply can arrive without a transport error yet carry success false; that case
                // shows the server message and offers the same retry as a network error.
                if (result.mSuccess) {
                    mAdapter = new ClassifyAdapter(getActivity(), result.mData);
                    mListView.setAdapter(mAdapter);
                } else {
                    AppUtils.showToast(result.mMessage);
                    // Retry puts the empty view back into fetching and calls getData again.
                    mEmptyView.resetAsFailed(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mEmptyView.resetAsFetching();
                            getData();
                        }
                    });
                }
            }

            // The error goes to the host activity, which must be a BaseActivity for this cast to
            // work, and then the retry state is shown.
            @Override
            public void onError(Exception e) {
                ((BaseActivity) getActivity()).handleException(e);
                mEmptyView.resetAsFailed(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mEmptyView.resetAsFetching();
                        getData();
                    }
                });
            }
        });
        addRequestToQueue(mClassifyRequest);
    }

    /**
     * Renders each category name; parent entries get a right-side drawable as a cue that tapping
     * them opens a sub-list.
     */
    static class ClassifyAdapter extends BaseWeShopAdapter<C2CClassify> {

        public ClassifyAdapter(Activity act, List<C2CClassify> data) {
            super(act, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_classify, parent, false);
            }
            TextView sub = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_classify_name);
            C2CClassify classify = getItem(position);
            // Both branches set the drawable, because a recycled row may still carry the arrow
            // from an earlier parent entry.
            if("1".equals(classify.mIsParent)){
                sub.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_find_black_friends_see_more_selector, 0);
            }else{
                sub.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            sub.setText(classify.mName);
            return convertView;
        }
    }
}
