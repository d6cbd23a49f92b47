/*
 * Carries a product card as five string fields that travel as attributes of a product element.
 * toElement writes them and fromElement reads them back under the same attribute names. Renaming a
 * key on only one side breaks the round trip.
 */
package com.valsaro.im.xmppsdk.message.body;

public class ProductBody extends MessageBody {

	String productId;
	String price;// 价格
	String url;// 图片url
	String desc;// 商品介绍
	String scheme;// 跳转链接
	
	public ProductBody() {
		setTag("product");
	}
	
	public ProductBody(String productId, String price, String url, String desc, String scheme) {
		this.productId = productId;
		this.price = price;
		this.url = url;
		this.desc = desc;
		this.scheme = scheme;
	}
	
	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	@Override
	public BodyElement toElement() {
		// Null field values are passed through unchanged into the attribute map.
		BodyElement e = new BodyElement("product");
		e.putAttribute("productId", productId);
		e.putAttribute("price", price);
		e.putAttribute("url", url);
		e.putAttribute("desc", desc);
		e.putAttribute("scheme", scheme);
		return e;
	}

	/**
	 * Any attribute missing from the element comes back as a null field.
	 */
	public static ProductBody fromElement(BodyElement bodyElement) {
		ProductBody p = new ProductBody();
		p.setProductId(bodyElement.getAttribute("productId"));
		p.setUrl(bodyElement.getAttribute("url"));
		p.setDesc(bodyElement.getAttribute("desc"));
		p.setPrice(bodyElement.getAttribute("price"));
		p.setScheme(bodyElement.getAttribute("scheme"));
		return p;
	}
	
}
