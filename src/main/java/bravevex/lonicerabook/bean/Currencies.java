package bravevex.lonicerabook.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import bravevex.lonicerabook.utils.IOUtils;

/**
 * The currencies the app offers, in their default order, and the order the user saved on the
 * exchange-rate screen. Names come from the platform's currency data.
 */
public class Currencies {
    /**
     * Code and symbol of each offered currency, in the default order.
     */
    private static final String[][] CURRENCIES = {
            {"CNY", "¥"}, {"USD", "$"}, {"EUR", "€"}, {"JPY", "¥"}, {"HKD", "HK$"}, {"GBP", "£"},
            {"TWD", "NT$"}, {"KRW", "₩"}, {"AUD", "A$"}, {"CAD", "C$"}, {"SGD", "S$"}, {"CHF", "CHF"},
            {"THB", "฿"}, {"MOP", "MOP$"}, {"NZD", "NZ$"}, {"RUB", "₽"}, {"INR", "₹"}, {"MYR", "RM"},
            {"PHP", "₱"}, {"SEK", "kr"}, {"NOK", "kr"}, {"DKK", "kr"}, {"IDR", "Rp"}, {"VND", "₫"},
            {"BRL", "R$"}, {"MXN", "MX$"}, {"ZAR", "R"}, {"AED", "AED"}, {"SAR", "SAR"}, {"TRY", "₺"}};

    /**
     * The converter's default currencies.
     */
    public static final String[] primaryCurrencyCodes_short = {"CNY", "USD", "EUR", "JPY", "HKD", "GBP"};

    /**
     * A new copy for any code; a code the platform does not know gets itself as name and symbol.
     */
    public static Currency getCurrency(Context context, String code) {
        Currency currency = new Currency();
        currency.code = code;
        currency.name = code;
        currency.cname = code;
        currency.symbol = code;
        for (String[] item : CURRENCIES) {
            if (item[0].equalsIgnoreCase(code)) {
                currency.symbol = item[1];
            }
        }
        try {
            java.util.Currency platform = java.util.Currency.getInstance(code);
            currency.name = platform.getDisplayName(Locale.ENGLISH);
            currency.cname = platform.getDisplayName(Locale.SIMPLIFIED_CHINESE);
            if (code.equals(currency.symbol)) {
                currency.symbol = platform.getSymbol(Locale.US);
            }
        } catch (RuntimeException e) {
            // null or not an ISO 4217 code: keep the code
        }
        return currency;
    }

    /**
     * The currency of the device's locale; US dollars, the app's default base, for a locale without
     * a supported country, for which the platform throws.
     */
    public static String getLocaleCurrencyCode() {
        try {
            return java.util.Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return "USD";
        }
    }

    public static ArrayList<Currency> getCurrencies(Context context, List<String> codes) {
        ArrayList<Currency> currencies = new ArrayList<>();
        for (int i = 0; codes != null && i < codes.size(); i++) {
            currencies.add(getCurrency(context, codes.get(i)));
        }
        return currencies;
    }

    public static List<Currency> getPrimaryCurrencies(Context context, String[] codes) {
        return getCurrencies(context, Arrays.asList(codes));
    }

    public static List<Currency> getOrderCurrencies(Context context) {
        List<String> codes = new ArrayList<>();
        for (String[] item : CURRENCIES) {
            codes.add(item[0]);
        }
        return getCurrencies(context, codes);
    }

    public static boolean isCacheExists(Context context) {
        return getCacheFile(context).exists();
    }

    /**
     * The saved order, with the rates and flags saved with it; null if it can't be read.
     */
    public static List<Currency> getCacheCurrencies(Context context) {
        try {
            JSONArray array = new JSONArray(IOUtils.readString(getCacheFile(context), "utf-8"));
            List<Currency> currencies = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                currencies.add(new Currency(array.getJSONObject(i)));
            }
            return currencies;
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void updateCacheCurrencies(Context context, List<Currency> currencies) {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < currencies.size(); i++) {
                array.put(currencies.get(i).toJSONObject());
            }
            IOUtils.writeString(getCacheFile(context), array.toString(), "utf-8");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private static File getCacheFile(Context context) {
        return new File(context.getFilesDir(), "currencies.json");
    }
}
