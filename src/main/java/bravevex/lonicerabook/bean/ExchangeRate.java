package bravevex.lonicerabook.bean;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bravevex.android.sdk.http.ResponseListener;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.request.currency.ExchangeRateRequest;
import bravevex.lonicerabook.utils.IOUtils;

/**
 * 汇率表: the rates of currencies against one base. Its text is the base code on the first line,
 * then one quote a line as the rate service sends them, e.g. "USDEUR=X",0.91,"1/5/2018","4:00pm".
 */
public class ExchangeRate {
    private static final String FILE_NAME = "ExchangeRate.csv";

    public String base;
    /**
     * Units of each currency for one unit of base; the base itself is 1.
     */
    public final Map<String, Double> rateMap = new LinkedHashMap<>();

    /**
     * The table last fetched, else the one shipped in the assets.
     */
    public static ExchangeRate getLocalExchangeRate(Context context) throws IOException {
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            return createFromFile(file.getAbsolutePath());
        }
        return createFromInputStream(context.getAssets().open(FILE_NAME));
    }

    public static ExchangeRate createFromFile(String path) throws IOException {
        return createFromString(IOUtils.readString(new File(path), "utf-8"));
    }

    public static ExchangeRate createFromInputStream(InputStream in) throws IOException {
        return createFromString(IOUtils.readString(in, "utf-8"));
    }

    /**
     * Quotes without a number (the service sends N/A for unknown pairs) are skipped.
     */
    public static ExchangeRate createFromString(String text) throws IOException {
        String[] lines = text.trim().split("\\s*\\n\\s*");
        if (lines[0].length() != 3) {
            throw new IOException("no base currency: " + lines[0]);
        }
        ExchangeRate er = new ExchangeRate();
        er.base = lines[0].toUpperCase();
        er.rateMap.put(er.base, 1d);
        for (int i = 1; i < lines.length; i++) {
            String[] fields = lines[i].replace("\"", "").split(",");
            if (fields.length < 2 || fields[0].length() < 6) {
                continue;
            }
            try {
                er.rateMap.put(fields[0].substring(3, 6).toUpperCase(), Double.valueOf(fields[1]));
            } catch (NumberFormatException e) {
                // N/A
            }
        }
        return er;
    }

    public void saveToCSV(String path) throws IOException {
        StringBuilder sb = new StringBuilder(base).append('\n');
        for (Map.Entry<String, Double> entry : rateMap.entrySet()) {
            sb.append('"').append(base).append(entry.getKey()).append("=X\",").append(entry.getValue()).append('\n');
        }
        IOUtils.writeString(new File(path), sb.toString(), "utf-8");
    }

    /**
     * Units of code for one unit of base; -1 when unknown.
     */
    public double getRate(String code) {
        Double rate = code == null ? null : rateMap.get(code.toUpperCase());
        return rate == null || rate <= 0 ? -1 : rate;
    }

    /**
     * Units of to for one unit of from; -1 when either is unknown.
     */
    public double getRate(String from, String to) {
        double fromRate = getRate(from);
        double toRate = getRate(to);
        return fromRate < 0 || toRate < 0 ? -1 : toRate / fromRate;
    }

    public static void setCurrencyExchangeRate(List<Currency> currencies, ExchangeRate er, String base) {
        for (int i = 0; i < currencies.size(); i++) {
            currencies.get(i).rate = er.getRate(base, currencies.get(i).code);
        }
    }

    /**
     * Fetches the rates of all offered currencies against base in the background and saves them
     * as the local table. Failures are silent.
     */
    public static void updateRate(final Context context, final String base) {
        ExchangeRateRequest req = new ExchangeRateRequest();
        req.setCurrencies(base, Currencies.getOrderCurrencies(context));
        req.setResponseListener(new ResponseListener<String>() {
            @Override
            public void onResponse(int responseCode, String result, Exception e) {
                if (responseCode != 200 || result == null) {
                    return;
                }
                try {
                    createFromString(base + "\n" + result)
                            .saveToCSV(new File(context.getFilesDir(), FILE_NAME).getAbsolutePath());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
        Transport.send(req);
    }
}
