/*
 * Lets the user edit four preset count values and stores them separately for each trade kind. The
 * kind comes from the "HyType" intent extra, and it decides which preference keys are read and
 * written: "8" uses the plain keys set_count1 to set_count4, while "6", "7" and "10" add the
 * suffixes _qq, _gjs and _xh. On creation the loadCountN methods fill the four edit fields.
 * Leaving by the header back image or the hardware back key runs saveAllCounts, which writes
 * whatever the fields then hold. Each slot has its own default (5, 10, 15, 20), used both when
 * nothing is stored and when the entered value is not positive.
 */
package com.galrero.pbmobile.trade;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;

public class PbTradeKeyBoradSettingActivity extends PbBaseActivity implements View.OnClickListener
{
    private EditText firstCountEdit;
    private EditText secondCountEdit;
    private EditText thirdCountEdit;
    private EditText fourthCountEdit;
    private ImageView backImage;
    /**
     * Trade-kind code that picks the key suffix; it is set once in onPreCreated and is never null
     * after that, so the equalsIgnoreCase calls below need no null check.
     */
    private String hyType;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        hyType = getIntent().getStringExtra("HyType");
        // When the extra is missing, the code falls back to "8", which maps to the unsuffixed
        // keys.
        if (hyType == null)
        {
            hyType = "8";
        }
        // The layout must be set before updatePageName looks up views, and showCounts needs the
        // edit fields bound there, so this order must be kept.
        setContentView(R.layout.pb_order_fixed_count_setting_activity);
        new ActivityHelper(this).init();
        updatePageName();
        showCounts();
    }

    /**
     * Binds the header views and the four count fields; showCounts and every save method depend on
     * these fields being set here.
     */
    private void updatePageName()
    {
        initHeader();
        initEditTexts();
    }

    /**
     * The back image is the only view that registers this activity as its click listener, and
     * clicking it saves before finishing.
     */
    private void initHeader()
    {
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        TextView nameTv = (TextView) findViewById(R.id.tv_public_head_middle_name);
        nameTv.setVisibility(View.VISIBLE);
        nameTv.setText(getResources().getString(R.string.IDS_SheZhi));
    }

    private void initEditTexts()
    {
        firstCountEdit = (EditText) findViewById(R.id.et_count_first);
        secondCountEdit = (EditText) findViewById(R.id.et_count_second);
        thirdCountEdit = (EditText) findViewById(R.id.et_count_third);
        fourthCountEdit = (EditText) findViewById(R.id.et_count_fourth);
    }

    /**
     * Turns each loaded int into text and puts the cursor after it, so typing adds to the end. For
     * example, a stored 15 becomes "15" with the selection at index 2.
     */
    private void showCounts()
    {
        String count1 = PbSTD.IntToString(loadCount1());
        String count2 = PbSTD.IntToString(loadCount2());
        String count3 = PbSTD.IntToString(loadCount3());
        String count4 = PbSTD.IntToString(loadCount4());

        firstCountEdit.setText(count1);
        secondCountEdit.setText(count2);
        thirdCountEdit.setText(count3);
        fourthCountEdit.setText(count4);

        firstCountEdit.setSelection(count1.length());
        secondCountEdit.setSelection(count2.length());
        thirdCountEdit.setSelection(count3.length());
        fourthCountEdit.setSelection(count4.length());
    }


    /**
     * Starts from the slot default 5 and replaces it only for a recognised code; the getInt
     * default is also 5, so a key never saved also yields 5. Any other code, such as "9", returns
     * 5 without reading preferences.
     */
    private int loadCount1()
    {
        int count1 = 5;

        if (hyType.equalsIgnoreCase("8"))
        {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1", 5);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1_qq", 5);
        }

        if (hyType.equalsIgnoreCase("7"))
        {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1_gjs", 5);
        }

        //现货交易
        if (hyType.equalsIgnoreCase("10"))
        {
            count1 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count1_xh", 5);
        }
        return count1;
    }

    /**
     * Same lookup as loadCount1 for the second slot; both the starting value and the stored-key
     * default are 10.
     */
    private int loadCount2()
    {
        int count2 = 10;

        if (hyType.equalsIgnoreCase("8"))
        {
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2", 10);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2_qq", 10);
        }

        if (hyType.equalsIgnoreCase("7"))
        {
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2_gjs", 10);
        }

        //现货交易
        if (hyType.equalsIgnoreCase("10"))
        {
            count2 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count2_xh", 10);
        }

        return count2;
    }

    /**
     * Third slot, with 15 as both the starting value and the stored-key default.
     */
    private int loadCount3()
    {
        int count3 = 15;


        if (hyType.equalsIgnoreCase("8"))
        {
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3", 15);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3_qq", 15);
        }

        if (hyType.equalsIgnoreCase("7"))
        {
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3_gjs", 15);
        }

        //现货交易
        if (hyType.equalsIgnoreCase("10"))
        {
            count3 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count3_xh", 15);
        }

        return count3;
    }

    /**
     * Fourth slot, with 20 as both the starting value and the stored-key default.
     */
    private int loadCount4()
    {
        int count4 = 20;


        if (hyType.equalsIgnoreCase("8"))
        {
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4", 20);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4_qq", 20);
        }

        if (hyType.equalsIgnoreCase("7"))
        {
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4_gjs", 20);
        }

        //现货交易
        if (hyType.equalsIgnoreCase("10"))
        {
            count4 = PbPreferenceEngine.getInstance().getInt("com.luzhengqihuo.preference.application", "set_count4_xh", 20);
        }
        return count4;
    }

    /**
     * Parses the first field and writes it under the key for the current code. A result of zero or
     * below, for example from entering 0 or -3, is replaced by 5, so this method never stores a
     * non-positive value. If hyType matches none of the four codes, nothing is written.
     */
    private void saveCount1()
    {
        int count1 = PbSTD.StringToInt(firstCountEdit.getText().toString());
        if (count1 <= 0)
            count1 = 5;

        if (hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count1", count1);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count1_qq", count1);
        }
        else if (hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count1_gjs", count1);
        }
        else if (hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count1_xh", count1);
        }
    }

    /**
     * Mirrors saveCount1 for the second field, falling back to 10.
     */
    private void saveCount2()
    {
        int count2 = PbSTD.StringToInt(secondCountEdit.getText().toString());
        if (count2 <= 0)
            count2 = 10;

        if (hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count2", count2);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count2_qq", count2);
        }
        else if (hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count2_gjs", count2);
        }
        else if (hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count2_xh", count2);
        }
    }

    /**
     * Mirrors saveCount1 for the third field, falling back to 15.
     */
    private void saveCount3()
    {
        int count3 = PbSTD.StringToInt(thirdCountEdit.getText().toString());
        if (count3 <= 0)
            count3 = 15;

        if (hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count3", count3);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count3_qq", count3);
        }
        else if (hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count3_gjs", count3);
        }
        else if (hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count3_xh", count3);
        }
    }

    /**
     * Mirrors saveCount1 for the fourth field, falling back to 20.
     */
    private void saveCount4()
    {
        int count4 = PbSTD.StringToInt(fourthCountEdit.getText().toString());
        if (count4 <= 0)
            count4 = 20;
        if (hyType.equalsIgnoreCase("8"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count4", count4);
        }
        else if (hyType.equalsIgnoreCase("6"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count4_qq", count4);
        }
        else if (hyType.equalsIgnoreCase("7"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count4_gjs", count4);
        }
        else if (hyType.equalsIgnoreCase("10"))
        {
            PbPreferenceEngine.getInstance().saveInt("com.luzhengqihuo.preference.application", "set_count4_xh", count4);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Only the header back image is handled; the counts are saved before finish so the edits
        // persist.
        if (v.getId() == backImage.getId())
        {
            saveAllCounts();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The hardware back key saves as well, and the superclass handling then runs as usual;
        // other keys pass straight through. Without this, leaving by the back key would drop the
        // edits.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            saveAllCounts();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saves each slot on its own: each call parses only its own field, so one field falling back
     * to its default does not affect the others.
     */
    private void saveAllCounts()
    {
        saveCount1();
        saveCount2();
        saveCount3();
        saveCount4();
    }
}
