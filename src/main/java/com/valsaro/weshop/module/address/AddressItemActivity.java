/*
 * Adds a new delivery address or edits and deletes the one passed in as the "address" extra. The
 * extra decides the mode: its fields fill the form, and a clone becomes the working mAddress. The
 * region is set either through RegionSelector's province, city and area dialogs, whose lists are
 * read from the local database on a background task, or through a location lookup. done()
 * validates the form into mAddress, shows a summary and queues an add or update request. Each
 * request listener writes the server's fields back and returns the address through setResult,
 * while setRequestState switches the Done item and the progress indicator. Leaving with unsaved
 * edits raises a save prompt through onPreFinish.
 */
package com.valsaro.weshop.module.address;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseSwipeBackActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.LocateCallback;
import com.valsaro.weshop.utils.LocationHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加和修改地址
 * 
 */
public class AddressItemActivity extends BaseSwipeBackActivity {
	
	/**
	 * Bound in initViews; onCreate must call that before initViewsWithAddress writes into them.
	 */
	private EditText etPeople,
			etPhone, etDetail, etPost;
	CheckBox cbDefault;
	private View llDefault;
	/**
	 * mAddress is the working copy that region selection, location and validateInputs write into
	 * and that the requests send; mModifyAddress is the original from the intent, null when
	 * adding, kept for equals comparisons.
	 */
	Address mAddress;
	Address mModifyAddress;
	/**
	 * One request object per kind is kept so an unfinished earlier request of that kind can be
	 * finished before a new one is queued.
	 */
	private AddAddressRequest mAddAddressRequest;
	private UpdAddressRequest mUpdAddressRequest;
	private DelAddressRequest mDelAddressRequest;
	Button btDelete;
	private RegionSelector mRegionSelector;
	TextView tvRegion;
	/**
	 * Used only by the locating dialog; the location callback updates them only while mAlertDialog
	 * is non-null.
	 */
	AlertDialog mAlertDialog;
	TextView tvDialogTitle;
	ProgressBar pbTitle;
	
	/**
	 * Holds a located region until the user accepts it with OK in the locating dialog.
	 */
	Address mTempAddress;
	
	/**
	 * Listener for the add request; on success the server's data string becomes the new id, and
	 * Integer.valueOf throws NumberFormatException if it is not numeric.
	 */
	private ApiRequestListener<AddressUpdateData> mAddAddressListener = new ApiRequestListener<AddressUpdateData>() {

		@Override
		public void onComplete() {
			// Runs for success and error alike, so the Done item comes back either way.
			setRequestState(false);
		}

		@Override
		public void onSuccess(AddressUpdateData result) {
			if (result.success) {
				Intent intent = new Intent();
				mAddress.mId = Integer.valueOf(result.data);
				mAddress.mShippingType = result.mShippingType;
				mAddress.mCardStatus = result.mCardStatus;
				mAddress.mCardNumber = result.mCardNumber;
				// The filled address goes back to the caller under the same "address" key that
				// onCreate reads.
				intent.putExtra("address", mAddress);
				setResult(RESULT_OK, intent);
				finish();
		} else {
				AppUtils.showToast(result.message);
			}
		}

		@Override
		public void onError(Exception e) {
			showExceptionMessage(e);
		}
	};

	/**
	 * Same as the add listener except the address keeps the id it already had.
	 */
	private ApiRequestListener<AddressUpdateData> mUpdAddressListener = new ApiRequestListener<AddressUpdateData>() {

		@Override
		public void onComplete() {
			setRequestState(false);
		}

		@Override
		public void onSuccess(AddressUpdateData result) {
			if (result.success) {
				mAddress.mShippingType = result.mShippingType;
				mAddress.mCardStatus = result.mCardStatus;
				mAddress.mCardNumber = result.mCardNumber;
				Intent intent = new Intent();
				intent.putExtra("address", mAddress);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				AppUtils.showToast(result.message);
			}
		}

		@Override
		public void onError(Exception e) {
			showExceptionMessage(e);
		}
	};

	/**
	 * Listener for the delete request; a successful delete returns RESULT_OK with no address
	 * attached.
	 */
	private ApiRequestListener<CommonData> mDelAddressListener = new ApiRequestListener<CommonData>() {

		@Override
		public void onComplete() {
			// Re-enables the button that the delete confirmation disabled.
			btDelete.setEnabled(true);
			setRequestState(false);
		}

		@Override
		public void onSuccess(CommonData result) {
			if (result.success) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			} else {
				AppUtils.showToast(result.message);
			}
		}

