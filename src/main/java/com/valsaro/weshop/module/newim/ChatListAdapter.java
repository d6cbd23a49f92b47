/*
 * Renders a chat conversation as list rows. Each ChatMessage gets a layout chosen by its message
 * type (image, product card or text) and its direction (sent or received). The message list is
 * kept as a deduplicated, sorted union of every list passed in, so each row can decide its time
 * header by comparing itself with the row above. getView builds or reuses a ViewHolder, then fills
 * time, avatar and body. Sent messages also get sending progress and a tappable error icon that
 * asks ChatActivity to resend. In text bodies, link placeholders and plain URLs become clickable
 * spans.
 */
package com.valsaro.weshop.module.newim;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsaro.im.xmppsdk.message.ChatMessage;
import com.valsaro.im.xmppsdk.message.MessageDirection;
import com.valsaro.im.xmppsdk.message.MessageStatus;
import com.valsaro.im.xmppsdk.message.body.BodyElement;
import com.valsaro.im.xmppsdk.message.body.ProductBody;
import com.valsaro.im.xmppsdk.message.body.TextBody;
import com.valsaro.im.xmppsdk.util.DateUtil;
import com.valsaro.im.xmppsdk.db.MessageDao;
import com.valsaro.weshop.ImageSize;
import com.valsaro.weshop.ImageSuffix;
import com.valsaro.weshop.R;
import com.valsaro.weshop.WeShopApplication;
import com.valsaro.weshop.base.BaseWeShopAdapter;
import com.valsaro.weshop.module.ads.Ads;
import com.valsaro.weshop.module.ads.AdsHandlerChain;
import com.valsaro.weshop.module.newim.view.ShowBigImageActivity;
import com.valsaro.weshop.module.webview.WebViewActivity;
import com.valsaro.weshop.utils.AppConfig;
import com.valsaro.weshop.utils.AppUtils;
import com.valsaro.weshop.utils.scheme.WeshopAppSchemeHandler;
import com.valsaro.weshop.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatListAdapter extends BaseWeShopAdapter<ChatMessage> {

	private boolean isGroupChat = false;

	private LayoutInflater inflater;
	private MessageDao mMessageDao;
	private String mOtherId;

	/**
	 * Offset added to the message type before scaling; it is used only in the view-tag key built
	 * in getView.
	 */
	private final int V = 31;
	private final String TAG = "ChatListAdapter";

	/**
	 * When sent messages are shown, the activity must be a ChatActivity, because the error icon's
	 * click handler casts it to that type.
	 */
	public ChatListAdapter(String otherId, Activity activity, List<ChatMessage> data, boolean isGroupChat) {
		super(activity, data);
		inflater = LayoutInflater.from(activity);
		mMessageDao = MessageDao.getInstance(activity);
		this.mOtherId = otherId;
		this.isGroupChat = isGroupChat;
	}

	/**
	 * Sorts the backing list in place, then returns the first message in that order whose status
	 * is SUCCESS. It returns null when there is none, including on an empty list.
	 */
	public ChatMessage getMinAvailableMsg(){
		Collections.sort(mData);
		for(ChatMessage msg : mData){
			if(msg.getStatus() == MessageStatus.SUCCESS){
				return msg;
			}
		}
		return null;
	}
	
	public void addNewMessages(List<ChatMessage> data){
		notifyDataSetChanged(data);
	}
	
	public void refresh(){
		// Reloads this conversation's history from the database and merges it into the current
		// rows; rows missing from the reload are kept.
		notifyDataSetChanged(mMessageDao.loadHistory(mOtherId, null, isGroupChat, false));
	}
	
	public void notifyDataSetChanged(List<ChatMessage> data){
		// The HashSet drops duplicates by ChatMessage equality. Incoming items enter the set
		// first, and HashSet keeps an existing equal element, so a message present in both lists
		// keeps its incoming copy. A null list fails here.
		Set<ChatMessage> newData = new HashSet<ChatMessage>(data);
		newData.addAll(mData);
		mData.clear();
		mData.addAll(newData);
		// handleTime relies on this natural-order sort when it compares each row with the previous
		// one.
		Collections.sort(mData);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ChatMessage chatMessage = getItem(position);
		if(chatMessage==null)
			return view;
		
		ViewHolder holder = null;
		int type = chatMessage.getMsgType();
		// The tag key mixes direction and type, so a recycled row inflated for another layout has
		// no holder under this key and is rebuilt. For example, type 1 and type 2 keys in the same
		// direction differ by 31.
		int viewType = chatMessage.getDirection().ordinal() + 2130837906
				+ (type + V) * 31;
		if (view == null || view.getTag(viewType) == null) {
			holder = new ViewHolder();
			view = creatViewByMsg(chatMessage);
			holder.avater = (CircleImageView) view.findViewById(R.id.chat_item_avata);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_time);

			// Every type other than 1 and 2, including 0 and unknown types, uses the text layout,
			// so tvCotent exists for both handleTxTMessage and handleUnKnown.
			switch (type) {
			case 1:
				holder.ivPic = (ImageView) view
						.findViewById(R.id.iv_chat_item_pic);
				// The progress bar and error icon exist only in send layouts. They are looked up
				// in every sent branch so the status block below can use them.
				if (chatMessage.getDirection() == MessageDirection.SEND) {
					holder.progressBar = (ProgressBar) view
							.findViewById(R.id.chat_item_progressBar_sending);
					holder.ivError = (ImageView) view.findViewById(R.id.iv_error_sending);
				}
				break;
			case 2:
				holder.vProduct = view.findViewById(R.id.rl_card_product);
				holder.tvProDesc = (TextView) holder.vProduct
						.findViewById(R.id.tv_product_desc);
				holder.tvProPrice = (TextView) holder.vProduct
						.findViewById(R.id.tv_product_price);
				holder.ivProduct = (ImageView) holder.vProduct
						.findViewById(R.id.iv_product_pic);
				if (chatMessage.getDirection() == MessageDirection.SEND) {
					holder.progressBar = (ProgressBar) view
							.findViewById(R.id.chat_item_progressBar_sending);
					holder.ivError = (ImageView) view.findViewById(R.id.iv_error_sending);
				}
				break;
			default:
				holder.tvCotent = (TextView) view
						.findViewById(R.id.tv_chat_item_content);
				if (chatMessage.getDirection() == MessageDirection.RECEIVE)
					holder.tvCotent.setTextColor(mActivity
							.getResources().getColor(R.color.txt_gray_color));
				else {
					holder.tvCotent.setTextColor(mActivity
							.getResources().getColor(
									R.color.txt_white_color));
					holder.progressBar = (ProgressBar) view
							.findViewById(R.id.chat_item_progressBar_sending);
					holder.ivError = (ImageView) view.findViewById(R.id.iv_error_sending);
				}
				break;
			}
			view.setTag(viewType, holder);
			view.setTag(2131558469, viewType);
		} else {
			holder = (ViewHolder) view.getTag(viewType);
		}
		
		handleTime(chatMessage.getSortKey(), holder, position);
		handleAvatar(chatMessage.getDirection(), holder);
		switch (type) {
		case 0:
			handleTxTMessage(chatMessage, holder);
			break;
		case 1:
			handleImageMessage(chatMessage, holder);
			break;
		case 2:
			handleProductMessage(chatMessage, holder);
			break;
		default:
			handleUnKnown(holder);
			break;
		}
		// This runs on every bind, including reused rows, so visibility left by a previous message
		// is reset. Both FAIL and UPLOADINGFAIL show the retry icon.
		if (chatMessage.getDirection() == MessageDirection.SEND) {
			if (chatMessage.getStatus() == MessageStatus.INPROGRESS)
				holder.progressBar.setVisibility(View.VISIBLE);
			else
				holder.progressBar.setVisibility(View.GONE);
			
			if(chatMessage.getStatus() == MessageStatus.FAIL || chatMessage.getStatus() == MessageStatus.UPLOADINGFAIL)
				holder.ivError.setVisibility(View.VISIBLE);
			else
				holder.ivError.setVisibility(View.GONE);
			
			// The listener is replaced on each bind, so it always resends the message this row
			// currently shows.
			holder.ivError.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					((ChatActivity)mActivity).resendErrorMessage(chatMessage);
				}
			});
		}
		return view;
	}
	
	private View creatViewByMsg(ChatMessage msg){
		View v = null;
		switch (msg.getMsgType()) {
		case 1:
			if (msg.getDirection() == MessageDirection.RECEIVE) {
				v = inflater.inflate(R.layout.chat_item_image_receive, null);
			} else {
				v = inflater.inflate(R.layout.chat_item_image_send, null);
			}
			break;
		case 2:
			if (msg.getDirection() == MessageDirection.RECEIVE) {
				v = inflater.inflate(R.layout.chat_item_product_receive, null);
			} else {
				v = inflater.inflate(R.layout.chat_item_product_send, null);
			}
			break;
		default:
			if (msg.getDirection() == MessageDirection.RECEIVE) {
				v = inflater.inflate(R.layout.chat_item_txt_receive, null);
			} else {
				v = inflater.inflate(R.layout.chat_item_txt_send, null);
			}
			break;
		}
		
		return v;
	}
	
	/**
	 * Position 0 always shows its day label. A later row shows one only when
	 * DateUtil.isCloseEnough finds its sort key not close to the previous row's, so a burst of
	 * messages shares one header.
	 */
	private void handleTime(String key, ViewHolder holder, int position){
		if (position == 0) {
			holder.tvTime.setText(DateUtil.formatRelativeDay(key));
			holder.tvTime.setVisibility(View.VISIBLE);
		} else {
			if (DateUtil.isCloseEnough(key, getItem(position - 1).getSortKey())) {
				holder.tvTime.setVisibility(View.GONE);
			} else {
				holder.tvTime.setText(DateUtil.formatRelativeDay(key));
				holder.tvTime.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void handleAvatar(MessageDirection direction, ViewHolder holder){
		if (direction == MessageDirection.RECEIVE) {
			// With no avatar URL set through setVater, no load starts and a reused row keeps its
			// earlier image.
			if(!TextUtils.isEmpty(otherVater))
				WeShopApplication.getApp().loadImage(otherVater,
						holder.avater, ImageSuffix.Small,ImageSize.Avatar_240_240);
		} else {
			if(!TextUtils.isEmpty(myVater))
				WeShopApplication.getApp().loadImage(myVater,
						holder.avater, ImageSuffix.Small,ImageSize.Avatar_240_240);
		}
	}
	
	private void handleTxTMessage(ChatMessage chatMessage, ViewHolder holder){
		// Joins all text bodies into one string. A link body (type 2) becomes a placeholder such
		// as /{{shop}}, and its URL-decoded link value, for example a%2Fb decoding to a/b, is
		// stored under that placeholder for showLinkText.
		List<BodyElement> bodys = chatMessage.getBodyList();
		if(bodys == null || bodys.isEmpty())
			return;
		StringBuilder content = new StringBuilder();
		Map<String, String> urlMap = new HashMap<String, String>();
		for (BodyElement body : bodys) {
			try {
				TextBody textBody = TextBody.fromElement(body);
				// When fromElement yields null, the method returns before setting any text, so a
				// reused row keeps its earlier content.
				if(textBody == null)
					return;
				String text = textBody.getText();
				if (!TextUtils.isEmpty(text)) {
					if(textBody.getType() == 2){
						String label = "/{{" + text + "}}";;
						content.append(label);
						// Two links with the same label share one map key, so the later link value
						// wins.
						urlMap.put(label, URLDecoder.decode(textBody.getLinkValue(), "utf-8"));
					}
					else{
						content.append(text);
					}
				}
			} catch (Exception e) {
				// A body that fails to parse or decode is skipped, and the remaining bodies are
				// still joined.
				e.printStackTrace();
			}
		}

		SpannableStringBuilder sb = SpannableStringBuilder.valueOf(content);
		if(!TextUtils.isEmpty(sb)){
			// Placeholders are resolved first, so URL detection runs on the final visible text.
			sb = showLinkText(sb, urlMap);
			sb = showClickUrl(sb, chatMessage.getDirection());
			holder.tvCotent.setText(sb);
			holder.tvCotent.setMovementMethod(LinkMovementMethod.getInstance());
		}
	
	}
	
	/**图片消息处理*/
	private void handleImageMessage(ChatMessage chatMessage, ViewHolder holder){
		final String path = chatMessage.getMediaPath();
		final String url = chatMessage.getUrl();
		// An existing local file is preferred. Otherwise the remote thumbnail is loaded by
		// appending !imthumb.jpg to the URL. With neither, the image view is left unchanged.
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			String str = "file://" + path;
			Log.d(TAG, "加载原图： " + path);
			ImageLoader.getInstance()
					.displayImage(str, holder.ivPic, WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120));
		} else if(!TextUtils.isEmpty(url)){
			String str = url + "!imthumb.jpg";
			Log.d(TAG, "加载缩略图： " + str);
			ImageLoader.getInstance()
					.displayImage(str, holder.ivPic, WeShopApplication.getApp().getImageOptions(ImageSize.Square_120_120));
		}
		
		// Both paths are passed to the viewer, even when one of them is empty.
		holder.ivPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ShowBigImageActivity.class);
                intent.putExtra("localpath", path);
                intent.putExtra("remotepath", url);
                mActivity.startActivity(intent);
			}
		});
	}
	
	/**商品信息处理*/
	private void handleProductMessage(ChatMessage chatMessage, ViewHolder holder){
		List<BodyElement> bodys = chatMessage.getBodyList();
		if(bodys == null || bodys.isEmpty())
			return;
		// Only the first body is read as the product card.
		BodyElement body = bodys.get(0);
		try {
			ProductBody productBody = ProductBody.fromElement(body);
			String desc = productBody.getDesc();
			String price = productBody.getPrice();
			// An empty description or price leaves that field unchanged.
			if(!TextUtils.isEmpty(desc))
				holder.tvProDesc.setText(desc);
			if(!TextUtils.isEmpty(price))
				holder.tvProPrice.setText(price);
			if (!TextUtils.isEmpty(productBody.getUrl()))
				WeShopApplication.getApp().loadImage(productBody.getUrl(),
						holder.ivProduct, ImageSuffix.Small, ImageSize.Square_120_120);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**未处理消息*/
	private void handleUnKnown(ViewHolder holder){
		// Shown for message types this adapter does not handle, asking the user to upgrade to the
		// latest version.
		holder.tvCotent.setText("消息版本过高，请升级到最新版本");
	}

	static class ViewHolder {
		CircleImageView avater;
		TextView tvTime;
		TextView tvCotent;
		ImageView ivPic;
		ImageView ivError;

		View vProduct;
		TextView tvProDesc;
		TextView tvProPrice;
		ImageView ivProduct;

		ProgressBar progressBar;
	}
	
	private SpannableStringBuilder showLinkText(final SpannableStringBuilder sb, final Map<String, String> map){
		try {
			// The reluctant match makes /{{a}} x /{{b}} yield two placeholders, not one spanning
			// both.
			Pattern p = Pattern.compile("/\\{\\{.+?\\}\\}");
			Matcher m = p.matcher(sb);
			while(m.find()){
				String str = m.group(0);
				final String url = map.get(str);
				// Strips the 3-character prefix /{{ and the 2-character suffix }}.
				String name = str.substring(3, str.length() - 2);
				int start = m.start();
				int end = m.end();
				sb.replace(start, end, name);
				// The replacement shortens the text, so the matcher restarts on the edited
				// builder. Names already replaced no longer match, so the next find reaches the
				// next placeholder.
				m.reset(sb);
				// The span ends at end minus 5, where the visible name now stops: /{{ab}} at 0 to
				// 7 becomes ab at 0 to 2, and 7 - 6 + 1 = 2.
				sb.setSpan(new ClickableSpan() {
					
					@Override
					public void onClick(View widget) {
						Ads ads = new Ads();
						ads.target = url;
						// Tapping passes the decoded link to the ads handler chain as an Ads
						// target.
						AdsHandlerChain.getHandlerChain().handleAds(ads, null, mActivity);
					}
					
					public void updateDrawState(TextPaint ds) {
						ds.setColor(mActivity.getResources().getColor(R.color.link_color));
						ds.setUnderlineText(true);
					};
				}, start, end - 6 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb;
	}
	
	private SpannableStringBuilder showClickUrl(final SpannableStringBuilder sb, final MessageDirection direction){
		String patternUrl = AppConfig.getInstance().getUrlPattern();
		// Generic URLs get a span that only shows a not-supported toast. The configured pattern
		// below then adds spans that actually open links.
		Pattern p = Pattern.compile("(http|ftp|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?");
		Matcher m = p.matcher(sb);
		Pattern pp = Pattern.compile(patternUrl);
		Matcher mm = pp.matcher(sb);
		try{
			while (m.find()) {
				final String url = m.group(0);
				if(TextUtils.isEmpty(url))
					continue;
				// The first match containing store.example ends this pass, so neither it nor any
				// later generic URL gets a toast span.
				if (url.contains("store.example"))
					break;
				int start = m.start();
				int end = m.end();
				sb.setSpan(new ClickableSpan() {

					public void onClick(View widget) {
						AppUtils.showToast("对不起，暂不支持此链接跳转");
					}

					public void updateDrawState(TextPaint ds) {
						if(direction == MessageDirection.RECEIVE)
							ds.setColor(mActivity.getResources().getColor(R.color.txt_gray_color));
						else
							ds.setColor(mActivity.getResources().getColor(R.color.txt_white_color));
						
						ds.setUnderlineText(true);
					};
				}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			// Matches of the configured pattern get their own spans, which may overlap spans from
			// the generic pass.
			while (mm.find()) {
				final String url = mm.group(0);
				if (!TextUtils.isEmpty(url)) {
					int start = mm.start();
					int end = mm.end();
					sb.setSpan(new ClickableSpan() {

						public void onClick(View widget) {
							WeshopAppSchemeHandler handler = new WeshopAppSchemeHandler();
							// App-scheme URLs are handled inside the app. If the URL does not
							// match the scheme or handleUrl reports false, it opens in
							// WebViewActivity.
							boolean isScheme = handler.matchUrl(url);
							if (isScheme) {
								isScheme = handler.handleUrl(url,
										widget.getContext());
							}
							if (!isScheme) {
								Intent intent = new Intent(
										widget.getContext(),
										WebViewActivity.class);
								intent.putExtra("url", url);
								widget.getContext().startActivity(intent);
							}
						}

						public void updateDrawState(TextPaint ds) {
							if (direction == MessageDirection.RECEIVE)
								ds.setColor(mActivity.getResources().getColor(R.color.txt_gray_color));
							else
								ds.setColor(mActivity.getResources().getColor(R.color.txt_white_color));
							ds.setUnderlineText(true);
						};
					}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Any exception is printed, and the builder is still returned with the spans added so
			// far.
			return sb;
		}
	}

	private String otherVater;
	private String myVater;

	/**
	 * Must be called before rows are bound for avatars to show.
	 */
	public void setVater(String myVater, String otherVater) {
		this.myVater = myVater;
		this.otherVater = otherVater;

	}

}
