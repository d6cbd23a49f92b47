/*
 * Lists the addresses held by the host AddressActivity and lets the user pick, add or edit one.
 * Picking an address hands it back as this activity's result and closes the screen. Adding or
 * editing opens AddressItemActivity with request code 0. When that returns, a result with an
 * address is passed straight through to the caller, and a result without one is treated as a
 * deletion of the address last opened for editing. The host fetches the data and then calls
 * refreshView or onRequestFailed, which move the empty view between its fetching, empty and failed
 * states.
 */
package com.valsaro.weshop.module.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.valsaro.weshop.R;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.views.EmptyView;
import com.valsaro.weshop.views.MotionTrackListView;

import java.util.List;

public class AddressSelectorFragment extends SherlockFragment {

    private List<Address> mAddressList;
    /**
     * Set from getActivity() by a cast, so the fragment must be hosted by an AddressActivity or
     * onCreateView throws ClassCastException.
     */
    AddressActivity mActivity;
    /**
     * Set only by the edit listener, so a deletion result can remove the address that was sent to
     * the editor.
     */
    Address mEditedAddress;
    private EditableAdapter mAdapter;
    EmptyView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_address_selector, container, false);
        MotionTrackListView listView = (MotionTrackListView) view.findViewById(R.id.address_list);
        mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
        // Starts in the fetching state because the list is empty until the host calls refreshView.
        mEmptyView.resetAsFetching();
        listView.setEmptyView(mEmptyView);

        view.findViewById(R.id.add_new).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddressItemActivity.class);
                // Request code 0 is the only code onActivityResult acts on; any other code is
                // ignored there.
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.of_slide_in_from_bottom,
                        R.anim.of_slide_still);
            }
        });

        mActivity = (AddressActivity) getActivity();
        // This list object is given to the adapter and later cleared and refilled in place by
        // refreshView, so it must not be reassigned.
        mAddressList = mActivity.getAddressList();
        mAdapter = new EditableAdapter(mActivity, mAddressList);
        listView.setAdapter(mAdapter);
        mAdapter.setAddressClickListener(new AddressAdapter.AddressClickListener() {
            @Override
            public void onAddressClicked(Address address) {
                Intent intent = new Intent();
                intent.putExtra("address", address);
                // The chosen address goes back under the extra key "address", the same key the
                // editor uses for its result.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        mAdapter.setEditClickListener(new AddressAdapter.AddressClickListener() {
            @Override
            public void onAddressClicked(Address address) {

                Intent intent = new Intent(getActivity(), AddressItemActivity.class);
                intent.putExtra("address", address);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.of_slide_in_from_bottom,
                        R.anim.of_slide_still);
                // Stored after the editor is launched so that a later deletion result knows which
                // row to drop.
                mEditedAddress = address;
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            return;
        }
        // 确定编辑或新增地址
        if (resultCode == Activity.RESULT_OK) {
            // 如果是删除
            if (data.getParcelableExtra("address") == null) {
                mAdapter.getData().remove(mEditedAddress);
                mAdapter.notifyDataSetChanged();
            } else {
                // 如果是添加或编辑成功按钮
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    /**
     * Replaces the list contents in place and treats null as an empty result. The empty view is
     * switched to the "no address" message only when nothing arrived; otherwise the list view
     * hides it because the adapter has rows.
     */
    public void refreshView(List<Address> list) {
        mAddressList.clear();
        if (list != null) {
            mAddressList.addAll(list);
        }
        if (list == null || list.isEmpty()) {
            mEmptyView.resetAsEmpty(R.string.msg_address_empty, -1, null);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void onRequestFailed() {
        // The retry handler asks the host to fetch again and shows the fetching state until
        // refreshView or this method runs once more.
        mEmptyView.resetAsFailed(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.refreshAddress();
                mEmptyView.resetAsFetching();
            }
        });
    }

    /**
     * Same rows as AddressAdapter, plus a visible edit icon on each row that reports its address
     * to editClickListener.
     */
    public class EditableAdapter extends AddressAdapter {
        AddressClickListener editClickListener;

        public void setEditClickListener(AddressClickListener editClickListener) {
            this.editClickListener = editClickListener;
        }

        public EditableAdapter(Activity activity, List list) {
            super(activity, list);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // A null convertView means the row is newly inflated rather than recycled.
            final boolean isEmptyView = convertView == null;
            final View itemView = super.getView(position, convertView, parent);
            final View editImage = itemView.findViewById(R.id.image_edit);
            editImage.setVisibility(View.VISIBLE);
            // The listener is set again on every bind so it reads the row's current position; a
            // recycled row would otherwise edit the address it showed before.
            editImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editClickListener != null) {
                        editClickListener.onAddressClicked(mData.get(position));
                    }
                }
            });

            // 只在新建的列表项上扩大点击区域
            if (!isEmptyView) {
                // Recycled rows keep the touch delegate set when they were created, and that
                // delegate still targets the same edit icon view.
                return itemView;
            }

            // Posted so the icon has been laid out before its hit rect is read; before layout the
            // rect would be empty.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    // 增加编辑按钮点击区域
                    Rect rect = new Rect();
                    editImage.getHitRect(rect);
                    // Grows the hit area by 10 dp right and top and 20 dp left and bottom. For
                    // example, a 24 by 24 dp icon gets a 54 by 54 dp touch area, because 24 + 10 +
                    // 20 = 54.
                    rect.right += AppUtils.dpToPx(mActivity, 10.0F);
                    rect.left -= AppUtils.dpToPx(mActivity, 20.0F);
                    rect.top -= AppUtils.dpToPx(mActivity, 10.0F);
                    rect.bottom += AppUtils.dpToPx(mActivity, 20.0F);
                    itemView.setTouchDelegate(new TouchDelegate(rect, editImage));
                }
            });
            return itemView;
        }
    }
}