		@Override
		public void onError(Exception e) {
			showExceptionMessage(e);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_address);
		try {
			// Any exception from the action bar setup is printed and ignored, so the rest of
			// onCreate still runs.
			setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayShowHomeEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Must be bound before initViews, which attaches the delete click listener to it.
		btDelete = (Button) findViewById(R.id.bt_delete);

		if (getIntent().hasExtra("address")) {
			if (mActionBar != null) {
				mActionBar.setTitle(R.string.address_edit_title);
			}

			mModifyAddress = getIntent().getParcelableExtra("address");
			// A zip of "0" is treated as no zip and cleared before cloning, so the clone and the
			// original agree on it in later equals checks.
			mModifyAddress.mZip = TextUtils.equals(mModifyAddress.mZip, "0") ? "" : mModifyAddress.mZip;
			// Edits go to the clone, which leaves mModifyAddress available for the equals checks
			// in done and verifyAddressChanged.
			mAddress = (Address) mModifyAddress.clone();
			// 编辑地址时，显示删除按钮
			btDelete.setVisibility(View.VISIBLE);
		} else {
			if (mActionBar != null) {
				mActionBar.setTitle(R.string.address_add_title);

			}
			mAddress = new Address();
			// 新增地址时，隐藏删除按钮
			btDelete.setVisibility(View.GONE);
		}
		
		// Order matters: initViews binds tvRegion, which RegionSelector's constructor needs for
		// its click listener, and the fields that initViewsWithAddress fills.
		initViews();
		
		initRegionSelector();
		
		initLocationView();
		
		// mModifyAddress is null in add mode, so the form stays empty.
		initViewsWithAddress(mModifyAddress);
	}
	
	private void initViewsWithAddress(Address address) {
		if (address != null) {
			etPeople.setText(address.mName);
			tvRegion.setText(address.getRegion());
			etPhone.setText(address.mPhone);
			etDetail.setText(address.mDetail);

			// Both an empty zip and "0" are shown as a blank field.
			if (TextUtils.isEmpty(address.mZip) || TextUtils.equals(address.mZip, "0")) {
				etPost.setText("");
			} else {
				etPost.setText(address.mZip);
			}
			cbDefault.setChecked(address.mIsDefault == 1);
			// An address that is already the default hides the wrapper row holding the default
			// option.
			if (cbDefault.isChecked()) {
				llDefault.setVisibility(View.GONE);
			}
		}
	}
	
	private final int MENU_DONE = 1;
	/**
	 * 标记请求状态，请用setRequestState方法设置
	 */
	private boolean isRequesting = false;

	/**
	 * Rebuilt each time setRequestState invalidates the menu; while a request is pending, Done is
	 * hidden and the spinner shown, so the form cannot be submitted twice.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		MenuItem miDone = menu.add(Menu.NONE, MENU_DONE, Menu.FIRST + 3, getString(R.string.done));
		miDone.setIcon(R.drawable.actionbar_done);
		miDone.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (isRequesting) {
			miDone.setVisible(false);
			setSupportProgressBarIndeterminateVisibility(true);
		} else {
			setSupportProgressBarIndeterminateVisibility(false);
			miDone.setVisible(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Done starts validation and confirmation; every item, Done included, is still passed on
		// to super.
		if (itemId == MENU_DONE) {
			done();
		}

		return super.onOptionsItemSelected(item);
	}

	private void initRegionSelector() {
		mRegionSelector = new RegionSelector(this, tvRegion);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

	}

	/**
	 * Managed dialog ids are all delegated to RegionSelector, which returns null for ids it does
	 * not know.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		return mRegionSelector.onCreateDialog(id);
	}
	

	/**
	 * 区域选择器类
	 * 
	 */
	static class RegionSelector {

		/**
		 * Holds one of the MODE_ values; it is set before each task starts, so both the loaded
		 * list and the next dialog click are routed to the right level.
		 */
		int currentSelectMode;
		/**
		 * 选择的地址信息：区域
		 */
		RegionModel mArea;
		/**
		 * 选择的地址信息：城市
		 */
		RegionModel mCity;
		/**
		 * 选择的地址信息：省份
		 */
		RegionModel mProvicence;

