/*
 * Builds an unencrypted request for a quote listing from a fixed external host. It asks for the
 * rate from one base currency to each of the given currencies and returns the raw response body as
 * a string.
 */
package bravevex.lonicerabook.request.currency;

import android.text.TextUtils;

import java.util.List;

import bravevex.android.sdk.http.Request;
import bravevex.lonicerabook.bean.Currency;

/**
 * 汇率查询接口
 * 
 * 
 */
public class ExchangeRateRequest extends Request<String> {

	public ExchangeRateRequest() {
		setEncrypted(false);
		addParam("f", "sl1d1t1");
	}

	/**
	 * Joins one "s" symbol per currency, with both codes upper-cased and the base first; e.g. base
	 * "usd" with EUR and jpy gives "USDEUR=X,USDJPY=X". Throws IllegalArgumentException on an
	 * empty base code or a null or empty list.
	 */
	public void setCurrencies(String baseCurrencyCode, List<Currency> currencies) {
		if (TextUtils.isEmpty(baseCurrencyCode) || currencies == null || currencies.isEmpty()) {
			throw new IllegalArgumentException("No currencies");
		}

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < currencies.size(); i++) {
			builder.append(baseCurrencyCode.toUpperCase() + currencies.get(i).code.toUpperCase() + "=X");
			if (i < currencies.size() - 1) {
				builder.append(",");
			}
		}
		addParam("s", builder.toString());
	}

	@Override
	public String getPath() {
		return "/d/quotes.csv";
	}

	@Override
	public String getHost() {
		return "http://download.finance.yahoo.com";
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public String createFrom(int resultCode, byte[] data) throws Exception {
		// Decodes with the platform default charset and leaves parsing to the caller.
		return new String(data);
	}

}
