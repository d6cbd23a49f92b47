/*
 * Lets the user set a commission on one distribution product, either as a percentage markup or as
 * a fixed amount, and submits it as a new listing or as an update to an existing one. onCreate
 * reads the product and any existing profit from the intent, builds the views, and requests the
 * product's SKUs; the SKU response fills SkuAdapter with one row per stock entry. The profit
 * fields and profitType are shared with SkuAdapter, which reads them to draw preview prices. Every
 * edit of the profit box goes through the TextWatcher, which refreshes those fields and redraws
 * the rows. The add button sends either an add or an update request depending on the modify flag.
 */
package com.valsaro.weshop.module.distribution;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseActivity;
import com.valsaro.weshop.base.CommonData;
import com.valsaro.weshop.event.LabelValuePair;
import com.valsaro.weshop.net.request.ApiRequestListener;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.NetErrorHandler;
import com.valsaro.weshop.views.SimpleTopBar;
import com.valsaro.weshop.views.SimpleTopBar.InitSimpleTopBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DistributionAddActivity extends BaseActivity implements OnClickListener, InitSimpleTopBar{
    
    // 利润操作的类型， 1：表示利润额(%), 2：表示（绝对值）
       public static final int TYPE_PROFIT_PERCENT = 1;
       
       /**
        * Besides choosing the input mode, profitType is sent as the request operator, so these
        * values are what the server receives.
        */
       public static final int TYPE_PROFIT_VALUE = 2;
       
       /**
        * Id of the back menu item added in onSimpleTopBarCreate and matched in onTopBarSelected.
        */
       private static final int MENU_LEFT = 2;
       
       private static final int MENU_MIDDLE = 3;
    
    private SimpleTopBar mTopBar;
    
    private ImageView mProductImageView;
    private TextView mTvTitle;
    private TextView mTvStock;
    EditText mEdtProfit;
    private Button mBtnAddProduct;
    
    private TextView mProfitScaleView;
    private TextView mProfitValueView;
    
    private TextView mPriceStart;
    private TextView mPriceEnd;
    private TextView mSuggestTipView;
    private TextView mSuggestValueView;
    private ListView mListView;
    
    SkuAdapter mAdapter;
    List<SKU.Kind> kindList;
    
    DisProduct product;
    SKU sku;
    
    int profitType = TYPE_PROFIT_PERCENT;
    /**
     * Current percentage and amount for each mode are kept separately, so switching modes restores
     * the other mode's last value; SkuAdapter reads them directly.
     */
    int profitPercent = 0;
    double profitValue = 0;
    
    /**
     * 1 means an existing listing is being edited: initExras then loads the saved profit, and the
     * button sends an update instead of an add.
     */
    private int isModify = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dis_add);

        initExras();
        // initExras has already called finish() when no product was passed; returning here keeps
        // initView and fetchSKU from using a null product.
        if (product == null) {
            return;
        }
        initView();
        refreshView();
        // Runs last because its response calls initAddContainerView, which needs mTvStock and
        // mAdapter from initView.
        fetchSKU();
    }
    
    private void initExras(){
    	Intent data = getIntent();
    	product = data.getParcelableExtra("product");
    	if(product == null){
    		finish();
    		return;
    	}
    	isModify = data.getIntExtra("modify", 0);
    	if(isModify == 1){
    		profitType = data.getIntExtra("profit_type", TYPE_PROFIT_PERCENT);
    		double profit = data.getDoubleExtra("profit", 0);
    		if(profitType == TYPE_PROFIT_PERCENT){//%
    			// The server stores a percentage as 100 plus the markup, so a saved 115 shows as
    			// 15; this reverses the +100 in addDisProduct and upDisProduct.
    			profitPercent = (int)profit - 100;
    		}
    		else{
    			// Amounts are stored multiplied by 100, so a saved 250 becomes 2.5; this reverses
    			// the *100 used when submitting.
    			profitValue = profit / 100;
    		}
    	}
    }

    private void initView(){
    	 mTopBar = (SimpleTopBar)findViewById(R.id.top_bar);
         this.onSimpleTopBarCreate(mTopBar);
        mProductImageView = (ImageView)findViewById(R.id.iv_product_image);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mTvStock = (TextView)findViewById(R.id.tv_stock);
        mEdtProfit = (EditText)findViewById(R.id.edt_profit);
        mBtnAddProduct = (Button)findViewById(R.id.btn_add_product);
        mProfitScaleView = (TextView)findViewById(R.id.tv_scale);
        mProfitValueView = (TextView)findViewById(R.id.tv_value);
        
        mPriceStart = (TextView)findViewById(R.id.tv_price_start);
        mPriceEnd = (TextView)findViewById(R.id.tv_price_end);
        mSuggestTipView = (TextView)findViewById(R.id.tv_suggest_tip);
        mSuggestValueView = (TextView)findViewById(R.id.tv_suggest_price);
        mListView = (ListView)findViewById(R.id.listview_sku);
        
        mAdapter = new SkuAdapter(this,this);
        mListView.setAdapter(mAdapter);
        
        
        // The watcher is attached before the initial setText calls below, so those calls also run
        // refreshProfit.
        mEdtProfit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//限制输入长度，达到8个字符时删去最后一个字符
				int maxLength = 8;
				// setText here fires this watcher again with the shortened text; at 8 characters
				// the last one is dropped, so the box holds at most 7.
				if(s.length() >= maxLength){
					AppUtils.showToast("长度过长！");
					String str = s.subSequence(0, s.length() -1).toString();
					mEdtProfit.setText(str);
					mEdtProfit.setSelection(str.length());
				}
				else{
					if(profitType == TYPE_PROFIT_VALUE){//输入金额的类型下
						//金额输入限制小数，最多输入2位小数
						String str = s.toString();
						if(str.contains(".")){
							// For "12.345" the dot is at index 2, which is less than 6 - 3, so the
							// text is cut to "12.34"; the setText re-enters this watcher, which
							// then takes the normal path.
							if(str.indexOf(".") < str.length() - 3){
								str = str.substring(0, str.indexOf(".") + 3);
								mEdtProfit.setText(str);
								mEdtProfit.setSelection(str.length());
								AppUtils.showToast("小数点后最多两位！");
								return;
							}
						}
					}
					// Valid text: the cursor moves to the end, the profit field is re-parsed, and
					// the SKU rows redraw their preview prices.
					mEdtProfit.setSelection(s.length());
					refreshProfit();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
        
        if(isModify == 1){
        	if(profitType == TYPE_PROFIT_PERCENT){
        		onSelectTypeClick(TYPE_PROFIT_PERCENT);
        		mEdtProfit.setText("" + profitPercent);
        	}
        	else{
        		onSelectTypeClick(TYPE_PROFIT_VALUE);
        		mEdtProfit.setText("" + profitValue);
        	}
        }
        else{
        	onSelectTypeClick(TYPE_PROFIT_PERCENT);
        }
        mProfitScaleView.setOnClickListener(this);
        mProfitValueView.setOnClickListener(this);
        
        mBtnAddProduct.setOnClickListener(this);
    }
    
    /**
     * Parses the profit box into profitPercent or profitValue, depending on the mode; empty text
     * gives 0, and a trailing dot is removed first so "12." parses as 12.
     */
    void refreshProfit(){
    	String str = mEdtProfit.getText().toString();
    	if(!TextUtils.isEmpty(str) && str.endsWith(".")){
			str = str.substring(0, str.length() - 1);
		}
    	if(profitType == TYPE_PROFIT_PERCENT){
    		if(str.length() == 0){
    			profitPercent = 0;
    		}
    		else{
    			profitPercent = Integer.parseInt(str);
    		}
    	}
    	else{
    		if(str.length() == 0){
    			profitValue = 0;
    		}
    		else{
    			profitValue = Double.parseDouble(str);
    		}
    	}
    }
    
    private void refreshView(){
    	WeShopApplication.getApp().loadImage(product.img,mProductImageView, ImageSuffix.Small,ImageSize.Square_120_120);
    	mTvTitle.setText(product.title);
    }
    
    /**
     * Called from the SKU response: shows total stock and turns each raw stock entry into a
     * DisStock holding its spec names and price; append adds to whatever rows the adapter already
     * holds.
     */
    void initAddContainerView() {
		//初始化总库存
		mTvStock.setText(sku.getStock() + "");
		
		stocks = new ArrayList<DisStock>();
		for (Map.Entry<String, SKU.Stock> entry : sku.mRawStock.entrySet()) {
			//SKU格式转换
			DisStock ss = new DisStock(sku.getNames(entry.getKey()), entry.getValue().mPrice);
			stocks.add(ss);
		}
		mAdapter.append(stocks);
		mAdapter.notifyDataSetChanged();
	}
    
    private List<DisStock> stocks;
    private GetDisSkuReq mGetDisSkuReq;
    private AddDisProductReq mAddDisProductReq;
    private UpdateDisProductReq mUpdateDisProductReq;
    
    /**
     * Any earlier SKU request is finished before it is replaced, so only the newest one stays in
     * use.
     */
    private void fetchSKU() {
		if (mGetDisSkuReq != null) {
			mGetDisSkuReq.finish();
		}
		mGetDisSkuReq = new GetDisSkuReq();
		mGetDisSkuReq.setFid(product.fId)
				.setRequestListener(mGetDisSkuReqListener);
		addRequestToQueue(mGetDisSkuReq);
	}
    
    /**
     * Checks the text, then converts it to the server's scale: percent 15 is sent as 115, and
     * amount 2.5 as 250; a string that does not parse as a number shows the same empty-value
     * toast.
     */
    private void addDisProduct(){
    	//获取利润额
    	String str = mEdtProfit.getText().toString().trim();
    	double profit = 0;
    	if(TextUtils.isEmpty(str)){
    		AppUtils.showToast("佣金不能为空！");
    		return;
    	}
    	else if(str.length() > 8){
    		AppUtils.showToast("长度过长");
    		return;
    	}
    	try {
    		profit = Double.parseDouble(str);
    	} catch (NumberFormatException e) {
    		AppUtils.showToast("佣金不能为空！");
    		return;
    	}
    	if(profitType == TYPE_PROFIT_PERCENT){//%
			profit += 100;
    	}
    	else{
    		profit *= 100;
    	}
    	if (mAddDisProductReq != null) {
			mAddDisProductReq.finish();
		}
		mAddDisProductReq = new AddDisProductReq();
		// A new listing is keyed by the product's fId and also sends its minPrice.
		mAddDisProductReq.setFid(product.fId)
			.setOperator(profitType)
			.setProfit(profit)
			.setPrice(product.minPrice)
			.setRequestListener(mAddDisProductReqListener);
		addRequestToQueue(mAddDisProductReq);
    }
    
    /**
     * Same checks and conversion as addDisProduct, but the request uses the product's sId as fid
     * and its fId as pid.
     */
    private void upDisProduct(){
    	//获取利润额
    	String str = mEdtProfit.getText().toString().trim();
    	double profit = 0;
    	if(TextUtils.isEmpty(str)){
    		AppUtils.showToast("佣金值不能为空！");
    		return;
    	}
    	else if(str.length() > 8){
    		AppUtils.showToast("长度过长");
    		return;
    	}
    	try {
    		profit = Double.parseDouble(str);
    	} catch (NumberFormatException e) {
    		AppUtils.showToast("佣金值不能为空！");
    		return;
    	}
    	if(profitType == TYPE_PROFIT_PERCENT){//%
			profit += 100;
    	}
    	else{
    		profit *= 100;
    	}
    	if (mUpdateDisProductReq != null) {
			mUpdateDisProductReq.finish();
		}
		mUpdateDisProductReq = new UpdateDisProductReq();
		mUpdateDisProductReq.setFid(product.sId)
			.setOperator(profitType)
			.setProfit(profit)
			.setPid(product.fId)
			.setRequestListener(new UpdateDisProductReqListener(this, profit));
		addRequestToQueue(mUpdateDisProductReq);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_scale:
			onSelectTypeClick(TYPE_PROFIT_PERCENT);
			break;
		case R.id.tv_value:
			onSelectTypeClick(TYPE_PROFIT_VALUE);
			break;
		case R.id.btn_add_product:// 增加分销ui
			if(isModify == 1){
				upDisProduct();
			}
			else{
				addDisProduct();
			}
			break;
		default:
			break;
		}
	}
    
	/**
	 * Switches the mode: updates selection state, labels, keyboard type and the suggested range,
	 * then restores the stored value for that mode; setting the text fires the watcher, and
	 * refreshProfit plus notifyDataSetChanged are also called directly.
	 */
	private void onSelectTypeClick(int type) {
		switch (type) {
		case TYPE_PROFIT_PERCENT:// 利润比率
			profitType = TYPE_PROFIT_PERCENT;
			mProfitScaleView.setSelected(true);
			mProfitValueView.setSelected(false);
			mPriceStart.setText(R.string.suggest_price_start);
			mPriceEnd.setText(R.string.suggest_price_end);
			mSuggestTipView.setText(R.string.suggest_profit_dis_tip);
			//键盘设置
			mEdtProfit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// A suggestPriceMax of 0 means there is no suggested range, so the product's retail
			// profit ratio is shown instead.
			if (product.suggestPriceMax != 0) {
				//推荐区间最大售价 - 成本
				double max = ((product.suggestPriceMax - product.costPrice)/ product.costPrice) * 100;
				double min = ((product.suggestPriceMin - product.costPrice)/ product.costPrice) * 100;
				mSuggestValueView.setText(AppUtils.formatCommission(min)
						+ "%~" + AppUtils.formatCommission(max) + "%");
			} else {
				mSuggestValueView.setText(product.retailProfitRatio == null? "0%" : product.retailProfitRatio + "%");
			}
			// 0 is shown as an empty box rather than "0".
			if(profitPercent != 0){
				mEdtProfit.setText("" + profitPercent);
    		}
    		else{
    			mEdtProfit.setText("");
    		}
			refreshProfit();
			mAdapter.notifyDataSetChanged();
			break;
		case TYPE_PROFIT_VALUE:// 利润绝对值
			profitType = TYPE_PROFIT_VALUE;
			mProfitScaleView.setSelected(false);
			mProfitValueView.setSelected(true);
			mPriceStart.setText(R.string.suggest_price_start2);
			mPriceEnd.setText(R.string.suggest_price_end2);
			mSuggestTipView.setText(R.string.suggest_profit_dis_tip2);
			//键盘设置
			mEdtProfit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// In amount mode the suggestion is the plain price minus cost: with cost 100, min 120
			// and max 150 it shows ￥20~￥50.
			if (product.suggestPriceMax != 0) {
				double max = (product.suggestPriceMax - product.costPrice);
				double min = (product.suggestPriceMin - product.costPrice);
				mSuggestValueView.setText("￥"
						+ AppUtils.formatCommission(min) + "~￥"
						+ AppUtils.formatCommission(max));
			} else {
				mSuggestValueView.setText("￥"
						+ AppUtils.formatRatioTrimmed(
								product.retailProfit, 100));
			}
			if(profitValue != 0){
				mEdtProfit.setText("" + profitValue);
    		}
    		else{
    			mEdtProfit.setText("");
    		}
			refreshProfit();
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Handles the add response: on success it logs the analytics event with the mode, finishes,
	 * and posts the product fId with the returned data over EventBus; otherwise it shows the
	 * server's message.
	 */
	private ApiRequestListener<CommonData> mAddDisProductReqListener = new ApiRequestListener<CommonData>() {

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(CommonData result) {
			if (result.success) {
				MobclickAgent.onEvent(WeShopApplication.getApp(), "kProfitset", profitType+"");
				AppUtils.showToast("上架成功");
				finish();
				EventBus.getDefault().post(
						new LabelValuePair(product.fId,
								result.data));
			} else {
				AppUtils.showToast(result.message);
			}
		}

		@Override
		public void onError(Exception e) {
			NetErrorHandler.handleError(e, DistributionAddActivity.this);
		}

	};
	
	/**
	 * A null SKU result is ignored, so the list and stock label stay empty.
	 */
	private ApiRequestListener<SKU> mGetDisSkuReqListener = new ApiRequestListener<SKU>() {

		@Override
		public void onComplete() {

		}

		@Override
		public void onSuccess(SKU result) {
			if (result != null) {
				sku = result;
				kindList = sku.getKinds();

				initAddContainerView();
			}
		}

		@Override
		public void onError(Exception e) {
			NetErrorHandler.handleError(e, DistributionAddActivity.this);
		}

	};
	
	/**
	 * Rebuilds the top bar: a white bar with a back button under MENU_LEFT and a title.
	 */
	@Override
	public void onSimpleTopBarCreate(SimpleTopBar bar) {
		bar.clear();
		bar.setMiddleTuanLayoutVisible(false);
		bar.setMiddleTextViewVisible(true);
		bar.setBackground("#ffffff");
		bar.addLeftMenu(MENU_LEFT, R.drawable.ic_actionbar_bt_back_regular,
				0, R.drawable.ic_actionbar_bt_back_pressed);
		bar.setMiddleText(getString(R.string.dis_product_profit_title));
		bar.setTitleColorResource(R.color.colorBlack);
	}

	@Override
	public void onTopBarSelected(View v) {
		switch (v.getId()) {
		case MENU_LEFT:
			onBackPressed();
			break;
		default:
			break;
		}

	}
}
