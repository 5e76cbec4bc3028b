/*
 * Builds the content of a notification dialog: a ViewPager with one page per PbNotificationBean,
 * page indicator dots, and up to two buttons. setNotifications stores the map and then either
 * installs a NotificationPagerAdapter through setupPager or pushes the map into the existing
 * adapter. Both paths end in setupDots, which shows the dots and tells the VisibilityListener only
 * when there is more than one notification. PbNotificationBean turns a message id, a type and a
 * comma-separated parameter string into a title, a content text and a display style, and
 * instantiateItem uses that style to pick the plain page layout or the multi-field one.
 */
package com.galrero.pbmobile.customui.pbytzui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.pbytzui.pbdialogmanagement.NotificationDialog;
import com.galrero.uimanager.data.format.QuoteFormatter;

import java.util.Map;

public class PbDialogViewHolder {
    public final Button positiveButton;
    public final Button leftButton;

    private final View multiItemView;

    private final View separatorView;
    private final Context context;

    public View contentView;
    private final ViewPager pager;

    /**
     * Set this before setNotifications, because setupDots reports the dot visibility only to a
     * listener that is already present.
     */
    public void setVisibilityListener(VisibilityListener mPageVisibilityListener) {
        this.pageVisibilityListener = mPageVisibilityListener;
    }

    private VisibilityListener pageVisibilityListener;

    /**
     * A null map is ignored and the current pages stay. If the pager has an adapter of another
     * type, only the stored map changes.
     */
    public void setNotifications(Map<Long, PbNotificationBean> beans) {
        if (beans == null) {
            //如果是空的,直接返回
            return;
        }

        this.notifications = beans;

        PagerAdapter adapter = pager.getAdapter();
        if (adapter == null) {
            //page adapter 是空的,add一个.
            setupPager(pager, context);
        } else if (adapter instanceof NotificationPagerAdapter) {
            //需要更新它
            ((NotificationPagerAdapter) adapter).setNotifications(notifications);
            // This rebuilds every page, and setupDots then recounts the dots for the new size.
            adapter.notifyDataSetChanged();
            setupDots(pager);
        }
    }


    /**
     * Receives true when the indicator dots are shown and false when they are hidden.
     */
    public interface VisibilityListener {
        void onVisibilityChanged(boolean dotVisible);
    }

    public interface ActionListener {
        void onPrimaryAction(View v, NotificationDialog dialog);

        void onSecondaryAction(View v, NotificationDialog dialog);
    }


    /**
     * Implements Parcelable so it can be put into intents and bundles. writeToParcel and the
     * Parcel constructor must keep the same field order.
     */
    public static class PbNotificationBean implements Parcelable{
        public boolean needPopup = true;//默认是需要提示框的
        /**
         * instantiateItem treats any style other than 2 the same as 1.
         */
        public int style = 1;//显示的格式.默认是1,标准文字格式.2是多条文字格式

        public String msgStatus;
        /**
         * 消息类型, 4 条件单 5 止损止盈单
         */
        public int msgTypeInt;
        public long msgId;
        public String title;
        public String rawParams;
        public String content;
        public String msgNumber;
        public String marketCode;
        public String contractCode;
        public String wtPrice;
        public String wtNum;
        public String mmFx;//买卖方向
        public String kpbz;//开平标志

        /**
         * msgId must parse as a decimal long; otherwise Long.valueOf throws NumberFormatException.
         */
        public PbNotificationBean(String msgId, String params, int msgType, String msgTitle, String msgContent) {
            rawParams = params;
            msgTypeInt = msgType;
            this.msgId = Long.valueOf(msgId);
            title = msgTitle;
            content = msgContent;


            // Types 1 to 3 keep style 1 and the given title. Types 4 and 5 switch to the
            // multi-field style 2. Any other type replaces the title with the generic one.
            switch (msgType) {
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                    style = 2; //多条消息
                    break;
                case 5:
                    style = 2; //多条消息
                    break;
                default:
                    title = "消息";
                    break;
            }

            //解析params
            if(rawParams != null){
                // The fields are positional: status, number, market code, contract code, price,
                // quantity, direction and open/close flag. A shorter list leaves the remaining
                // fields null. For example, "24,17,M,C,12.5,3,0,1" fills all eight.
                String [] paramsNew = rawParams.split(",");
                if (paramsNew != null){

                    if (paramsNew.length >= 1){
                        msgStatus = paramsNew[0];
                    }

                    if (paramsNew.length >= 2){
                        msgNumber = paramsNew[1];
                    }

                    if (paramsNew.length >= 3){
                        marketCode = paramsNew[2];
                    }

                    if (paramsNew.length >= 4){
                        contractCode = paramsNew[3];
                    }

                    if (paramsNew.length >= 5){
                        wtPrice = paramsNew[4];
                    }

                    if (paramsNew.length >= 6){
                        wtNum = paramsNew[5];
                    }

                    if (paramsNew.length >= 7){
                        mmFx = paramsNew[6];
                    }

                    if (paramsNew.length >= 8){
                        kpbz = paramsNew[7];
                    }

                    // This check runs only when rawParams is non-null. Any status other than "24"
                    // turns the bean into a plain error message, whatever the type. For example,
                    // type 4 with rawParams "30,17" produces a text that contains number 17 and
                    // has "条件单" in both places.
                    if (!"24".equals(msgStatus)){
                        //需要重新设置提示框
                        title = "系统错误提示";
                        // The style is reset even for types 4 and 5, so the error text replaces
                        // the trade fields.
                        style = 1;//标准文字格式
                        String typeStr = "";
                        // Types other than 4 and 5 add no type name to the sentence.
                        if (msgType == 5) {
                            typeStr = "止损止盈";
                        } else if (msgType == 4) {
                            typeStr = "条件单";
                        }

                        // A missing msgNumber, for example when rawParams has no comma, is shown
                        // as empty text.
                        content = "系统检测到编号为".concat(msgNumber == null ? "" : msgNumber).concat("的")
                                .concat(typeStr)
                                .concat("出现错误。为了您的交易不受到影响,请到")
                                .concat(typeStr)
                                .concat("列表中进行删除。");

                    }

                }

            }
        }

