/*
 * Runs the instrument search screen: a search box driven by in-app letter and digit keyboards, a
 * list of live matches, and a search history that is persisted to a binary file. Each text change
 * runs searchStocks, which either shows the history list or passes the query to StockSearch, whose
 * listener refills searchResults and redraws the result list. Picking a match records it in the
 * history, rewrites the history file and opens page 801001 with the market, code and group flag. A
 * row of radio tabs switches between the history view and up to three search fragments, and
 * fragmentShown stops typing from starting searches while a fragment is visible. historyItems
 * always ends with a trailing entry that stands for the clear-history row, and every history
 * method keeps that rule.
 */
package com.galrero.pbmobile.search;

import net.minidev.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.QueryTimeoutManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.common.ActivityHelper;
import com.galrero.pbmobile.customui.AlertDialogBuilder;
import com.galrero.pbmobile.customui.DigitKeyboard;
import com.galrero.pbmobile.customui.LetterKeyboard;
import com.galrero.pbmobile.customui.TradeLoginHandler;
import com.galrero.pbmobile.hq.OptionSelectAllFragment;
import com.galrero.pbmobile.hq.PbFuturesSearchFragment;
import com.galrero.pbmobile.hq.PbOptionSearchFragment;
import com.galrero.pbmobile.login.CloudCertifyManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.format.QuoteFormatter;
import com.galrero.uimanager.data.format.StockSearch;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * Acts as the click listener for its own header buttons and as the checked-change listener for the
 * tab group built in initSearchTabs.
 */
