/*
 * Provides a price keypad shown as a full-width popup with FOK, FAK and next-step toggles. Every
 * key and toggle reports to the single click listener passed in; the caller tells keys apart by
 * view id and applies the input. The class only switches keys on or off, shows or hides them, and
 * marks them selected. priceBuffer starts as a copy of the target EditText's text, and
 * syncFromEditText refills it from a given EditText.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galrero.pbmobile.R;

public class PriceKeyboard extends PopupWindow
{
    private Button[] numberButtons;
    private Button delButton;
    private Button wcButton;
    private Button pointButton;
    private Button opponentPriceButton;
    private Button latestPriceButton;
    private Button orderPriceButton;
    private Button superPriceButton;
    private Button clearButton;

    private ImageView fokView; //fok选项
    private ImageView fakView; //fak选项
    private ImageView nextView; //下一个

    /**
     * Holds a copy of EditText text; in this class it changes only in the constructor and
     * syncFromEditText.
     */
    private StringBuffer priceBuffer;
    private EditText editText;
    private RelativeLayout priceUplay;

    private View contentView;
    private Context context;
    /**
     * One listener is shared by all keys and toggles; it is set before bindButtons runs.
     */
    private View.OnClickListener clickListener;
    private boolean showFak;

    /**
     * 用editText的内容重置价格缓存
     */
    public void syncFromEditText(EditText editText)
    {
        // Clears the buffer first so the text replaces it rather than being appended, e.g. "3.5"
        // then "4" leaves "4".
        priceBuffer.setLength(0);
        priceBuffer.append(editText.getText().toString());
    }

    public PriceKeyboard(Context context, boolean showFak, View.OnClickListener btnClick, EditText editText)
    {
        super(context);

        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //价格键盘View

        contentView = mInflater.inflate(R.layout.pb_xd_keyboard, null);

        clickListener = btnClick;
        this.showFak = showFak;
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽高
        this.setWidth(LayoutParams.MATCH_PARENT);

        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 初始化buffer信息
        priceBuffer = new StringBuffer();
        this.editText = editText;
        // The buffer starts from the field's current text, so an empty field gives an empty
        // buffer.
        priceBuffer.append(this.editText.getText().toString());

        // 绑定按钮信息
        bindButtons();
    }

    protected void bindButtons()
    {
        String widgetId = null;

        numberButtons = new Button[10];
        for (int i = 0; i < 10; i++)
        {
            // The digit keys are found by resource name, btn_price_0 to btn_price_9, so
            // numberButtons[i] is the key for digit i. Each of the ten ids must exist in the
            // layout.
            widgetId = String.format("btn_price_%d", i);

            numberButtons[i] = ((Button) contentView.findViewById(context.getResources().getIdentifier(widgetId, "id", context.getPackageName())));
            numberButtons[i].setOnClickListener(clickListener);
        }

        pointButton = (Button) contentView.findViewById(R.id.btn_price_point);
        pointButton.setOnClickListener(clickListener);

        wcButton = (Button) contentView.findViewById(R.id.btn_price_wc);
        wcButton.setOnClickListener(clickListener);

        opponentPriceButton = (Button) contentView.findViewById(R.id.btn_price_duishoujia);
        opponentPriceButton.setOnClickListener(clickListener);

        latestPriceButton = (Button) contentView.findViewById(R.id.btn_price_zuixinjia);
        latestPriceButton.setOnClickListener(clickListener);

        orderPriceButton = (Button) contentView.findViewById(R.id.btn_price_guadanjia);
        orderPriceButton.setOnClickListener(clickListener);

        superPriceButton = (Button) contentView.findViewById(R.id.btn_price_chaojia);
        superPriceButton.setOnClickListener(clickListener);

        clearButton = (Button) contentView.findViewById(R.id.btn_price_clear);
        clearButton.setOnClickListener(clickListener);

        delButton = (Button) contentView.findViewById(R.id.btn_price_del);
        delButton.setOnClickListener(clickListener);

        //fok选项
        fokView = contentView.findViewById(R.id.pb_key_fok);
        fokView.setOnClickListener(clickListener);
        //fak选项，如果不能显示就隐藏
        fakView = contentView.findViewById(R.id.pb_key_fak);
        if (showFak)
        {
            fakView.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the FAK slot's space in the layout, while setFakVisible(false) uses
            // GONE and frees it.
            fakView.setVisibility(View.INVISIBLE);
        }
        // The listener is attached even while FAK is hidden, so making it visible later needs no
        // rebinding.
        fakView.setOnClickListener(clickListener);

        nextView = contentView.findViewById(R.id.pb_key_price_sz_next);
        nextView.setOnClickListener(clickListener);
    }

    public void hideUplay()
    {
        // The view is looked up again on each call, and hiding it is not undone by any method
        // here.
        priceUplay = (RelativeLayout) contentView.findViewById(R.id.pb_qq_price_uplay);
        priceUplay.setVisibility(View.GONE);
    }

    public void setFokSelected(boolean isSelected)
    {
        fokView.setSelected(isSelected);
    }

    public void setFokVisible(boolean isVisible)
    {
        if (!isVisible)
        {
            // GONE removes the FOK toggle from the layout as well as from view.
            fokView.setVisibility(View.GONE);
        }
        else
        {
            fokView.setVisibility(View.VISIBLE);
        }
    }

    public void setFakVisible(boolean isVisible)
    {
        if (!isVisible)
        {
            fakView.setVisibility(View.GONE);
        }
        else
        {
            fakView.setVisibility(View.VISIBLE);
        }
    }

    public void setFakSelected(boolean isSelected)
    {
        fakView.setSelected(isSelected);
    }

    public void setSuperPriceEnabled(boolean enabled)
    {
        superPriceButton.setEnabled(enabled);
    }

    public boolean isSuperPriceEnabled()
    {
        return superPriceButton.isEnabled();
    }

    /**
     * A locked price (a market-type order mode) leaves only the price mode keys and done usable.
     */
    public void setPriceEditable(boolean editable)
    {
        // Only the digit, point, delete and clear keys change; the price-mode keys, done, FOK, FAK
        // and next keep their own state.
        for (Button button : numberButtons)
        {
            button.setEnabled(editable);
        }
        pointButton.setEnabled(editable);
        delButton.setEnabled(editable);
        clearButton.setEnabled(editable);
    }

    public void setPriceStepEnabled(boolean enabled)
    {
        // Disables only the next-step toggle, not the price keys.
        nextView.setEnabled(enabled);
    }
}
