/*
 * Builds the pages of a ViewPager intro: each position shows one image from introImages, and the
 * last position uses its own layout that also holds a row of buttons. The buttons come from the
 * introButtons entries, or a fixed pair when there are none, and each one reports a function id to
 * the IntroButtonListener given to setListener. Pages are created on demand in instantiateItem and
 * removed in destroyItem, with the page View itself used as the pager's key object.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;

public class IntroPagerAdapter extends PagerAdapter {

    /**
     * Read when a button is clicked, not when it is built, so a listener set after the pages exist
     * still gets the clicks; while it is null, clicks are ignored.
     */
    IntroButtonListener listener;

    public void setListener(IntroButtonListener listener) {
        this.listener = listener;
    }

    public interface IntroButtonListener {
        void onIntroButtonClick(int funId);
    }

    Context context;
    int[] introImages;
    /**
     * Each entry has the form "drawableName|funId"; for example "btn_a|2" gives a button drawn
     * with drawable btn_a that reports 2 when clicked.
     */
    String[] introButtons;

    public IntroPagerAdapter(Context context, int[] introImages) {
        this.context = context;
        // A null array leaves introImages unassigned instead of replacing it.
        if (introImages != null) {
            this.introImages = introImages;
        }
    }

    public IntroPagerAdapter(Context context, int[] introImages, String[] introButtons) {
        this(context, introImages);
        this.introButtons = introButtons;
    }

    @Override
    public int getCount() {
        // One page per image; the buttons add no pages of their own.
        return introImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // True only for the very View that instantiateItem returned for that position.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;

        // Only the last index gets buttons; with a single image, position 0 is both the first and
        // the last page.
        if (position == introImages.length - 1) {
            // 初始化最后一页的按钮
            page = View.inflate(context, R.layout.pb_startup_intro_page_last, null);
            // An absent or empty button list falls back to the two default buttons.
            if (introButtons == null || introButtons.length == 0) {
                addDefaultButtons(page);
            } else {
                for (String introButton : introButtons) {
                    try {
                        // split takes a regular expression, so the pipe must be escaped; an entry
                        // with no pipe, or with more than one, gives a length other than 2 and
                        // goes to the else branch.
                        String button[] = introButton.split("\\|");
                        if (button != null && button.length == 2) {
                            String resName = button[0];
                            // A non-numeric id throws NumberFormatException, which the catch below
                            // absorbs, so that entry adds no button and the loop moves on to the
                            // next entry.
                            final int funId = Integer.parseInt(button[1]);
                            // 找到资源id
                            int resId = context.getResources().getIdentifier(
                                    context.getPackageName() + ":drawable/" + resName, null, null);
                            //动态生成一个button
                            Button btn = new Button(context);
                            // Width 0 with weight 1 gives each configured button an equal share of
                            // the row; three buttons get a third each.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = 1;
                            params.setMargins(10, 10, 10, 10);
                            btn.setLayoutParams(params);

                            // getIdentifier returns 0 when the app package has no drawable of that
                            // name, so an unknown name still gets the default background.
                            if (resId <= 0) {
                                resId = R.drawable.pb_startup_intro_btn_default;
                            }
                            btn.setBackgroundResource(resId);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onIntroButtonClick(funId);
                                    }
                                }
                            });
                            LinearLayout container1 = ((LinearLayout) page.findViewById(R.id.ll_intro_btn_container));
                            container1.addView(btn);
                        } else {
                            PbLog.e("intro btns format are illegal!");
                            addDefaultButtons(page);
                        }
                    } catch (Exception ex) {

                    }
                }
            }
        } else {
            page = View.inflate(context, R.layout.pb_startup_intro_page, null);
        }
        ((ImageView) page.findViewById(R.id.iv_intro)).setImageResource(introImages[position]);

        // The page is added to the container before it is returned; destroyItem later removes this
        // same View.
        container.addView(page);
        return page;
    }

    /**
     * Adds a button with text IDS_INTRO_REG_LOG that reports 1 and a button with text
     * IDS_INTRO_SURF that reports 2 to the last page's button row.
     */
    private void addDefaultButtons(View page) {
        //动态生成两个button
        Button btn1 = new Button(context);
        Button btn2 = new Button(context);
        btn1.setText(R.string.IDS_INTRO_SURF);
        btn2.setText(R.string.IDS_INTRO_REG_LOG);
        LinearLayout container = ((LinearLayout) page.findViewById(R.id.ll_intro_btn_container));

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weights 3 and 2 split the row 3/5 to 2/5, so btn2 gets 60% of the width and btn1 gets
        // 40%.
        params2.weight = 3;
        params1.weight = 2;
        btn1.setLayoutParams(params1);
        btn2.setLayoutParams(params2);
        // btn2 is added first, so it comes before btn1 in the row's child order.
        container.addView(btn2);
        container.addView(btn1);
        btn2.setOnClickListener(new View.OnClickListener() {  // 注册或者登录
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onIntroButtonClick(1);
                }
            }
        });
        btn1.setOnClickListener(new View.OnClickListener() { // 进入主界面
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onIntroButtonClick(2);
                }
            }
        });
    }
}
