/*
 * Robolectric tests of the exchange-rate list, the rate refresh, the desktop shortcut, and the
 * currency converter with its chooser and calculator. The helpers open the rates screen from
 * settings, build a converter and feed it a chooser result, and read any list row by binding a
 * fresh view holder. Network refreshes run against a StandInServer started through AppHost, and
 * their outcome is awaited through the latest toast text. Results between activities are handed
 * back by hand with receiveResult, because Robolectric does not route them between separately
 * built activities.
 */
package bravevex.lonicerabook.activity.currency;

import static bravevex.lonicerabook.Screens.action;
import static bravevex.lonicerabook.Screens.clickRow;
import static bravevex.lonicerabook.Screens.menu;
import static bravevex.lonicerabook.Screens.next;
import static bravevex.lonicerabook.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.calculator.CalculatorActivity;
import bravevex.lonicerabook.Screens;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    /** Row at position of a screen's currency list, as its adapter binds it. */
    static View row(Activity screen, int position) {
        // Creating a holder of view type 0 and binding it reads a row's content at any position,
        // whether or not it is laid out on screen.
        RecyclerView lv = (RecyclerView) screen.findViewById(R.id.currency_lv);
        RecyclerView.Adapter adapter = lv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(lv, 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static ExchangeRateActivity exchangeRates() {
        // Opens settings, taps the exchange-rate entry by its label, and builds the activity that
        // the tap started.
        Activity settings = Screens.settings();
        clickRow(settings, R.id.options_lv, R.string.setting_exchange_rate);
        return next(settings, ExchangeRateActivity.class);
    }

    /** The converter, after the currency of that name was ticked in its chooser. */
    static CurrencyConverterActivity converterAfterChoosing(String name) {
        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrencyConverterActivity.class)).setup().get();
        // The add menu starts the chooser. Its intent is captured so the chooser can be built from
        // it, and so the result can later be matched back to the request.
        menu(converter, R.string.com_add);
        Intent choose = shadowOf(converter).getNextStartedActivity();
        CurrencyChooserActivity chooser = Robolectric.buildActivity(CurrencyChooserActivity.class, choose).setup().get();
        clickRow(chooser, R.id.currency_lv, name);
        action(chooser, R.string.com_done);
        // Pressing done must finish the chooser, otherwise its result would not be final.
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result code and intent to the converter as the answer to the
        // captured request.
        shadowOf(converter).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return converter;
    }

    @Test
    public void ratesUpdateFromTheRateService() throws Exception {
        ExchangeRateActivity rates = exchangeRates();
        assertEquals("USD", text(row(rates, 0), R.id.symbol_tv));
        assertEquals("CNY", text(row(rates, 1), R.id.symbol_tv));
        // Before any refresh the list shows the rates it starts with, here 6.4900 for CNY.
        assertEquals("6.4900", text(row(rates, 1), R.id.rate_tv));

        // The server is stopped in the finally block, so a failed wait does not leave it running
        // for later tests.
        StandInServer server = AppHost.startServer();
        try {
            menu(rates, R.string.app_refresh);
            AppHost.idleUntil(() -> rates.getString(R.string.currency_exchange_rate_updated).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppHost.stopServer(server);
        }
        // After the refresh, CNY shows 7.2400.
        assertEquals("7.2400", text(row(rates, 1), R.id.rate_tv));
        // Every currency the app offers keeps a rate.
        RecyclerView list = (RecyclerView) rates.findViewById(R.id.currency_lv);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The symbol is the failure message, and "--" is the text a row shows when it has no
            // rate.
            assertNotEquals(text(row(rates, i), R.id.symbol_tv), "--", text(row(rates, i), R.id.rate_tv));
        }
        // A successful refresh writes ExchangeRate.csv into the app's files directory. The failed
        // refresh in the next test leaves it absent.
        assertTrue(new File(rates.getFilesDir(), "ExchangeRate.csv").exists());
    }

    @Test
    public void anUnreachableRateServiceLeavesTheRatesAndSaysSo() throws Exception {
        // No server is started, so the refresh cannot connect and the toast reports the failure.
        ExchangeRateActivity rates = exchangeRates();
        menu(rates, R.string.app_refresh);
        AppHost.idleUntil(() -> rates.getString(R.string.app_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The old rate is still shown after the failed refresh.
        assertEquals("6.4900", text(row(rates, 1), R.id.rate_tv));
        assertFalse(new File(rates.getFilesDir(), "ExchangeRate.csv").exists());
    }

    @Test
    public void tappingACurrencyMakesItTheBase() {
        ExchangeRateActivity rates = exchangeRates();
        assertEquals("EUR", text(row(rates, 2), R.id.symbol_tv));
        // Tapping the EUR row saves it as the base in the user preferences, moves it to the top,
        // and recomputes the other rates against it.
        row(rates, 2).findViewById(R.id.item_ll).performClick();

        assertEquals("EUR", rates.getUserPrefsManager().getCurrencyExchangeRateBase());
        assertEquals("EUR", text(row(rates, 0), R.id.symbol_tv));
        assertEquals("1.2004801921", text(row(rates, 1), R.id.rate_tv));
        assertEquals(rates.getString(R.string.currency_as_base, "Euro"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void putOnTheDesktopMakesAShortcutThatOpensTheRatesWithoutTheEntry() {
        ExchangeRateActivity rates = exchangeRates();
        menu(rates, R.string.com_put_on_the_desktop);
        // The shortcut is requested through a broadcast, and the first recorded broadcast is the
        // install request.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals(rates.getString(R.string.currency_bohe_exchange_rate), install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        ExchangeRateActivity fromDesktop = Robolectric.buildActivity(ExchangeRateActivity.class, shortcut).setup().get();
        assertEquals(ExchangeRateActivity.class.getName(), shortcut.getComponent().getClassName());
        // Opened from the shortcut, the rates screen leaves out the put-on-the-desktop menu item.
        assertFalse(fromDesktop.containsMenu(rates.getString(R.string.com_put_on_the_desktop)));
    }

    @Test
    public void theConverterConvertsWhatTheCalculatorGivesAndKeepsIt() {
        ExchangeRateActivity rates = exchangeRates();
        menu(rates, R.string.currency_converter);
        Intent open = shadowOf(rates).getNextStartedActivity();
        ActivityController<CurrencyConverterActivity> controller = Robolectric.buildActivity(CurrencyConverterActivity.class, open).setup();
        CurrencyConverterActivity converter = controller.get();
        assertEquals("Chinese Yuan", text(row(converter, 0), R.id.name_tv));
        // The converter starts with Chinese Yuan at ¥ 100.00 in the first row.
        assertEquals("¥ 100.00", text(row(converter, 0), R.id.value_tv));

        assertEquals("US Dollar", text(row(converter, 1), R.id.name_tv));
        row(converter, 1).findViewById(R.id.item_ll).performClick();
        // Tapping a row starts the calculator for that currency. The same intent is used to return
        // the calculator's result.
        Intent calc = shadowOf(converter).getNextStartedActivity();
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, calc).setup().get();
        // Clear, then 5, then 0, then OK, enters 50 and sends it back.
        for (int key : new int[]{R.id.bt_clear, R.id.bt_05, R.id.bt_00, R.id.bt_ok}) {
            calculator.findViewById(key).performClick();
        }
        shadowOf(converter).receiveResult(calc, Activity.RESULT_OK, shadowOf(calculator).getResultIntent());
        assertEquals("$ 50.00", text(row(converter, 1), R.id.value_tv));
        // 50 US dollars at 6.49 gives ¥ 324.50.
        assertEquals("¥ 324.50", text(row(converter, 0), R.id.value_tv));

        controller.pause().stop().destroy();
        // Rebuilding from the same intent after destroy still shows 50 and 324.50, so the values
        // outlast the activity instance.
        CurrencyConverterActivity again = Robolectric.buildActivity(CurrencyConverterActivity.class, open).setup().get();
        assertEquals("$ 50.00", text(row(again, 1), R.id.value_tv));
        assertEquals("¥ 324.50", text(row(again, 0), R.id.value_tv));
    }

    @Test
    public void currenciesChosenInTheChooserJoinTheConverter() {
        CurrencyConverterActivity converter = converterAfterChoosing("New Taiwan Dollar");
        RecyclerView lv = (RecyclerView) converter.findViewById(R.id.currency_lv);
        // Choosing one more currency brings the converter to seven rows, with the new one last.
        assertEquals(7, lv.getAdapter().getItemCount());
        assertEquals("NT$ 455.7781201849", text(row(converter, 6), R.id.value_tv));
    }

    @Test
    public void droppingTheSelectedCurrencyInTheChooserSelectsTheFirstLeft() {
        // Choosing Chinese Yuan, which the converter already holds, removes it. The first currency
        // left, US Dollar, then takes the 100 value.
        CurrencyConverterActivity converter = converterAfterChoosing("Chinese Yuan");
        assertEquals("US Dollar", text(row(converter, 0), R.id.name_tv));
        assertEquals("$ 100.00", text(row(converter, 0), R.id.value_tv));
    }

    @Test
    public void theCalculatorHandsBackAHugeValueUnderACommaLocale() {
        // The German locale writes decimals with a comma. The value must survive the calculator's
        // round trip under it, and the default locale is set back to US in the finally block.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent calc = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class).putExtra("value", 2e20);
            CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, calc).setup().get();
            calculator.findViewById(R.id.bt_ok).performClick();
            // The 1e12 tolerance allows for rounding of a value as large as 2e20.
            assertEquals(2e20, shadowOf(calculator).getResultIntent().getDoubleExtra("value", 0), 1e12);
        } finally {
            Locale.setDefault(Locale.US);
        }
    }

    @Test
    public void theChooserKeepsTheConvertersMinimumOfTwo() {
        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurrencyConverterActivity.class)).setup().get();
        menu(converter, R.string.com_add);
        CurrencyChooserActivity chooser = next(converter, CurrencyChooserActivity.class);
        // After these four taps, the tap on Hong Kong Dollar is refused with the minimum-of-two
        // toast.
        for (String name : new String[]{"Chinese Yuan", "US Dollar", "Euro", "Japanese Yen"}) {
            clickRow(chooser, R.id.currency_lv, name);
        }
        clickRow(chooser, R.id.currency_lv, "Hong Kong Dollar");
        assertEquals(chooser.getString(R.string.currency_min_select_count, 2), ShadowToast.getTextOfLatestToast());
        action(chooser, R.string.com_done);
        // The "currencies" extra is an ArrayList, and it carries exactly the two currencies left
        // selected.
        assertEquals(2, ((ArrayList<?>) shadowOf(chooser).getResultIntent().getSerializableExtra("currencies")).size());
    }
}
