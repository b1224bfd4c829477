package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

import bravevex.lonicerabook.R;

/**
 * 货币, with the state that the currency screens keep on it.
 */
public class Currency implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;
    public String name;
    /**
     * 中文名称
     */
    public String cname;
    public String symbol;
    public int icon = R.drawable.currency_icon;
    /**
     * Rate against the screen's base currency; negative when unknown.
     */
    public double rate = -1;
    /**
     * Converter value; negative shows "--".
     */
    public double value = -1;
    public boolean selected;
    public boolean isRequired;
    /**
     * Marks the "add a currency" row of a list.
     */
    public boolean isCreate;

    public Currency() {
    }

    public Currency(JSONObject jsonObject) throws JSONException {
        this.code = jsonObject.getString("code");
        this.name = jsonObject.getString("name");
        this.cname = jsonObject.getString("cname");
        this.symbol = jsonObject.getString("symbol");
        this.rate = jsonObject.getDouble("rate");
        this.value = jsonObject.getDouble("value");
        this.selected = jsonObject.getBoolean("selected");
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("name", name);
        jsonObject.put("cname", cname);
        jsonObject.put("symbol", symbol);
        jsonObject.put("rate", rate);
        jsonObject.put("value", value);
        jsonObject.put("selected", selected);
        return jsonObject;
    }

    /**
     * Copies of one currency are equal by code.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Currency && code != null && code.equals(((Currency) obj).code);
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