		/**
		 * Name arrays parallel to the model lists, so a dialog index picks the model at the same
		 * index.
		 */
		String[] mProvicenceArray;
		String[] mCityArray;
		String[] mAreaArray;

		/**
		 * The dialog ids and the mode values share the numbers 1001 to 1003 but are compared in
		 * separate places.
		 */
		private final int DIALOG_CHOOSE_PROVICENCE = 1001;
		private final int DIALOG_CHOOSE_CITY = 1002;
		private final int DIALOG_CHOOSE_AREA = 1003;

		private final int MODE_CHOOSING_PROVIENCE = 1001;
		private final int MODE_CHOOSING_CITY = 1002;
		private final int MODE_CHOOSING_AREA = 1003;
		TextView mTvRegion;
		ArrayList<RegionModel> mRegionModelProList = new ArrayList<RegionModel>();
		ArrayList<RegionModel> mRegionModelCityList = new ArrayList<RegionModel>();
		ArrayList<RegionModel> mRegionModelAreaList = new ArrayList<RegionModel>();

		/**
		 * Used to show, dismiss and remove the managed dialogs and to call buildAddress on the
		 * activity's mAddress.
		 */
		final AddressItemActivity activity;

		public RegionSelector(AddressItemActivity activity, TextView tvRegion) {
			this.activity = activity;
			mTvRegion = tvRegion;
			mTvRegion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap restarts the cascade at province level, with "1" as the key passed
					// to getRegionModelList for the province list.
					currentSelectMode = MODE_CHOOSING_PROVIENCE;
					new GetRegionDataTask(RegionSelector.this).execute("1");
				}
			});
		}

		/**
		 * Builds a single-choice dialog from the current names array with item 0 checked at first;
		 * each dialog gets its own ChoiceOnClickListener.
		 */
		public Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			final ChoiceOnClickListener listener = new ChoiceOnClickListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			switch (id) {
			case DIALOG_CHOOSE_PROVICENCE:
				builder.setTitle(activity.getString(R.string.address_register_region_provicence));
				builder.setSingleChoiceItems(mProvicenceArray, 0, listener);
				dialog = builder.create();
				// Managed dialogs are cached after first creation; removing the city dialog here
				// makes the next showDialog rebuild it from the fresh mCityArray instead of
				// showing old items.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						activity.removeDialog(DIALOG_CHOOSE_CITY);
					}
				});
				break;

			case DIALOG_CHOOSE_CITY:
				builder.setTitle(activity.getString(R.string.address_register_region_city));
				builder.setSingleChoiceItems(mCityArray, 0, listener);
				dialog = builder.create();
				// Each dismissal removes the cached dialog so its next showing is built from the
				// latest array.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						activity.removeDialog(DIALOG_CHOOSE_CITY);
					}
				});
				break;

			case DIALOG_CHOOSE_AREA:
				builder.setTitle(activity.getString(R.string.address_register_region_area));
				builder.setSingleChoiceItems(mAreaArray, 0, listener);
				dialog = builder.create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						activity.removeDialog(DIALOG_CHOOSE_AREA);
					}
				});
				break;
			default:
				break;
			}
			return dialog;
		}

		/**
		 * 区域数据点击事件
		 * 
		 */
		static class ChoiceOnClickListener implements DialogInterface.OnClickListener {

			final RegionSelector selector;
			/**
			 * Last clicked index, readable through getWhich.
			 */
			private int which;

			/**
			 * 区域数据点击事件构造器
			 * 
			 * @param selector
			 */
			ChoiceOnClickListener(RegionSelector selector) {
				which = 0;
				this.selector = selector;
			}

			/**
			 * Moves the cascade down one level: dismisses the current dialog, records the picked
			 * model, advances the mode and loads the children by the picked id. Picking index 2
			 * among provinces, for example, stores mRegionModelProList.get(2), sets city mode and
			 * queries with that province's id.
			 */
			public void onClick(DialogInterface dialog, int which) {

				this.which = which;
				if (selector.currentSelectMode == selector.MODE_CHOOSING_PROVIENCE) {
					selector.activity.dismissDialog(selector.DIALOG_CHOOSE_PROVICENCE);
					selector.mProvicence = selector.mRegionModelProList.get(which);
					String regionId = selector.mRegionModelProList.get(which).id;
					selector.currentSelectMode = selector.MODE_CHOOSING_CITY;
					GetRegionDataTask getDb = new GetRegionDataTask(selector);
					getDb.execute(regionId);

				} else if (selector.currentSelectMode == selector.MODE_CHOOSING_CITY) {
					selector.activity.dismissDialog(selector.DIALOG_CHOOSE_CITY);
					selector.mCity = selector.mRegionModelCityList.get(which);
					String regionId = selector.mRegionModelCityList.get(which).id;
					selector.currentSelectMode = selector.MODE_CHOOSING_AREA;
					GetRegionDataTask getDb = new GetRegionDataTask(selector);
					getDb.execute(regionId);

				} else if (selector.currentSelectMode == selector.MODE_CHOOSING_AREA) {
					selector.activity.dismissDialog(selector.DIALOG_CHOOSE_AREA);
					selector.mArea = selector.mRegionModelAreaList.get(which);
					// Names are joined with no separator, and the chosen regions are written into
					// the activity's mAddress.
					selector.mTvRegion.setText(selector.mProvicence.name + selector.mCity.name + selector.mArea.name);
					selector.activity.buildAddress(selector.activity.mAddress, selector.mProvicence, selector.mCity, selector.mArea);
				}

			}

			public int getWhich() {
				return which;
			}

		}

		/**
		 * 读取省份与城市数据的异步类
		 * 
		 */
		static class GetRegionDataTask extends AsyncTask<String, Void, List<RegionModel>> {
			/**
			 * Each level runs a new task, since an AsyncTask instance can execute only once.
			 */
			final RegionSelector selector;

			GetRegionDataTask(RegionSelector selector) {
				super();
				this.selector = selector;
			}

			/**
			 * 读数据库操作
			 */
			@Override
			protected List<RegionModel> doInBackground(String... params) {
				// params[0] is the parent region key; the database read runs off the UI thread.
				return WeShopApplication.getDB().getRegionModelList(params[0]);
			}

			@Override
			protected void onPostExecute(List<RegionModel> result) {
				super.onPostExecute(result);

				// A null result stops the cascade at the current level with no dialog shown.
				if (result != null) {
					// 点开了省份选择的Dialog
					if (selector.currentSelectMode == selector.MODE_CHOOSING_PROVIENCE) {
						int count = result.size();
						selector.mRegionModelProList.clear();
						selector.mRegionModelProList.addAll(result);
						selector.mProvicenceArray = new String[count];
						for (int i = 0; i < count; i++) {
							selector.mProvicenceArray[i] = result.get(i).name;
						}
						selector.activity.showDialog(selector.DIALOG_CHOOSE_PROVICENCE);
						// 点开了城市选择的Dialog
					} else if (selector.currentSelectMode == selector.MODE_CHOOSING_CITY) {
						int count = result.size();
						selector.mCityArray = new String[count];
						selector.mRegionModelCityList.clear();
						selector.mRegionModelCityList.addAll(result);
						for (int i = 0; i < count; i++) {
							selector.mCityArray[i] = result.get(i).name;
						}
						// A province with exactly one city skips the city dialog: that city is
						// picked and its areas are loaded at once.
						if (selector.mCityArray.length == 1) {
							selector.mCity = selector.mRegionModelCityList.get(0);
							String regCode = selector.mRegionModelCityList.get(0).id;
							selector.currentSelectMode = selector.MODE_CHOOSING_AREA;
							new GetRegionDataTask(selector).execute(regCode);
						} else {
							selector.activity.showDialog(selector.DIALOG_CHOOSE_CITY);
						}

						// 点开了区域选择的Dialog
					} else if (selector.currentSelectMode == selector.MODE_CHOOSING_AREA) {
						int count = result.size();
						selector.mAreaArray = new String[count];
						// With several areas a dialog is shown; with one, it is picked at once;
						// with none, the text shows only province and city and buildAddress is not
						// called, so mAddress keeps the region it had before.
						if (selector.mAreaArray.length > 1) {
							selector.mRegionModelAreaList.clear();
							selector.mRegionModelAreaList.addAll(result);
							for (int i = 0; i < count; i++) {
								selector.mAreaArray[i] = result.get(i).name;
							}
							selector.activity.showDialog(selector.DIALOG_CHOOSE_AREA);
						} else if (selector.mAreaArray.length == 1) {
							selector.mArea = result.get(0);
							selector.mTvRegion.setText(selector.mProvicence.name + selector.mCity.name + selector.mArea.name);
							selector.activity.buildAddress(selector.activity.mAddress, selector.mProvicence, selector.mCity, selector.mArea);

						} else {
							selector.mTvRegion.setText(selector.mProvicence.name + selector.mCity.name);
						}
					}

				}
			}
		}

	}
	
	/**
	 * Copies names and parses the ids with Integer.valueOf, which throws NumberFormatException on
	 * a non-numeric id; a null address is ignored, but all three regions must be non-null.
	 */
	final void buildAddress(Address address, RegionModel province, RegionModel city, RegionModel area) {
		if (address != null) {
			address.mProvince = province.name;
			address.mProvinceId = Integer.valueOf(province.id);
			address.mCity = city.name;
			address.mCityId = Integer.valueOf(city.id);
			address.mArea = area.name;
			address.mAreaId = Integer.valueOf(area.id);
		}
	}
	
	/**
	 * The location row starts a LocationHelper lookup and shows a dialog whose title has a spinner
	 * and whose OK button starts disabled. On success the button is enabled and the region is held
	 * in mTempAddress until OK copies it into mAddress.
	 */
	private void initLocationView() {

		RelativeLayout locationView = (RelativeLayout) findViewById(R.id.rl_location);
		locationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocationHelper helper = new LocationHelper(AddressItemActivity.this);
				helper.setListener(new LocateCallback() {

					@Override
					public void onLocateSuccess(RegionModel province, RegionModel city, RegionModel area) {
						// After Cancel has cleared mAlertDialog, a late result is dropped.
						if (mAlertDialog != null) {
							final Button btn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
							if (btn != null) {
								btn.setEnabled(true);
							}
							tvDialogTitle.setText(getString(R.string.alert_dialog_title_locate_success));
							pbTitle.setVisibility(View.GONE);
							mAlertDialog.setMessage(province.name + city.name + area.name);
							mTempAddress = new Address();
							buildAddress(mTempAddress, province, city, area);
						}
					}

					@Override
					public void onLocateFail(String msg) {
						if (mAlertDialog != null) {
							mAlertDialog.dismiss();
						}
						AppUtils.showToast(msg);
					}
				});
				helper.locate();

				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(AddressItemActivity.this);

				ViewGroup v1 = (ViewGroup) LayoutInflater.from(AddressItemActivity.this).inflate(R.layout.alert_dlg_title, null);
				tvDialogTitle = (TextView) v1.findViewById(android.R.id.title);
				pbTitle = (ProgressBar) v1.findViewById(R.id.pb_progress);
				dlgBuilder.setCustomTitle(v1);
				dlgBuilder.setMessage(getString(R.string.location_locating));
				dlgBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Copies the six region fields only when a located region is held, then
						// clears it so it cannot be applied twice.
						if (mTempAddress != null) {
							tvRegion.setText(mTempAddress.mProvince + mTempAddress.mCity + mTempAddress.mArea);
							mAddress.mArea = mTempAddress.mArea;
							mAddress.mAreaId = mTempAddress.mAreaId;
							mAddress.mCity = mTempAddress.mCity;
							mAddress.mCityId = mTempAddress.mCityId;
							mAddress.mProvinceId = mTempAddress.mProvinceId;
							mAddress.mProvince = mTempAddress.mProvince;
							mTempAddress = null;
						}
					}
				});
				dlgBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dropping the references makes any later location callback a no-op.
						mAlertDialog = null;
						tvDialogTitle = null;
						pbTitle = null;
					}
				});
				mAlertDialog = dlgBuilder.show();
				// OK stays disabled until a location succeeds, and any region held from an earlier
				// lookup is cleared.
				final Button btn = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (btn != null) {
					btn.setEnabled(false);
					mTempAddress = null;
				}
			}
		});
	}
	
	
	private void initViews() {
		etPeople = (EditText) findViewById(R.id.et_people);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etDetail = (EditText) findViewById(R.id.et_more);
		etPost = (EditText) findViewById(R.id.et_post);
		tvRegion = (TextView) findViewById(R.id.tv_region);
		cbDefault = (CheckBox) findViewById(R.id.cb_default);
		llDefault = findViewById(R.id.ll_default_wraper);
		
	
		// 扩大cb点击区域
		cbDefault.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				cbDefault.getHitRect(rect);
				rect.left -= 10;
				rect.right += 10;
				rect.top -= 10;
				rect.bottom += 10;
				View cbParent = findViewById(R.id.ll_cb_parent);
				TouchDelegate delegate = new TouchDelegate(rect, cbDefault);
				cbParent.setTouchDelegate(delegate);
			}
		});

		// The delete button asks for confirmation; confirming disables the button until the delete
		// listener's onComplete enables it again.
		btDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(AddressItemActivity.this);
				dlgBuilder.setTitle(R.string.delete_address_title);
				dlgBuilder.setMessage(R.string.delete_address_text);
				dlgBuilder.setNegativeButton(R.string.delete_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dlgBuilder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						btDelete.setEnabled(false);
						deleteAddress();
					}
				});
				dlgBuilder.show();
			}
		});
	}

	/**
	 * Validates the form and shows a summary for confirmation. On confirm, edit mode sends an
	 * update only when the address differs from the original, and add mode always sends an add; an
	 * unchanged edit sends nothing and the screen stays open.
	 */
	final void done() {
		final Address address = validateInputs();
		if (address != null) {

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(AddressItemActivity.this);
			dlgBuilder.setTitle(R.string.address_addr_confirmation);
			View v = LayoutInflater.from(AddressItemActivity.this).inflate(R.layout.dlg_address, null);
			((TextView) v.findViewById(R.id.tv_people)).setText(address.mName);
			((TextView) v.findViewById(R.id.tv_phone)).setText(address.mPhone);
			((TextView) v.findViewById(R.id.tv_dlg_region)).setText(address.getRegion());
			((TextView) v.findViewById(R.id.tv_more)).setText(address.mDetail);
			// The zip row is hidden when no zip was entered.
			if (TextUtils.isEmpty(address.mZip)) {
				v.findViewById(R.id.ll_post).setVisibility(View.GONE);
			} else {
				((TextView) v.findViewById(R.id.tv_post)).setText(address.mZip);
			}
			dlgBuilder.setView(v);
			// Modify has no listener, so it just closes the summary and leaves the form as it is.
			dlgBuilder.setNegativeButton(R.string.modify, null);
			dlgBuilder.setPositiveButton(R.string.confirmation, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mModifyAddress != null) {
						if (!mModifyAddress.equals(address)) {
							UpdateAddress();
						}
					} else {
						AddAddress();
					}
				}
			});
			dlgBuilder.show();

		}
	}

	/**
	 * 更新地址
	 */
	final void UpdateAddress() {
		// An unfinished earlier update is finished first; the request state is set before queueing
		// so Done hides at once.
		if (mUpdAddressRequest != null && !mUpdAddressRequest.isFinished) {
			mUpdAddressRequest.finish();
		}
		setRequestState(true);
		mUpdAddressRequest = new UpdAddressRequest();
		mUpdAddressRequest.setSupportCache(false);
		mUpdAddressRequest.setAddress(mAddress);
		mUpdAddressRequest.setRequestListener(mUpdAddressListener);
		WeShopApplication.getApp().getRequestQueue().add(mUpdAddressRequest);
	}

	/**
	 * 添加地址
	 */
	final void AddAddress() {
		if (mAddAddressRequest != null && !mAddAddressRequest.isFinished) {
			mAddAddressRequest.finish();
		}
		setRequestState(true);
		mAddAddressRequest = new AddAddressRequest();
		mAddAddressRequest.setSupportCache(false);
		mAddAddressRequest.setAddress(mAddress);
		mAddAddressRequest.setRequestListener(mAddAddressListener);
		WeShopApplication.getApp().getRequestQueue().add(mAddAddressRequest);
	}

	/**
	 * 删除地址
	 */
	final void deleteAddress() {
		if (mDelAddressRequest != null && !mDelAddressRequest.isFinished) {
			mDelAddressRequest.finish();
		}
		setRequestState(true);
		mDelAddressRequest = new DelAddressRequest();
		mDelAddressRequest.setSupportCache(false);
		// Deletion sends only the id of the address being edited.
		mDelAddressRequest.setAddressId(mAddress.mId);
		mDelAddressRequest.setRequestListener(mDelAddressListener);
		WeShopApplication.getApp().getRequestQueue().add(mDelAddressRequest);
	}

	/**
	 * 设置所有异步请求是否进行中，里面会控制“完成”按钮，Actionbar进度条的显示
	 * 
	 * @param isRequesting
	 *            是否进行中
	 */
	public void setRequestState(boolean isRequesting) {
		// invalidateOptionsMenu leads to onCreateOptionsMenu, which reads this flag to choose
		// between Done and the spinner.
		this.isRequesting = isRequesting;
		invalidateOptionsMenu();
	}

	/**
	 * 验证用户添加的地址信息是否正确
	 * 
	 * @return Address 地址信息
	 */
	private Address validateInputs() {

		// Checks run in order: receiver, phone, region, detail, zip; the first failure shows its
		// hint as a toast and returns null.
		String recvier = etPeople.getText().toString();
		if (recvier == null || "".equals(recvier)) {
			AppUtils.showToast(getString(R.string.address_register_recvier_hint));
			return null;
		}

		String phone = etPhone.getText().toString();
		if (phone == null || "".equals(phone)) {
			AppUtils.showToast(getString(R.string.address_register_phone_hint));
			return null;
		}
		// The phone must also pass AppUtils.isNumber.
		if (!AppUtils.isNumber(phone)) {
			AppUtils.showToast(getString(R.string.address_phone_name_check_error));
			return null;
		}

		// The region text is non-empty only after a selection, a location or a prefilled address.
		String region = (String) tvRegion.getText();
		if (region == null || "".equals(region)) {
			AppUtils.showToast(getString(R.string.address_register_region_hint));
			return null;
		}

		String detail = etDetail.getText().toString();
		if (detail == null || "".equals(detail)) {
			AppUtils.showToast(getString(R.string.address_register_detail_hint));
			return null;
		}

		String zip = etPost.getText().toString();
		// The zip is optional; a given zip must pass isSixDigitCode and must not be "000000",
		// while an empty field skips both checks.
		if (!TextUtils.isEmpty(zip) && (!AppUtils.isSixDigitCode(zip) || zip.equals("000000"))) {
			AppUtils.showToast(getString(R.string.address_zip_check_error));
			return null;
		}

		// Writes into mAddress and returns that same object, so the summary and the requests use
		// the working copy.
		mAddress.mName = recvier;
		mAddress.mPhone = phone;
		mAddress.mDetail = detail;
		mAddress.mIsDefault = (cbDefault.isChecked() ? 1 : 0);
		mAddress.mZip = etPost.getText().toString();
		return mAddress;
	}
	
	/**
	 * 校验用户是否修改过地址信息
	 * 
	 * @return true:未修改 false:已修改
	 */
	public boolean verifyAddressChanged() {
		// Returns true when nothing changed, the reverse of what the name suggests. In edit mode
		// the field texts are applied to a clone of mAddress, whose region fields come from
		// selection or location, and it is compared with the original.
		String name = etPeople.getText().toString();
		String phone = etPhone.getText().toString();
		String detail = etDetail.getText().toString();
		String zip = etPost.getText().toString();
		String region = tvRegion.getText().toString();

		// 修改地址
		if (mModifyAddress != null) {
			Address addr = (Address) mAddress.clone();
			addr.mName = name;
			addr.mPhone = phone;
			addr.mDetail = detail;
			addr.mZip = zip;
			// The default flag is taken from the checkbox only when the checkbox itself is
			// visible; otherwise the clone keeps the value it had.
			if (cbDefault.getVisibility() == View.VISIBLE) {
				addr.mIsDefault = (cbDefault.isChecked() ? 1 : 0);
			}

			if (mModifyAddress.equals(addr)) {
				return true;
			}

		} else { // 新增地址
			// In add mode the form counts as untouched only when every field is empty and the
			// checkbox is unchecked.
			if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(detail) && TextUtils.isEmpty(zip)
					&& TextUtils.isEmpty(region) && !cbDefault.isChecked()) {
				// 在添加地址页没有输入
				return true;
			}
		}

		return false;
	}
	
	@Override
	protected boolean onPreFinish() {
		// When the form has changed, the save prompt is shown and true is returned; the prompt's
		// buttons then decide whether to finish.
		if (!verifyAddressChanged()) {
			showConfirmDialog();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Cancel finishes and discards the edits; Confirm runs done, which can still stop at
	 * validation or at the summary and leave the screen open.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle("保存更改");
		dlgBuilder.setMessage("地址信息已经更改，是否保存？");
		dlgBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		dlgBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				done();
			}
		});
		
		AlertDialog dlg = dlgBuilder.create();
		// A touch outside the prompt does not dismiss it, so one of the two buttons must be
		// chosen.
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
			
		}

}