        /**
         * Used for plain messages. needPopup stays true, style stays 1 and msgId stays 0, and no
         * trade fields are parsed.
         */
        public PbNotificationBean(String title, String content) {
            this.title = title;
            this.content = content;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Changing one side
         * without the other misreads every field after the change.
         */
        protected PbNotificationBean(Parcel in) {
            needPopup = in.readByte() != 0;
            msgStatus = in.readString();
            msgTypeInt = in.readInt();
            style = in.readInt();
            msgId = in.readLong();
            title = in.readString();
            rawParams = in.readString();
            content = in.readString();

            msgNumber = in.readString();
            marketCode = in.readString();
            contractCode = in.readString();
            wtPrice = in.readString();
            wtNum = in.readString();
            mmFx = in.readString();
            kpbz = in.readString();
        }

        public static final Creator<PbNotificationBean> CREATOR = new Creator<PbNotificationBean>() {
            @Override
            public PbNotificationBean createFromParcel(Parcel in) {
                return new PbNotificationBean(in);
            }

            @Override
            public PbNotificationBean[] newArray(int size) {
                return new PbNotificationBean[size];
            }
        };

        @Override
        public String toString() {
            return "PbNotificationBean{" +
                    "needPopup=" + needPopup +
                    ", msgStatus='" + msgStatus + '\'' +
                    ", msgTypeInt=" + msgTypeInt +
                    ", style=" + style +
                    ", msgId=" + msgId +
                    ", title='" + title + '\'' +
                    ", rawParams='" + rawParams + '\'' +
                    ", content='" + content + '\'' +
                    ", msgNumber='" + msgNumber + '\'' +
                    ", marketCode='" + marketCode + '\'' +
                    ", contractCode='" + contractCode + '\'' +
                    ", wtPrice='" + wtPrice + '\'' +
                    ", wtNum='" + wtNum + '\'' +
                    ", mmFx='" + mmFx + '\'' +
                    ", kpbz='" + kpbz + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is stored as one byte, 1 for true, which the != 0 test reverses when
            // reading.
            dest.writeByte((byte) (needPopup ? 1 : 0));
            dest.writeString(msgStatus);
            dest.writeInt(msgTypeInt);
            dest.writeInt(style);
            dest.writeLong(msgId);
            dest.writeString(title);
            dest.writeString(rawParams);
            dest.writeString(content);

            dest.writeString(msgNumber);
            dest.writeString(marketCode);
            dest.writeString(contractCode);
            dest.writeString(wtPrice);
            dest.writeString(wtNum);
            dest.writeString(mmFx);
            dest.writeString(kpbz);
        }
    }

    /**
     * Shared with the pager adapter. It stays null until the first call to setNotifications with a
     * non-null map.
     */
    private Map<Long, PbNotificationBean> notifications;

    /**
     * Inflates the dialog layout and looks up its views once. The pager has no adapter until
     * setNotifications is first called with a non-null map.
     */
    public PbDialogViewHolder(Context context) {
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.pb_notification_dialog_viewpager, null, false);

        positiveButton = (Button) contentView.findViewById(R.id.pb_notification_dialog_btn_pos);
        leftButton = (Button) contentView.findViewById(R.id.pb_notification_dialog_btn_pos_left);
        separatorView = contentView.findViewById(R.id.pb_notification_dialog_btn_seperator);

        pager = (ViewPager) contentView.findViewById(R.id.pb_vp_notification_dialog);

