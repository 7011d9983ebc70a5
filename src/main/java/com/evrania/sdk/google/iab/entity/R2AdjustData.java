/*
 * Holds one tracking record: product ID, token and amount. toContenValues and
 * buildR2AdjustDataFromCursor map it to and from database rows with the columns
 * "google_product_id", "token" and "amount", so those names must match in both methods.
 */
package com.evrania.sdk.google.iab.entity;

import android.content.ContentValues;
import android.database.Cursor;

public class R2AdjustData {

	private String productId;

	private String trackToken;

	private double trackAmount;

	public R2AdjustData() {
		super();
		this.productId = "";
		this.trackToken = "";
		this.trackAmount = 0D;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getTrackToken() {
		return trackToken;
	}

	public void setTrackToken(String trackToken) {
		this.trackToken = trackToken;
	}

	public double getTrackAmount() {
		return trackAmount;
	}

	public void setTrackAmount(double trackAmount) {
		this.trackAmount = trackAmount;
	}

	/**
	 * Matches on product ID alone; an other with a null or empty ID is never equal, even when this
	 * object's ID is also empty.
	 */
	public boolean isEqualsTo(final R2AdjustData other) {
		if (other == null) {
			return false;
		}
		String otherProductId = other.getProductId();
		if (otherProductId == null || "".equals(otherProductId)) {
			return false;
		}
		return otherProductId.equals(this.productId);
	}
	
	/**
	 * A record with no product ID or no token counts as empty; the amount is not checked, so 0 is
	 * allowed.
	 */
	public boolean isEmpty(){
		if (productId == null || "".equals(productId)) {
			return true;
		}
		if (trackToken == null || "".equals(trackToken)) {
			return true;
		}
		
		return false;
	}

	public ContentValues toContenValues() {
		ContentValues values = new ContentValues();
        values.put("google_product_id", productId);
        values.put("token", trackToken);
        values.put("amount", trackAmount);
        return values;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must have moved it there; only
	 * the after-last case is rejected here.
	 */
	public static R2AdjustData buildR2AdjustDataFromCursor(final Cursor cursor) {
		if (cursor == null || cursor.isAfterLast())
			return null;

		try {
			R2AdjustData data = new R2AdjustData();
			int index = 0;
			index = cursor.getColumnIndex("google_product_id");
			// A missing column leaves the constructor default ("" or 0) instead of failing.
			if (index >= 0) {
				data.setProductId(cursor.getString(index));
			}
			index = cursor.getColumnIndex("token");
			if (index >= 0) {
				data.setTrackToken(cursor.getString(index));
			}
			index = cursor.getColumnIndex("amount");
			if (index >= 0) {
				data.setTrackAmount(cursor.getDouble(index));
			}
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "R2AdjustData [productId=" + productId + ", trackToken="
				+ trackToken + ", trackAmount=" + trackAmount + "]";
	}
	
	

}
