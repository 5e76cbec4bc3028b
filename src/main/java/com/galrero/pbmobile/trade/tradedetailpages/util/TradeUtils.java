/*
 * Static helpers for the trade pages: emptiness checks, price and number formatting, day counts
 * between yyyy-MM-dd dates, and rendering of order fields read by numeric keys from JSON. They
 * also hide the keyboard and calculate profit. daysBetween and daysSince share one lazily built
 * SimpleDateFormat. formatOrderPrice builds on formatPrice, which relies on isNumeric and
 * getIntegerPart. getPriceDecimals supplies a decimal count that these formatters accept.
 */
package com.galrero.pbmobile.trade.tradedetailpages.util;

import net.minidev.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbNameTable;
import com.galrero.uimanager.data.PbNameTableItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.format.OrderFlags;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TradeUtils {
    /**
     * Created on first use by ensureDateFormat, which each date helper calls before touching it.
     */
    private static SimpleDateFormat dateFormat = null;
    public static boolean isListEmpty(List list) {
        return list == null || list.size() < 1;
    }

    public static boolean isArrayEmpty(Object[] objects) {
        return objects == null || objects.length == 0;
    }

    /**
     * Empty or null input gives "". A value PbSTD.StringToValue reads as 0 gives "0.00" whatever
     * the precision. Precision 0 truncates, so "12.9" becomes "12", and a positive precision
     * rounds with DecimalFormat. Non-numeric input or a negative precision comes back unchanged.
     */
    public static String formatPrice(String price, int precision) {
        if (TextUtils.isEmpty(price)) {
            price = "";
        } else {
            if (precision >= 0 && isNumeric(price)&&!price.equalsIgnoreCase("null")) {
                if (PbSTD.StringToValue(price) == 0) {
                    price = "0.00";
                } else {
                    // The pattern gets one "0" per decimal place: precision 3 gives "0.000", so
                    // 1.5 becomes "1.500".
                    String pricise_proto = "0.";
                    try {
                        if (precision == 0) {
                            price = getIntegerPart(price);
                        } else {
                            for (int decimal_i = 0; decimal_i < precision; decimal_i++) {
                                pricise_proto = pricise_proto + "0";
                            }
                            DecimalFormat decimalFormat = new DecimalFormat(pricise_proto);
                            price = decimalFormat.format(PbSTD.StringToDouble(price));
                        }
                    } catch (Exception e) {
                        // On any formatting error, price keeps its input value.
                        e.printStackTrace();
                    }
                }
            }
        }
        return price;
    }


    /**
     * Both dates are parsed as yyyy-MM-dd, and the millisecond difference is truncated to whole
     * days and negated, so the result is smdate minus bdate. If smdate is three days after bdate,
     * it returns 3. A parse failure returns -1, the same as a real one-day gap the other way.
     */
    public static int daysBetween(String smdate, String bdate)
    {
        int days = -1;
        try {
            ensureDateFormat();
            Date sdate = dateFormat.parse(smdate);
            Date edate = dateFormat.parse(bdate);
            days=(int)((edate.getTime()-sdate.getTime())/(1000*3600*24));
            days = -days;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * Days from today until date: tomorrow gives 1 and yesterday -1.
     */
    public static int daysSince(String date)
    {
        // Needed here because format is called before daysBetween would create the formatter.
        // Without it, the first call would hit a null.
        ensureDateFormat();
        return daysBetween(date, dateFormat.format(new Date()));
    }

    private static void ensureDateFormat()
    {
        if (dateFormat == null) {
            dateFormat  = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        }
    }

    /**
     * The string needs an optional minus and at least one digit at the start: "-3.2" and "15"
     * pass, while ".5", "" and null give false.
     */
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        } else {
            // 该正则表达式可以匹配所有的数字 包括负数
            Pattern pattern = Pattern.compile("-?[0-9]+.*[0-9]*");
            Matcher isNum = pattern.matcher(str);
            return isNum.matches();
        }
    }

    public static String formatThousands(String s) {
        double d = PbSTD.StringToDouble(s);
        // Groups thousands and keeps up to two decimals, dropping trailing zeros: 1234567.5
        // becomes "1,234,567.5". Separators follow the default locale.
        return new DecimalFormat("#,###.##").format(d);
    }

    public static void hideKeyboard(EditText editText, Activity activity) {
        InputMethodManager inputManger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManger.isActive()) {
            inputManger.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns 0 without reading json when either buffer is null. Otherwise the code and market are
     * read from keys "63" and "54", and PbTradeData fills the buffers and gives the result.
     */
    public static int convertMarketAndCode(JSONObject json, StringBuffer market, StringBuffer code) {
        int result = 0;
        if (market != null && code != null) {
            String marketCode = json.getAsString("63");
            String tradeMarket = json.getAsString("54");
            result = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, marketCode, market, code);
        }
        return result;
    }

    /**
     * Codes "0", "1" and "2" map to the open, close and close-today labels. Anything else, null
     * included, gives "".
     */
    public static String getOffsetText(String offset) {
        String offsetText = "";
        if (String.valueOf('0').equalsIgnoreCase(offset)) {
            offsetText = "开";
        } else if (String.valueOf('1').equalsIgnoreCase(offset)) {
            offsetText = "平";
        } else if (String.valueOf('2').equalsIgnoreCase(offset)) {
            offsetText = "平今";
        }
        return offsetText;
    }

    public static void bindSideAndOffset(TextView sideAction, JSONObject json) {
        if (sideAction != null && json != null) {
            String side = json.getAsString("112");
            String offsetFlag = json.getAsString("117");
            offsetFlag = getOffsetText(offsetFlag);
            String bsText;
            boolean isBuy = false;
            // Only "0" is buy, and any other side, null included, is shown as sell. Side "0" with
            // offset "1" gives "买平" in pb_color2.
            if (String.valueOf('0').equalsIgnoreCase(side)) {
                bsText = "买";
                isBuy = true;
            } else {
                bsText = "卖";
                isBuy = false;
            }
            if (isBuy) {
                sideAction.setTextColor(sideAction.getResources().getColorStateList(R.color.pb_color2));
            } else {
                sideAction.setTextColor(sideAction.getResources().getColorStateList(R.color.pb_color3));
            }
            sideAction.setText(bsText + offsetFlag);
        }
    }

    public static int getPriceDecimals(int market, String code) {
        PbNameTableItem pbNameTableItem = new PbNameTableItem();
        PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable((short) market);
        // Falls back to 0 decimals when the market has no name table or the code is not in it, and
        // formatPrice truncates to whole numbers at precision 0.
        boolean success = nameTable != null && nameTable.getItemData(pbNameTableItem, market, code);
        return success ? (int) pbNameTableItem.PriceDecimal : 0;
    }

    public static String formatOrderPrice(JSONObject orderData, int priceDecimal) {
        String priceText = "----";
        if (orderData == null) {
            return priceText;
        }
        String orderType = orderData.getAsString("40");
        String price = orderData.getAsString("129");
        price = formatPrice(price, priceDecimal);
        if (TextUtils.isEmpty(orderType)) {
            return price;
        }
        String execFlag = orderData.getAsString("41");
        String validity = orderData.getAsString("42");
        // Type "2" shows the price, with " FOK" or " FAK" appended when the execution flag is
        // immediate and the validity matches. Any other non-empty type shows "市价" without a price.
        // A missing type shows the bare formatted price, and null data gives "----".
        if (orderType.equalsIgnoreCase(String.valueOf('2'))) {
            boolean fdFlag = String.valueOf(OrderFlags.EXEC_FLAG_IMMEDIATE).equalsIgnoreCase(execFlag) && String.valueOf(OrderFlags.VALIDITY_FOK).equalsIgnoreCase(validity);
            boolean faFlag = String.valueOf(OrderFlags.EXEC_FLAG_IMMEDIATE).equalsIgnoreCase(execFlag) && String.valueOf(OrderFlags.VALIDITY_FAK).equalsIgnoreCase(validity);
            if (fdFlag) {
                priceText = price + " FOK";
            } else if (faFlag) {
                priceText = price + " FAK";
            } else {
                priceText = price;
            }
        } else {
            priceText = "市价";
        }
        return priceText;
    }

    public static String getIntegerPart(String value) {
        if (TextUtils.isEmpty(value) || !isNumeric(value)) {
            return "----";
        }
        // Truncates rather than rounds: "-12.7" gives "-12". A leading dot never reaches here,
        // because isNumeric rejects it.
        if (value.indexOf(".") > 0) {
            value = value.split("\\.")[0];
        }
        return value;
    }

    public static String calculateProfit(boolean isBuyDirection, String currentPrice, String openPrice, String volume,String tick) {
        String value = "--";
        try {
            // BigDecimal keeps the arithmetic exact. A buy gives (current - open) x volume x tick,
            // and a sell reverses the subtraction. A buy at open 100, current 105, volume 2 and
            // tick 10 gives "100". Any null or non-numeric argument makes a constructor throw and
            // yields "--".
            BigDecimal currentPriceDecimal = new BigDecimal(currentPrice);
            BigDecimal openPriceDecimal = new BigDecimal(openPrice);
            BigDecimal volumeDecimal = new BigDecimal(volume);
            BigDecimal tickDecimal = new BigDecimal(tick);
            if (isBuyDirection) {
                value = currentPriceDecimal.subtract(openPriceDecimal).multiply(volumeDecimal).multiply(tickDecimal).toPlainString();
            } else {
                value = openPriceDecimal.subtract(currentPriceDecimal).multiply(volumeDecimal).multiply(tickDecimal).toPlainString();
            }
        } catch (Exception e) {
            value = "--";
        }
        return value;
    }

}