        multiItemView = contentView.findViewById(R.id.pb_ll_notification_content_multi_item);

    }


    /**
     * Keeps one dot per page and marks the selected page's dot. The dot count is fixed when the
     * listener is constructed, so a different page count needs a new listener, as setupDots
     * creates.
     */
    public static class DotPageListener implements ViewPager.OnPageChangeListener {
        private final int pageCount;
        private final LinearLayout dotContainer;

        public DotPageListener(ViewPager pager, LinearLayout dotContainer) {
            // The pager must already have an adapter, which it does whenever setupDots creates
            // this listener.
            pageCount = pager.getAdapter().getCount();
            this.dotContainer = dotContainer;

            //初始化dot
            dotContainer.removeAllViews();
            ImageView dotImgView;
            Context context = pager.getContext();
            for (int i = 0; i < pageCount; i++) {
                dotImgView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = QuoteFormatter.dp2px(context, 5.0F);
                params.rightMargin = QuoteFormatter.dp2px(context, 5.0F);
                params.topMargin = QuoteFormatter.dp2px(context, 6.0F);
                dotImgView.setLayoutParams(params);
                dotImgView.setImageResource(R.drawable.pb_viewpager_indicator_unselected);

                dotContainer.addView(dotImgView);
            }

            // Page 0 starts out selected. With zero pages there is no child, so no dot is marked.
            View firstDot = dotContainer.getChildAt(0);
            if (firstDot instanceof ImageView) {
                ((ImageView) firstDot).setImageResource(R.drawable.pb_viewpager_indicator_selected);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ImageView imgView;
            int iccount = dotContainer.getChildCount();
            // Every child is cast to ImageView. This holds for the children the constructor adds
            // after removing all earlier ones.
            for (int i = 0; i < iccount; i++) {
                imgView = (ImageView) dotContainer.getChildAt(i);
                if (i == position) {
                    imgView.setImageResource(R.drawable.pb_viewpager_indicator_selected);
                } else {
                    imgView.setImageResource(R.drawable.pb_viewpager_indicator_unselected);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * With two or more notifications the dots are shown and the listener hears true. With one or
     * none they are hidden and it hears false.
     */
    private void setupDots(ViewPager pager) {
        LinearLayout indicatorContainer = (LinearLayout) contentView.findViewById(R.id.pb_ll_notification_page_dot_container);
        if (notifications.size() <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            if (pageVisibilityListener != null) {
                pageVisibilityListener.onVisibilityChanged(false);
            }
        } else {
            indicatorContainer.setVisibility(View.VISIBLE);
            if (pageVisibilityListener != null) {
                pageVisibilityListener.onVisibilityChanged(true);
            }
            pager.addOnPageChangeListener(new DotPageListener(pager, indicatorContainer));
        }
    }

    private void setupPager(ViewPager pager, Context context) {
        // The adapter holds a reference to the same map object that this holder stores.
        pager.setAdapter(new NotificationPagerAdapter(context, notifications));

        setupDots(pager);
    }

    /**
     * The separator between the buttons shows only when both buttons are visible. A hidden button
     * is GONE, so it gives up its space.
     */
    public void setButtonsVisible(boolean showLeft, boolean showPositive) {
        int leftV = showLeft ? View.VISIBLE : View.GONE;
        leftButton.setVisibility(leftV);
        int positiveV = showPositive ? View.VISIBLE : View.GONE;
        positiveButton.setVisibility(positiveV);
        if (showLeft && showPositive) {
            separatorView.setVisibility(View.VISIBLE);
        } else {
            separatorView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置按钮上面的文字
     */
    public void setButtonTexts(boolean leftBold, String leftText, boolean rightBold, String rightText) {
        leftButton.setText(leftText);
        // setFakeBoldText makes the text bold through the paint rather than by switching to a bold
        // font.
        leftButton.getPaint().setFakeBoldText(leftBold);

        positiveButton.setText(rightText);
        positiveButton.getPaint().setFakeBoldText(rightBold);
    }


    /**
     * 刷新页面和指示点.
     */
    public void refresh() {
        // Requires an adapter, which exists only after setNotifications has been called with a
        // non-null map.
        pager.getAdapter().notifyDataSetChanged();
        setupDots(pager);
    }

    /**
     * Builds one page per map entry, looking up each bean by position through
     * PbYTZUtils.getBeanAt. setNotifications swaps in a new map and ignores null.
     */
    public static class NotificationPagerAdapter extends PagerAdapter {

        private final Context context;
        private Map<Long, PbNotificationBean> notifications;

        public void setNotifications(Map<Long, PbNotificationBean> beans) {
            if (beans != null) {
                this.notifications = beans;
            }
        }

        public NotificationPagerAdapter(Context context, Map<Long, PbNotificationBean> notifications) {
            this.context = context;
            this.notifications = notifications;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // With no notifications, no page is inflated and null is returned for the item.
            if (notifications == null || notifications.isEmpty()) {
                return null;
            }
            LinearLayout pagerItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pb_notification_dialog_page, null, false);
            PbNotificationBean bean = PbYTZUtils.getBeanAt(notifications, position);
            if (bean != null) {

                TextView msgText = (TextView) pagerItem.findViewById(R.id.pb_tv_notification_page_msg);
                // Style 2 fills the contract, quantity, price and direction fields and hides the
                // plain message. Any other style shows the content text instead.
                if (bean.style == 2) {
                    //多条消息,重新设置内容,不同的交易不一样
                    View multiItemLayout = pagerItem.findViewById(R.id.pb_ll_notification_content_multi_item);
                    multiItemLayout.setVisibility(View.VISIBLE);
                    msgText.setVisibility(View.GONE);

                    //显示多条消息.
                    PbAutoScaleTextView tvName = (PbAutoScaleTextView) pagerItem.findViewById(R.id.pb_notification_dialog_content_name);
                    PbAutoScaleTextView tvNum = (PbAutoScaleTextView) pagerItem.findViewById(R.id.pb_notification_dialog_content_num);
                    PbAutoScaleTextView tvPrice = (PbAutoScaleTextView) pagerItem.findViewById(R.id.pb_notification_dialog_content_price);
                    PbAutoScaleTextView tvDirection = (PbAutoScaleTextView) pagerItem.findViewById(R.id.pb_notification_dialog_content_direction);

                    // Each field is set only when its value is non-empty; otherwise the view keeps
                    // the layout's own text.
                    if (!TextUtils.isEmpty(bean.contractCode)) {
                        tvName.setText(bean.contractCode.trim());
                    }

                    if (!TextUtils.isEmpty(bean.wtNum)) {
                        tvNum.setText(bean.wtNum.trim());
                    }

                    if (!TextUtils.isEmpty(bean.wtPrice)) {
                        tvPrice.setText(bean.wtPrice.trim());
                    }

                    // A null kpbz is replaced so that equalsIgnoreCase can be called on it.
                    String kpbz = bean.kpbz == null ? "" : bean.kpbz;
                    String tempDirection = "--";
                    // mmFx "0" means buy and "1" means sell. kpbz "0", "1" or "2" adds open, close
                    // or close-today. For example, mmFx "1" with kpbz "2" gives "卖平今", and any
                    // other pair gives "--".
                    if ("0".equals(bean.mmFx)) {
                        //买
                        if (kpbz.equalsIgnoreCase(String.valueOf('0'))) {
                            tempDirection = "买开";
                        } else if (kpbz.equalsIgnoreCase(String.valueOf('1'))) {
                            tempDirection = "买平";
                        } else if (kpbz.equalsIgnoreCase(String.valueOf('2'))) {
                            tempDirection = "买平今";
                        }

                    } else if ("1".equals(bean.mmFx)) {
                        //卖
                        if (kpbz.equalsIgnoreCase(String.valueOf('0'))) {
                            tempDirection = "卖开";
                        } else if (kpbz.equalsIgnoreCase(String.valueOf('1'))) {
                            tempDirection = "卖平";
                        } else if (kpbz.equalsIgnoreCase(String.valueOf('2'))) {
                            tempDirection = "卖平今";
                        }

                    }
                    tvDirection.setText(tempDirection);

                } else {
                    View multiItemLayout = pagerItem.findViewById(R.id.pb_ll_notification_content_multi_item);
                    multiItemLayout.setVisibility(View.INVISIBLE);//这里需要影藏layout,因为需要占位
                    msgText.setVisibility(View.VISIBLE);
                    //系统默认的消息文字信息
                    String msg = bean.content;
                    if (!TextUtils.isEmpty(msg)) {
                        msgText.setText(msg.trim());
                    }
                }

                // If the title is empty, the page's title view keeps its inflated text.
                String title = bean.title;
                if (!TextUtils.isEmpty(title)) {
                    TextView titleText = (TextView) pagerItem.findViewById(R.id.pb_tv_notification_page_title);
                    titleText.setText(title.trim());
                }

                // The page is added to the container only when a bean was found. isViewFromObject
                // then matches the page by identity.
                container.addView(pagerItem);
            }
            return pagerItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Each object is the view that instantiateItem returned. The null item returned for an
            // empty map is skipped.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so edited beans are redrawn. With no pages, the default is
            // returned.
            int count = getCount();
            if (count > 0) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            PbNotificationBean bean = PbYTZUtils.getBeanAt(notifications, position);
            // A missing bean gives an empty title instead of null.
            return bean == null ? "" : bean.title;
        }


        @Override
        public int getCount() {
            // A null map and an empty map both count as zero pages.
            return notifications == null || notifications.isEmpty() ? 0 : notifications.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

}