public class PbStockSearchActivity extends PbBaseActivity implements
        OnClickListener, OnCheckedChangeListener{

    /**
     * Name of the history file that loadSearchHistory, saveHistoryToFile and deleteHistoryFile
     * read, write and delete.
     */
    public static final String FILENAME_SEARCH_HISTORY = "pb_searchhistory.dat";
    public static final int MAX_COUNT_SEARCH_RESULT = 100;
    private EditText searchEditText;
    private ImageView backButton;
    private TextView historyTitle;
    private ListView searchResultList, historyList;
    private PbStockSearchAdapter searchResultAdapter, historyAdapter;
    /**
     * searchCodeArray is the shared list that StockSearch searches, historyItems backs the history
     * list and ends with the clear-history row, and searchResults backs the result list and is
     * refilled by the StockSearch listener.
     */
    private ArrayList<PbStockSearchDataItem> searchCodeArray,historyItems, searchResults;
    private ImageView clearButton;
    private LetterKeyboard letterKeyboard;
    private DigitKeyboard digitKeyboard;
    private Context context;
    private OptionSelectAllFragment optionSearchFragment;
    private PbOptionSearchFragment futuresOptionSearchFragment; //期权期货快搜;
    private PbFuturesSearchFragment futuresSearchFragment;
    private FragmentManager fragmentManager;
    private HorizontalScrollView tabScrollView;
    private RadioGroup tabGroup;
    private View fragmentContainer;
    /**
     * Tab captions in button order; a button's id equals its index here, and onCheckedChanged
     * relies on that.
     */
    private ArrayList<String> tabTitles;
    /**
     * True while a fragment tab is showing; the TextWatcher skips searching while it is set.
     */
    private boolean fragmentShown = false;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The content view has to be set before initViews and initResultLists look up their views.
        setContentView(R.layout.pb_search_activity);

        ActivityHelper activityHelper =new ActivityHelper(this);
        activityHelper.init();
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Kept so the keyboards and the dialog can be built from anonymous listeners.
        context = PbStockSearchActivity.this;
        // Runs before initViews and initResultLists because the adapters created there wrap
        // searchResults and historyItems, which this call creates.
        updatePageName();
        initViews();
        initResultLists();
    }

    /**
     * Sets the page id, takes the shared search code list from PbGlobalData, creates the empty
     * result list and loads the saved history.
     */
    private void updatePageName() {
        uiId = 801003;
        searchCodeArray = new ArrayList<>();
        searchCodeArray = PbGlobalData.getInstance().getSearchCodeArray();
        searchResults = new ArrayList<PbStockSearchDataItem>();
        // Fills historyItems from the file, or leaves only the clear-history row when the file
        // can't be read.
        loadSearchHistory();
    }

    /**
     * Builds one RadioButton per available search tab, each followed by a 1-pixel divider, and
     * places the group inside the horizontal scroll view.
     */
    private void initSearchTabs() {
        tabScrollView = (HorizontalScrollView) findViewById(R.id.pb_search_headscroll);
        tabGroup = new RadioGroup(this);
        tabGroup.setOrientation(RadioGroup.HORIZONTAL);
        tabGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabTitles = new ArrayList<String>();
        // The first tab is always the history tab, so checkedId 0 in onCheckedChanged always means
        // history.
        tabTitles.add(getResources().getString(R.string.IDS_SouSuoJiLu));
        // Each quick-search tab is added only when PbGlobalData reports support for the given id,
        // so the list holds between one and four titles.
        if(PbGlobalData.getInstance().isHQSupport("6")){
            tabTitles.add(getResources().getString(R.string.IDS_Qqquicksearch));
        }
        // The fourth tab needs support for "8" and at least one market from
        // getQHQQHQMarketFromMainCfg, so it can only appear when the third tab does too.
        if(PbGlobalData.getInstance().isHQSupport("8")){
            tabTitles.add(getResources().getString(R.string.IDS_Qhquicksearch));
        }  if(PbGlobalData.getInstance().isHQSupport("8") && PbGlobalData.getInstance().getQHQQHQMarketFromMainCfg().size()>0){
            tabTitles.add(getResources().getString(R.string.IDS_QhQqquicksearch));
        }
        // Children alternate button and divider, so the buttons sit at child indexes 0, 2, 4 and
        // so on, while their ids are 0, 1, 2 and so on.
        for (int i = 0; i < tabTitles.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(tabTitles.get(i));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pb_font_5));
            radioButton.setGravity(Gravity.CENTER);
            // The id is the index into tabTitles, which lets onCheckedChanged look up the caption
            // of the checked tab.
            radioButton.setId(i);
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, QuoteFormatter.dp2px(this,40));
            params.setMargins(QuoteFormatter.dp2px(this,10), 0, QuoteFormatter.dp2px(this,10), 0);
            // A transparent button drawable hides the radio circle, leaving only the colour-state
            // text.
            radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            ColorStateList colorStateList = getResources().getColorStateList(R.color.pb_search_view_radio_selector);
            radioButton.setTextColor(colorStateList);
            tabGroup.addView(radioButton, params);
            setTabClickListener(radioButton);
            // Divider of width 1 pixel drawn after every tab, including the last one.
            View view = new View(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(getResources().getColor(R.color.pb_color23));
            tabGroup.addView(view);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,QuoteFormatter.dp2px(this,getResources().getDimension(R.dimen.pb_search_result_title_height)));
        tabGroup.setLayoutParams(params);
        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
        // Attached only after the first button has been checked, so that initial check does not
        // call onCheckedChanged during setup.
        tabGroup.setOnCheckedChangeListener(this);
        tabScrollView.addView(tabGroup);
    }

    private void setTabClickListener(final RadioButton button) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.getText().equals(getResources().getString(R.string.IDS_Qqquicksearch))) {
                    if (PbHQDataManager.getInstance().getHQData_QQ().getDataList().size() <= 0 ) {
                        if (QueryTimeoutManager.getInstance().waitForQueryReady()) {
                        };
                    }
                } else if (button.getText().equals(getResources().getString(R.string.IDS_QhQqquicksearch))) {
                    if (PbHQDataManager.getInstance().getHQData_QHQQ().getDataList().size() <= 0) {
                        if (QueryTimeoutManager.getInstance().waitForQueryReady()) {
                        }
                    }
                }
            }
        });
    }

    private void initViews() {
        // messageHandler is a field initializer, so it already exists when this runs; the base
        // class gets it as uiHandler.
        uiHandler = messageHandler;
        uiId = 801003;
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.img_public_search_edittext_delete);
        clearButton.setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.edit_public_head_middle);
        searchEditText.setVisibility(View.VISIBLE);
        // Replaces the system keyboard with the in-app letter keyboard each time a touch ends on
        // the search box.
        searchEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TYPE_NULL keeps the system IME from opening for this field;
                    // showSoftInputMethod sets it back to text input.
                    searchEditText.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(searchEditText);
                    // The letter keyboard is created on first use and reused after that, and is
                    // re-bound to the field each time it is shown.
                    if (letterKeyboard == null) {
                        letterKeyboard = new LetterKeyboard(context,
                                keyboardClickListener, searchEditText,false);
                        letterKeyboard.setOutsideTouchable(true);
                        // A non-focusable popup leaves focus and the cursor in the EditText, so
                        // key presses still land in the field.
                        letterKeyboard.setFocusable(false);
                        letterKeyboard.showAtLocation(
                                (View) findViewById(R.id.llayout_fastsearch),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        letterKeyboard.setEditText(searchEditText);
                        letterKeyboard.setOutsideTouchable(true);
                        letterKeyboard.setFocusable(false);
                        letterKeyboard.showAtLocation(
                                (View) findViewById(R.id.llayout_fastsearch),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                // Returning false lets the EditText handle the touch as usual, for focus and
                // cursor placement.
                return false;
            }
        });
        // Every change, whether typed or set by the in-app keyboards, runs a new search unless a
        // fragment tab is showing.
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // While fragmentShown is true the text is ignored: no clear-button toggle and no
                // search.
                if (!fragmentShown) {
                    if (searchEditText.getText().toString().isEmpty()) {
                        clearButton.setVisibility(View.GONE);
                        if (fragmentShown) {
                            fragmentContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        // Non-empty text hides the fragment container so the result list is
                        // visible.
                        fragmentContainer.setVisibility(View.GONE);
                    }
                    // An empty string brings back the history list; any other text starts an
                    // asynchronous search.
                    searchStocks(searchEditText.getText().toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // StockSearch is a singleton, so this listener replaces any earlier one. Results are
        // copied into searchResults, the list the result adapter shares, and that list is then
        // redrawn.
        StockSearch.getInstance().setListener(new StockSearch.ResultListener() {
            @Override
            public void onResultsReady(ArrayList<PbStockSearchDataItem> result) {
                searchResults.clear();
                searchResults.addAll(result);
                searchResultAdapter.notifyDataSetChanged();
            }
        });
        // All three fragments are created up front, but switchFragment adds each one to the
        // container only the first time it is chosen.
        fragmentManager = getSupportFragmentManager();
        optionSearchFragment = new OptionSelectAllFragment();
        futuresOptionSearchFragment = new PbOptionSearchFragment();
        futuresSearchFragment = new PbFuturesSearchFragment();
        fragmentContainer = this.findViewById(R.id.search_framelayout);
        initSearchTabs();
    }

    /**
     * Hides the IME for the field's window, but only when the InputMethodManager reports it as
     * active.
     */
    public void hideSoftInputMethod(EditText ed) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        }
    }

    /**
     * Gives the field normal text input again with the cursor at the end, then asks the IME to
     * show. It is called when messageHandler receives what 10001.
     */
    public void showSoftInputMethod(EditText ed) {
        ed.setSelection(ed.getText().length());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ed.requestFocus();
        // The ResultReceiver posts the IME's result back on messageHandler.
        imm.showSoftInput(ed, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));
    }

    /**
     * Binds both lists once, guarded by null checks, so calling this again only makes the history
     * title visible.
     */
    private void initResultLists() {
        if (searchResultList == null) {
            searchResultList = (ListView) findViewById(R.id.fast_search_lv);
            // The adapter wraps searchResults itself, so clearing or refilling that list followed
            // by notifyDataSetChanged is enough to redraw it.
            searchResultAdapter = new PbStockSearchAdapter(PbStockSearchActivity.this.getApplicationContext(), searchResults,false);
            searchResultList.setAdapter(searchResultAdapter);
            searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // If the cloud token is empty and PbGlobalData requires a registration login
                    // for page 801001, the register page opens instead of the quote page.
                    if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
                            && PbGlobalData.getInstance().isNeedCheckRegLogin(
                            PbSTD.IntToString(801001), false)) {
                        CloudCertifyManager.getInstance().openRegisterPage(false);
                    } else {
                        PbStockSearchDataItem item = searchResults.get(position);
                        // Only clicks on search results add to the history; clicks on history rows
                        // don't reorder or save it.
                        addToHistory(item);
                        // The shared current-stock list is cleared before page 801001 is opened
                        // with only the market, code and group flag extras.
                        PbGlobalData.getInstance().mCurrentStockArray.clear();
                        Intent intent = new Intent();
                        intent.putExtra("market", item.market);
                        intent.putExtra("code", item.code);
                        intent.putExtra("groupflag", item.groupFlag);

                        PbUICommand command = new PbUICommand(801001,PbStockSearchActivity.this,intent,false);
                        PbUIManager.getInstance().execUICommand(command);
                    }
                }
            });
        }
        if (historyList == null) {
            historyList = (ListView) findViewById(R.id.lv_fast_search_history);
            // The adapter's last argument is true here and false for the result list.
            historyAdapter = new PbStockSearchAdapter(getApplicationContext(), historyItems,true);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // The last position is the trailing clear-history entry, so tapping it opens
                    // the confirm dialog rather than a quote page.
                    if (position == historyItems.size() - 1) {
                        showClearHistoryDialog();
                    } else {
                        final PbStockSearchDataItem item = historyItems.get(position);
                        // Guards against the null trailing entry that loadSearchHistory and
                        // addToHistory put at the end.
                        if (item != null) {
                            if (CloudCertifyManager.getInstance().isCloudTokenEmpty()
                                    && PbGlobalData.getInstance().isNeedCheckRegLogin(
                                    PbSTD.IntToString(801001), false)) {
                                CloudCertifyManager.getInstance().openRegisterPage(false);
                            } else {
                                PbGlobalData.getInstance().mCurrentStockArray.clear();
                                Intent intent = new Intent();
                                intent.putExtra("market", item.market);
                                intent.putExtra("code", item.code);
                                intent.putExtra("groupflag", item.groupFlag);

                                PbUICommand command = new PbUICommand(801001,PbStockSearchActivity.this,intent,false);
                                PbUIManager.getInstance().execUICommand(command);
                            }
                        }
                    }
                }
            });
        }

        historyTitle = (TextView) findViewById(R.id.tv_history);
        historyTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds historyItems from the history file and returns 0 on success or -1 when readFile
     * reports -1. Record layout: a 2-byte count, then for each item a 2-byte market,
     * length-prefixed code, extcode and name (2-byte length, then UTF-8 bytes), and a 2-byte group
     * flag.
     */
    private int loadSearchHistory() {
        int ret = -1;
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }
        // The list is cleared and reused rather than replaced, so any adapter already holding it
        // sees the reload.
        historyItems.clear();
        PbFileService fileService = new PbFileService(getApplicationContext());
        int readLen = fileService.getFileSize(FILENAME_SEARCH_HISTORY);
        // The buffer is one byte larger than the reported file size.
        byte[] fileData = new byte[readLen + 1];
        int iFileReadLen = fileService.readFile(FILENAME_SEARCH_HISTORY, fileData);
        // readFile returning -1 is treated as no saved history, and the list gets only the
        // clear-history entry.
        if (iFileReadLen == -1) {
            // the trailing entry is the row for clearing the history
            historyItems.add(null);
        } else {
            int count;
            int off = 0;
            // Example: a file holding one item with market 1, code "600000", empty extcode, name
            // "AB" and flag 0 is 20 bytes: 2 for the count plus 2+2+6+2+0+2+2+2 for the record.
            count = PbByteBuffer.getShort(fileData, off);//number of item
            off = off + 2;
            for (int i = 0; i < count; i++) {
                short marketID = PbByteBuffer.getShort(fileData, off);
                off += 2;
                int codesize = PbByteBuffer.getShort(fileData, off);
                off += 2;
                byte[] codebytes = new byte[codesize];
                PbByteBuffer.getBytes(fileData, off, codebytes, 0, codesize);
                String code = EncodingUtils.getString(codebytes, "UTF-8");
                off += codesize;
                int extcodesize = PbByteBuffer.getShort(fileData, off);
                off += 2;
                byte[] extcodebytes = new byte[extcodesize];
                PbByteBuffer.getBytes(fileData, off, extcodebytes, 0, extcodesize);
                String extcode = EncodingUtils.getString(extcodebytes, "UTF-8");
                off += extcodesize;
                int namesize = PbByteBuffer.getShort(fileData,off);
                off += 2;
                byte[] namebytes = new byte[namesize];
                PbByteBuffer.getBytes(fileData, off, namebytes, 0, namesize);
                String name = EncodingUtils.getString(namebytes, "UTF-8");
                off += namesize;
                short groupFlag = PbByteBuffer.getShort(fileData,off);
                off += 2;
                PbStockSearchDataItem item = new PbStockSearchDataItem();
                item.market = marketID;
                item.code = code;
                item.extcode = extcode;
                item.name = name;
                item.groupFlag = groupFlag;
                historyItems.add(item);
            }
            // The trailing null stands for the clear-history row; the rest of the class treats
            // size() - 1 as the number of real entries.
            historyItems.add(null);
            ret = 0;
        }
        return ret;
    }

    /**
     * Adds the item unless an entry with the same market and the same code, ignoring case, is
     * already there, and then always rewrites the history file.
     */
    public void addToHistory(PbStockSearchDataItem item) {
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }
        boolean addToList = true;
        // The loop stops before the last index because that slot is the clear-history entry, not a
        // stored item.
        for (int i = 0; i < historyItems.size() - 1; i++) {
            if (item.code.equalsIgnoreCase(historyItems.get(i).code)
                    && item.market == historyItems.get(i).market) {
                addToList = false;
                break;
            }
        }
        if (addToList) {
            int size = historyItems.size();
            if (size > 0) {
                // Inserting at size - 1 puts the new item just ahead of the clear-history entry,
                // so the newest entry is the last real one. Example: [A, B, null] becomes [A, B,
                // C, null].
                historyItems.add(size - 1, item);
            } else {
                // An empty list gets the item followed by a fresh trailing null, which restores
                // the layout the other methods expect.
                historyItems.add(item);
                historyItems.add(null);
            }
            if (historyAdapter != null) {
                historyAdapter.notifyDataSetChanged();
            }
        }
        // Runs even when the item was a duplicate, so the file is rewritten on every selection.
        saveHistoryToFile();
    }

    /**
     * Deletes the history file only when getFileSize reports a size of zero or more.
     */
    private void deleteHistoryFile(){
        PbFileService fileService = new PbFileService(getApplicationContext());
        int fileSize = fileService.getFileSize(FILENAME_SEARCH_HISTORY);
        if (fileSize >= 0) {
            fileService.deleteFile(FILENAME_SEARCH_HISTORY);
        }
    }

    /**
     * Writes every entry except the last (the clear-history entry) in the layout that
     * loadSearchHistory reads, and stores only the off bytes actually filled.
     */
    private void saveHistoryToFile() {
        // The count leaves out the trailing entry. Example: [A, B, null] gives count 2.
        int count = historyItems.size() - 1;
        int off = 0;
        // The buffer reserves 100 bytes for each item plus 2 for the count.
        byte[] buffer = new byte[count * 100 + 2];

        PbByteBuffer.putShort(buffer, off, (short) count);//number of item
        off += 2;
        for (int i = 0; i < count; i++) {
            PbStockSearchDataItem item = historyItems.get(i);
            if (item != null) {
                PbByteBuffer.putShort(buffer, off, item.market);
                off += 2;
                // getBytes uses the platform default charset, which on Android is UTF-8, so it
                // matches the UTF-8 decoding in loadSearchHistory.
                byte[] codebytes = item.code.getBytes();
                int size = codebytes.length;
                PbByteBuffer.putShort(buffer, off, (short) size);
                off += 2;
                PbByteBuffer.putBytes(buffer, off, codebytes, 0, size);
                off += size;
                byte[] extcodebytes = item.extcode.getBytes();
                size = extcodebytes.length;
                PbByteBuffer.putShort(buffer, off, (short) size);
                off += 2;
                PbByteBuffer.putBytes(buffer, off, extcodebytes, 0, size);
                off += size;
                byte[] namebytes = item.name.getBytes();
                size = namebytes.length;
                PbByteBuffer.putShort(buffer, off, (short) size);
                off += 2;
                PbByteBuffer.putBytes(buffer, off, namebytes, 0, size);
                off += size;
                PbByteBuffer.putShort(buffer, off, item.groupFlag);
                off += 2;
            }
        }
        PbFileService fileService = new PbFileService(getApplicationContext());
        try {
            // A failed save is only logged; the list in memory keeps the change.
            fileService.saveToFile(FILENAME_SEARCH_HISTORY, buffer, off);
            PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
        } catch (Exception e) {
            PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
        }
    }

    /**
     * Clears the current results, then either shows the history (empty query) or hides it and
     * starts a StockSearch run whose results arrive through the listener set in initViews.
     */
    private void searchStocks(String searchingLetters) {
        searchResults.clear();
        // Clearing and notifying first means an empty query leaves the result list blank under the
        // history list.
        if (searchingLetters.length() == 0) {
            if (historyItems.size() > 0) {
                historyList.setVisibility(View.VISIBLE);
                historyTitle.setVisibility(View.VISIBLE);
                searchResultAdapter.notifyDataSetChanged();
            }
            searchResultAdapter.notifyDataSetChanged();
        } else {
            historyList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
            // No search starts when PbGlobalData supplied no code list, so the result list just
            // stays empty.
            if (searchCodeArray != null) {
                try {
                    // search can throw InterruptedException; it is only printed, and the results
                    // stay cleared.
                    StockSearch.getInstance().search(searchCodeArray, searchingLetters, PbStockSearchActivity.this);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for confirmation and, on the positive button, empties the history list and deletes the
     * history file; the negative button does nothing.
     */
    private void showClearHistoryDialog(){
        new AlertDialogBuilder(context)
                .builder()
                .setMessage(context.getResources().getString(
                        R.string.IDS_QingChuSouSuoJiLu))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(context.getResources().getString(R.string.IDS_QueRenQingChu),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(historyItems!=null){
                                    historyItems.clear();
                                    // A placeholder item becomes the only entry, so the last
                                    // position, which opens this dialog, still exists and size() -
                                    // 1 is still 0.
                                    PbStockSearchDataItem item = new PbStockSearchDataItem();
                                    item.market = 0;
                                    item.code = "";
                                    item.name = "";
                                    historyItems.add(item);
                                    historyAdapter.notifyDataSetChanged();
                                    deleteHistoryFile();
                                }
                            }
                        })
                .setNegativeButton(context.getResources().getString(R.string.IDS_QuXiao),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws whichever list is showing: results when the box has text, the history otherwise.
        if (searchEditText.getText().length() > 0) {
            searchResultAdapter.notifyDataSetChanged();
        } else {
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        // Cancels any search still running once the screen is no longer visible, so no late
        // results arrive while stopped.
        StockSearch.getInstance().cancel();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers an onPause before the views were bound.
        if (searchEditText != null) {
            hideSoftInputMethod(searchEditText);
        }
    }

    /**
     * Handles the back arrow, the clear-history text and the clear-text icon for this screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.tv_clear_history) {
            showClearHistoryDialog();
        } else if (id == R.id.img_public_search_edittext_delete) {
            if (searchEditText.getText().length() > 0) {
                // Setting empty text fires the TextWatcher, which brings the history back when no
                // fragment is showing.
                searchEditText.setText("");
            }
        }
    }

    /**
     * checkedId is the tab index set in initSearchTabs. Tab 0 returns to the history or result
     * view and searches again with the current text. Any other tab is matched by its caption to a
     * fragment: index 0 for optionSearchFragment, 1 for futuresSearchFragment and 2 for
     * futuresOptionSearchFragment.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case 0:
                // Clearing fragmentShown first lets later text changes search again, and the
                // searchStocks call refreshes the view for the current text.
                fragmentShown = false;
                fragmentContainer.setVisibility(View.GONE);
                searchStocks(searchEditText.getText().toString());
                break;
            case 1:
                if (tabTitles.size() > 0) {
                    // The caption is compared with fixed literal text, so the tab only switches
                    // when the resource string loaded for that locale equals one of these literals
                    // exactly.
                    if (tabTitles.get(1).toString().equals("期权快搜")) {
                        switchFragment(0);
                    } else if (tabTitles.get(1).toString().equals("期货快搜")) {
                        switchFragment(1);
                    } else if (tabTitles.get(1).toString().equals("期货期权快搜")) {
                        switchFragment(2);
                    }
                }

                break;
            case 2:
                if (tabTitles.size() > 1) {
                    if (tabTitles.get(2).toString().equals("期权快搜")) {
                        switchFragment(0);
                    } else if (tabTitles.get(2).toString().equals("期货快搜")) {
                        switchFragment(1);
                    } else if (tabTitles.get(2).toString().equals("期货期权快搜")) {
                        switchFragment(2);
                    }
                }
                break;
            case 3:
                if (tabTitles.size() > 2) {
                    if (tabTitles.get(3).toString().equals("期权快搜")) {
                        switchFragment(0);
                    } else if (tabTitles.get(3).toString().equals("期货快搜")) {
                        switchFragment(1);
                    } else if (tabTitles.get(3).toString().equals("期货期权快搜")) {
                        switchFragment(2);
                    }
                }
                break;
        }
    }

    /**
     * Shows the chosen fragment in the search frame, hides the one shown before, records it as
     * currentFragment and hides the history list. Each fragment is added on its first use only.
     */
    private void switchFragment(int index) {
        if (index == 0) {
            // Setting fragmentShown makes the TextWatcher ignore typing while the fragment is
            // visible.
            fragmentShown = true;
            fragmentContainer.setVisibility(View.VISIBLE);
            String tag = optionSearchFragment.getClass().getName();
            //获取FragmentTransaction
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // A fragment added on an earlier switch is shown again instead of being added a second
            // time, which keeps its state.
            if (optionSearchFragment.isAdded()) {
                //如果已经add那么效果就是直接显示
                transaction.hide(currentFragment).show(optionSearchFragment);
            } else  if (currentFragment != null) {
                //add到Activity中
                transaction.add(R.id.search_framelayout, optionSearchFragment, tag).hide(currentFragment);
            } else {
                transaction.add(R.id.search_framelayout, optionSearchFragment, tag);
            }
            // commit is asynchronous, so the change is applied when the FragmentManager runs its
            // pending transactions.
            transaction.commit();
            // Recorded so the next switch knows which fragment to hide.
            currentFragment = optionSearchFragment;
            historyList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
        } else if (index == 1) {
            fragmentShown = true;
            fragmentContainer.setVisibility(View.VISIBLE);
            String tag = futuresSearchFragment.getClass().getName();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (futuresSearchFragment.isAdded()) {
                transaction.hide(currentFragment).show(futuresSearchFragment);
            } else  if (currentFragment != null) {
                transaction.add(R.id.search_framelayout, futuresSearchFragment, tag).hide(currentFragment);
            } else {
                transaction.add(R.id.search_framelayout, futuresSearchFragment, tag);
            }
            transaction.commit();
            currentFragment = futuresSearchFragment;
            historyList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
        } else if (index == 2) {
            fragmentShown = true;
            fragmentContainer.setVisibility(View.VISIBLE);
            String tag = futuresOptionSearchFragment.getClass().getName();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (futuresOptionSearchFragment.isAdded()) {
                transaction.hide(currentFragment).show(futuresOptionSearchFragment);
            } else  if (currentFragment != null) {
                transaction.add(R.id.search_framelayout, futuresOptionSearchFragment, tag).hide(currentFragment);
            } else {
                transaction.add(R.id.search_framelayout, futuresOptionSearchFragment, tag);
            }
            transaction.commit();
            currentFragment = futuresOptionSearchFragment;
            historyList.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Handles messages for this page: what 1000 calls QueryTimeoutManager.notifyWhenReady(null),
     * what 1002 with function number 56005 calls processPopWindow with the JSON payload, and what
     * 10001 calls showSoftInputMethod.
     */
    TradeLoginHandler messageHandler = new TradeLoginHandler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle bundle = msg.getData();
            if (bundle == null) {
                // Messages without a Bundle are dropped before any field is read.
                return;
            }
            // preHandleMessage from TradeLoginHandler decides first; when it returns false the
            // message is not handled here.
            if (!this.preHandleMessage(msg)) {
                return;
            }
            int reservId = bundle.getInt("reservId");
            int functionNo = 0;
            functionNo = bundle.getInt("functionNO");
            // jData may be missing from the Bundle; only the 1002 / 56005 case passes it on.
            JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
            switch (what) {
                case 1000:
                    QueryTimeoutManager.getInstance().notifyWhenReady(null);
                    break;
                case 1002:
                    if (functionNo == 56005) {
                        processPopWindow(jsonObject,reservId);
                    }
                    break;
                case 10001:
                    showSoftInputMethod(searchEditText);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shared by both in-app keyboards. Character keys append their caption to the search box, and
     * each setText fires the TextWatcher and a new search. The remaining keys close a keyboard,
     * switch keyboards or clear the text.
     */
    private OnClickListener keyboardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1
                    || id == R.id.btn_digit_2 || id == R.id.btn_digit_3
                    || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6 || id == R.id.btn_digit_7
                    || id == R.id.btn_digit_8 || id == R.id.btn_digit_9 ) {
                String number = ((TextView) v).getText().toString();
                // Both branches end with the same text; when the box is empty the caption simply
                // becomes the whole text. Example: "60" plus "0" gives "600".
                if (searchEditText.getText().length() == 0) {
                    searchEditText.setText(number);
                } else {
                    if (number != null) {
                        String curText = searchEditText.getText().toString();
                        String newText = curText + number;
                        searchEditText.setText(newText);
                    }
                }
            } else if (id == R.id.btn_digit_600 || id == R.id.btn_digit_601
                    || id == R.id.btn_digit_000 || id == R.id.btn_digit_002
                    || id == R.id.btn_digit_300) {
                // The multi-character keys append their whole caption in one step. Example: an
                // empty box plus "600" gives "600".
                String number = ((Button) v).getText().toString();
                if (searchEditText.getText().length() == 0) {
                    searchEditText.setText(number);
                } else {
                    if (number != null) {
                        String curText = searchEditText.getText().toString();
                        String newText = curText + number;
                        searchEditText.setText(newText);
                    }
                }
            } else if (id == R.id.btn_digit_confirm) {
                // Closing the digit keyboard leaves the text as it is.
                digitKeyboard.dismiss();
            } else if (id == R.id.btn_digit_back ) {

            } else if (id == R.id.btn_digit_ABC) {
                // Switching to letters closes the digit keyboard, then shows the letter keyboard,
                // creating it on first use.
                digitKeyboard.dismiss();
                if (letterKeyboard == null) {
                    letterKeyboard = new LetterKeyboard(context,
                            keyboardClickListener, searchEditText,false);
                    letterKeyboard.setOutsideTouchable(true);
                    letterKeyboard.setFocusable(false);
                    letterKeyboard.showAtLocation(
                            (View) findViewById(R.id.llayout_fastsearch),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    letterKeyboard.setEditText(searchEditText);
                    letterKeyboard.setOutsideTouchable(true);
                    letterKeyboard.setFocusable(false);
                    letterKeyboard.showAtLocation(
                            (View) findViewById(R.id.llayout_fastsearch),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }

            } else if (id == R.id.btn_digit_clear) {
                if (searchEditText.getText().length() > 0) {
                    searchEditText.setText("");
                }
            }else if (id == R.id.btn_zm_a
                    || id == R.id.btn_zm_b
                    || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d
                    || id == R.id.btn_zm_e
                    || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g
                    || id == R.id.btn_zm_h
                    || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j
                    || id == R.id.btn_zm_k
                    || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m
                    || id == R.id.btn_zm_n
                    || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p
                    || id == R.id.btn_zm_q
                    || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s
                    || id == R.id.btn_zm_t
                    || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v
                    || id == R.id.btn_zm_w
                    || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y
                    || id == R.id.btn_zm_z) {
                // Letter keys append their caption the same way as the digit keys.
                String letter = ((Button) v).getText().toString();
                if (searchEditText.getText().length() == 0) {
                    searchEditText.setText(letter);
                } else {
                    if (letter != null) {
                        String curText = searchEditText.getText().toString();
                        String newText = curText + letter;
                        searchEditText.setText(newText);
                    }
                }
            }else if (id == R.id.btn_zm_space) {
                // The space key appends its caption like a letter key.
                String letter = ((Button) v).getText().toString();
                if (searchEditText.getText().length() == 0) {
                    searchEditText.setText(letter);
                } else {
                    if (letter != null) {
                        String curText = searchEditText.getText().toString();
                        String newText = curText + letter;
                        searchEditText.setText(newText);
                    }
                }
            } else if (id == R.id.btn_zm_confirm) {
                // Closing the letter keyboard leaves the text as it is.
                letterKeyboard.dismiss();
            } else if (id == R.id.btn_zm_123) {
                // Switching to digits closes the letter keyboard, then shows the digit keyboard,
                // creating it on first use and re-binding it to the search box.
                letterKeyboard.dismiss();
                if (digitKeyboard == null) {
                    digitKeyboard = new DigitKeyboard(context,
                            keyboardClickListener, searchEditText);
                    digitKeyboard.setOutsideTouchable(true);
                    digitKeyboard.setFocusable(false);
                    digitKeyboard.showAtLocation(
                            (View) findViewById(R.id.llayout_fastsearch),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    digitKeyboard.setEditText(searchEditText);
                    digitKeyboard.setOutsideTouchable(true);
                    digitKeyboard.setFocusable(false);
                    digitKeyboard.showAtLocation(
                            (View) findViewById(R.id.llayout_fastsearch),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        }
    };
}
